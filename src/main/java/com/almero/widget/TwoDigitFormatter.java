/*
 * Pads values with zeros to at least two digits, so 7 becomes "07" and 123 stays "123", reusing
 * one builder, Formatter and argument array.
 */
package com.almero.widget;

import java.util.Formatter;
import java.util.Locale;

final class TwoDigitFormatter implements ValueFormatter {
    final StringBuilder builder = new StringBuilder();

    final Formatter formatter = new Formatter(builder, Locale.US);

    final Object[] args = new Object[1];

    @Override
    public String format(int value) {
        args[0] = value;
        // Clearing the shared builder first keeps earlier results out of the returned text.
        builder.delete(0, builder.length());
        formatter.format("%02d", args);
        return formatter.toString();
    }
}
