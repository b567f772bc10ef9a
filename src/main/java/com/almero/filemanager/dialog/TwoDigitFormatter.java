package com.almero.filemanager.dialog;

import java.util.Formatter;
import java.util.Locale;

/**
 * Formats values as numbers of at least two digits, e.g. 00.
 */
/* package */class TwoDigitFormatter implements ValueFormatter
{
    final StringBuilder mBuilder = new StringBuilder();
    Formatter mFmt = new Formatter(mBuilder, Locale.US);
    final Object[] mArgs = new Object[1];

    @Override
    public String format(int value)
    {
        mArgs[0] = value;
        // The builder is shared across calls; without clearing, formatting 7 then 8 would return
        // 0708.
        mBuilder.delete(0, mBuilder.length());
        mFmt.format("%02d", mArgs);
        return mFmt.toString();
    }
}
