/*
 * Filters keystrokes in the picker's text field. With no displayed values, it accepts only DIGITS
 * and drops edits whose resulting text exceeds maxValue. With displayed values, it completes the
 * text to the first entry whose lowercase form starts with the typed text.
 */
package com.almero.widget;

import android.text.InputType;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.NumberKeyListener;

class PickerKeyListener extends NumberKeyListener
{
    final NumberPicker picker;

    PickerKeyListener(NumberPicker picker)
    {
        super();
        this.picker = picker;
    }

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend)
    {
        CharSequence filtered;
        if (picker.displayedValues == null) {
            String result;
            filtered = super.filter(source, start, end, dest, dstart, dend);
            if (filtered == null)
            {
                filtered = source.subSequence(start, end);
            }

            // An edit that empties the field returns the empty result, which lets the deletion
            // through.
            if ("".equals(result = String.valueOf(dest.subSequence(0, dstart)) + filtered + dest.subSequence(dend,
                    dest.length())))
            {
                return result;
            }

            int val = this.picker.getValueForString(result);
            // If getValueForString maps the edited text above maxValue, the keystroke is dropped
            // by returning an empty string.
            if (val <= this.picker.maxValue)
            {
                return filtered;
            }
        }
        else
        {
            String filterString = String.valueOf(source.subSequence(start, end));
            if (TextUtils.isEmpty(filterString))
            {
                return "";
            }
            String result = String.valueOf(dest.subSequence(0, dstart)) + filterString + dest.subSequence(dend,
                    dest.length());
            String str = String.valueOf(result).toLowerCase();
            String[] displayedValues = picker.displayedValues;
            int len = displayedValues.length;
            for (int i = 0; i < len; i++) {
                String curVal = displayedValues[i];
                String lowerCase = curVal.toLowerCase();
                if (lowerCase.startsWith(str)) {
                    // Returning the match from dstart onward makes the field read the whole entry
                    // in its own case. The typed length and the entry length are handed on so a
                    // selection is set later.
                    picker.postSetSelectionCommand(result.length(), curVal.length());
                    return curVal.subSequence(dstart, curVal.length());
                }
            }
            return "";
        }
        return "";
    }

    @Override
    protected char[] getAcceptedChars()
    {
        return NumberPicker.DIGITS;
    }

    @Override
    public int getInputType()
    {
        return InputType.TYPE_CLASS_TEXT;
    }
}
