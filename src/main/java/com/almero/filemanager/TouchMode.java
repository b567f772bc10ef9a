/*
 * Gesture modes for GridTouchListener: SCROLL passes touches to the grid, SELECTE drag-marks
 * cells.
 */
package com.almero.filemanager;

enum TouchMode {
	SCROLL, SELECTE
}
