package com.almero.widget;

/**
 * Applies a pending selection to the picker's input text, selecting the whole
 * text when the stored range no longer fits.
 */
class SelectionRunnable implements Runnable
{
    final NumberPicker picker;

    SelectionRunnable(NumberPicker picker)
    {
        this.picker = picker;
    }

    int selStart;
    int selEnd;
    @Override
    public void run()
    {
        if (picker.editText.getText() != null)
        {
            int textLen = picker.editText.getText().toString().length();
            if (textLen > 0)
            {
                // A stored range past the text end, e.g. 0..5 on a 3-char text, falls back to
                // selecting all, 0..3.
                if (textLen < selStart || textLen < selEnd)
                {
                    selStart = 0;
                    selEnd = textLen;
                }
                picker.editText.setSelection(selStart, selEnd);
            }
        }
    }
}
