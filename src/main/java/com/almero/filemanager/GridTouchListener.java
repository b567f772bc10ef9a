/*
 * Turns a mostly horizontal drag across a GridView into bulk check-marking, while vertical drags
 * are left to scroll the grid. ACTION_DOWN records the pressed cell, its bounds and whether it was
 * unchecked. The first move past 100 pixels on either axis picks selection or scroll mode by the
 * larger axis. In selection mode each cell the finger leaves, and on release the cell under the
 * finger unless it is the pressed one, goes to the adapter's setChecked with the same start value,
 * and those events are consumed. Positions, bounds and mode are state shared between the calls of
 * one gesture.
 */
package com.almero.filemanager;

import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView.OnScrollListener;
import android.widget.GridView;

import com.almero.filemanager.view.adapter.CheckableGridAdapter;

public class GridTouchListener implements View.OnTouchListener {
	private GridView gridView;
	private CheckableGridAdapter selector;
	private TouchMode touchMode;

	private float downX;
	private float downY;
	/**
	 * Pixels of movement on either axis needed before the gesture commits to scroll or selection
	 * mode.
	 */
	private int touchSlop = 100;

	private int cellTop = 0;
	private int cellBottom = 0;
	private int cellLeft = 0;
	private int cellRight = 0;

	/**
	 * Cell under the finger at ACTION_DOWN; compared later to decide when to send a cancel event.
	 */
	private int pressedPosition;
	/**
	 * Most recent cell reached during the drag, which is the one set when the finger moves on.
	 */
	private int lastPosition;

	private int scrollState = OnScrollListener.SCROLL_STATE_IDLE;
	/**
	 * The value passed to setChecked for every dragged cell, so the whole drag applies one state.
	 */
	private boolean startUnselected;
	/**
	 * Once set, later move events in the gesture skip all handling; only a DOWN inside a cell
	 * clears it.
	 */
	private boolean ignoreScroll = false;

	public GridTouchListener(GridView gridView, CheckableGridAdapter selector) {
		this.gridView = gridView;
		this.selector = selector;
	}

	/**
	 * A null child leaves the previously saved bounds in place.
	 */
	private void saveCellBounds(View child) {
		if (child != null) {
			cellTop = child.getTop();
			cellBottom = child.getBottom();
			cellLeft = child.getLeft();
			cellRight = child.getRight();
		}
	}

	/**
	 * Bounds are inclusive, so a point on a cell edge still counts as inside.
	 */
	private boolean isInCell(int x, int y) {
		return x >= cellLeft && x <= cellRight && y >= cellTop
        && y <= cellBottom;
	}

	/**
	 * getChildAt takes an index among visible children: position 25 with first visible 20 gives
	 * child 5.
	 */
	private void captureCellAt(int x, int y) {
		int position = gridView.pointToPosition(x, y);
		if (position != GridView.INVALID_POSITION) {
			View child = gridView.getChildAt(position
                    - gridView.getFirstVisiblePosition());
			saveCellBounds(child);
		}
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		float curX = event.getX();
		float curY = event.getY();

		switch (event.getAction()) {
		// Each gesture starts in scroll mode; a DOWN outside every cell keeps the previous
		// gesture's positions and flags.
		case MotionEvent.ACTION_DOWN: {
			touchMode = TouchMode.SCROLL;
			downX = curX;
			downY = curY;

			int pos = gridView.pointToPosition((int) curX, (int) curY);
			if (pos != GridView.INVALID_POSITION) {
				lastPosition = pos;
				pressedPosition = pos;
				ViewGroup child = (ViewGroup) gridView.getChildAt(pos
                        - gridView.getFirstVisiblePosition());
				saveCellBounds(child);
				startUnselected = !selector.isChecked(lastPosition);
				scrollState = OnScrollListener.SCROLL_STATE_IDLE;
				ignoreScroll = false;
			}
		}
			break;
		case MotionEvent.ACTION_MOVE: {
			if (ignoreScroll == false) {
				if (touchMode == TouchMode.SCROLL) {
					float dx = Math.abs(curX - downX);
					float dy = Math.abs(curY - downY);
					// a mainly horizontal drag switches to drag-selection
					if (dx > touchSlop || dy > touchSlop) {
						if (dx > dy) {
							touchMode = TouchMode.SELECTE;
						} else {
							touchMode = TouchMode.SCROLL;
						}
						// A vertical drag from idle sets ignoreScroll, so the rest of the gesture
						// goes straight to the grid.
						if (scrollState == OnScrollListener.SCROLL_STATE_IDLE
								&& touchMode == TouchMode.SCROLL) {
							ignoreScroll = true;
						}
						scrollState = OnScrollListener.SCROLL_STATE_FLING;
					}
				} else {
					// Moves that stay inside the saved cell bounds are consumed without changing
					// anything.
					if (isInCell((int) curX, (int) curY)) {
						return true;
					}
					captureCellAt((int) curX, (int) curY);
					// On the first cell change, a cancel event aborts the press the view is
					// tracking on the original cell.
					if (pressedPosition == lastPosition) {
						MotionEvent cancelEvent = MotionEvent.obtain(0, 0,
                            MotionEvent.ACTION_CANCEL, curX, curY, 0, 0, 0, 0,
                            0, 0, 0);
						v.dispatchTouchEvent(cancelEvent);
						cancelEvent.recycle();
					}
					int pos = gridView.pointToPosition((int) curX, (int) curY);
					if (pos != GridView.INVALID_POSITION) {
						// The cell being left gets the start value and lastPosition advances;
						// outside any cell, the last cell is set again and kept.
						selector.setChecked(lastPosition, startUnselected, true);
						lastPosition = pos;
					} else {
						selector.setChecked(lastPosition, startUnselected, true);
					}
					return true;
				}
			}
		}
			break;
		case MotionEvent.ACTION_UP: {
			// The cell under the finger is set here because moves only set cells as they are left.
			if (touchMode == TouchMode.SELECTE) {
				int pos = gridView.pointToPosition((int) curX, (int) curY);
				if (pos != GridView.INVALID_POSITION) {
					if (pressedPosition == pos) {
						MotionEvent cancelEvent = MotionEvent.obtain(0, 0,
                            MotionEvent.ACTION_CANCEL, curX, curY, 0, 0, 0, 0,
                            0, 0, 0);
						v.dispatchTouchEvent(cancelEvent);
						cancelEvent.recycle();
					} else {
						selector.setChecked(pos, startUnselected, true);
					}
					return true;
				}
			}
		}
			break;
		}
		// Returning false lets the grid handle the event, which is how scrolling and taps pass
		// through.
		return false;
	}
}
