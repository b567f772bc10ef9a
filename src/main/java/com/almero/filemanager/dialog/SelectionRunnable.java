package com.almero.filemanager.dialog;

/**
 * Applies a pending selection to the picker's input text, selecting the whole
 * text when the stored range no longer fits.
 */
class SelectionRunnable implements Runnable
{
    final SkyWheelSortingNumberPicker picker;

    SelectionRunnable(SkyWheelSortingNumberPicker picker)
    {
        this.picker = picker;
    }

    int selStart;
    int selEnd;
    @Override
    public void run()
    {
        if (picker.inputText.getText() != null)
        {
            int textLen = picker.inputText.getText().toString().length();
            if (textLen > 0)
            {
                // A stored range past the text end, e.g. 0..5 on a 3-char text, falls back to
                // selecting all, 0..3.
                if (textLen < selStart || textLen < selEnd)
                {
                    selStart = 0;
                    selEnd = textLen;
                }
                picker.inputText.setSelection(selStart, selEnd);
            }
        }
    }
}
