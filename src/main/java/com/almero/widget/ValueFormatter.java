package com.almero.widget;

/**
 * Interface used to format current value into a string for presentation
 */
public interface ValueFormatter {

    /**
     * Formats a string representation of the current value.
     *
     * @param value The currently selected value.
     * @return formatted string.
     */
    public String format(int value);
}
