package com.almero.filemanager;

/**
 * Direction of a drag across the list rows.
 * */
enum ScrollDirection {
    /**
     * DOWN means toward higher adapter positions; equal positions map to UP.
     */
    UP, DOWN
}
