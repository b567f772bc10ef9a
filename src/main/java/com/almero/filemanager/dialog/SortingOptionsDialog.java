package com.almero.filemanager.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.almero.filemanager.R;

/**
 * A dialog that prompts the user for the sorting option.
 */
public class SortingOptionsDialog extends AlertDialog implements DialogInterface.OnClickListener, OnSortChangedListener
{

    /**
     * The callback interface used to indicate the sorting has been adjusted.
     */
    private final OnSortingSelectedListener callback;

    /**
     * The sorting picker view.
     */
    private final SkyWheelSortingPicker picker;

    /**
     * Initial types handed to the picker; the confirmed selection is read from the picker itself.
     */
    private int mainType;
    private int subType;
    private LinearLayout leftLayout;
    private LinearLayout rightLayout;

    /**
     * @param context The context the dialog is to run in.
     * @param themeResId the resource ID of the theme against which to inflate
     *            this dialog, or 0 to use the parent {@code context}'s default
     *            alert dialog theme
     * @param callBack How the parent is notified that the sorting options has
     *            been selected.
     * @param mainType The main value.
     * @param subType The sub value.
     */
    public SortingOptionsDialog(Context context,
    							int themeResId, 
    							OnSortingSelectedListener callBack,
                                int mainType, 
                                int subType,
                                int sortDlgType)
    {
        super(context, themeResId);
        this.callback = callBack;
        this.mainType = mainType;
        this.subType = subType;

        // 0 sets no icon.
        setIcon(0);
        setTitle(context.getString(R.string.sorting_options));
        setButton(DialogInterface.BUTTON_POSITIVE, context.getText(R.string.ok_2), this);
        setButton(DialogInterface.BUTTON_NEGATIVE, context.getText(R.string.cancel), this);

        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated with no parent; the AlertDialog supplies the container through setView.
        View view = inflater.inflate(R.layout.scrolling_sorting_picker_dialog, null);
        setView(view);
        
        picker = (SkyWheelSortingPicker) view.findViewById(R.id.sortingPicker);
        picker.setInitSortDlgType(sortDlgType);
        // The dialog type is set before initialize, and the initial types are applied only after
        // initialize has run.
        picker.initialize();
        picker.setOnSortChangedListener(this);
        picker.setSortTypes(this.mainType, this.subType);
        
        leftLayout = (LinearLayout) view.findViewById(R.id.linearlayout_left);
        rightLayout = (LinearLayout) view.findViewById(R.id.linearlayout_right);
        
        // layout modes 2 and 3 use the dark backgrounds
        if ((SortingLayoutHelper.getLayoutMode(context) == 2)
        		||  (SortingLayoutHelper.getLayoutMode(context) == 3)){
        	leftLayout.setBackgroundResource(R.drawable.pt_popup_bg_sort_left_dark);
        	rightLayout.setBackgroundResource(R.drawable.pt_popup_bg_sort_right_dark);
        } else {
        	leftLayout.setBackgroundResource(R.drawable.pt_popup_bg_sort_left);
        	rightLayout.setBackgroundResource(R.drawable.pt_popup_bg_sort_right);
        }
       
    }

    /**
     * @param context The context the dialog is to run in.
     * @param callBack How the parent is notified that the sorting options has
     *            been selected.
     * @param mainType The main value.
     * @param subType The sub value.
     */
    public SortingOptionsDialog(Context context, 
    							OnSortingSelectedListener callBack,
                                int mainType, 
                                int subType,
                                int sortDlgType)
    {
        this(context, 0, callBack, mainType, subType, sortDlgType);
    }

    private void applySelection()
    {
        // Without a callback the selection is dropped; clearing focus first lets the picker's
        // focus-loss handling run before its values are read.
        if (callback != null)
        {
            picker.clearFocus();
            callback.onSelected(picker, picker.getCurrentMainType(), picker.getCurrentSubType());
        }
    }

    @Override
    public void onSortChanged(SkyWheelSortingPicker picker, int mainType, int subType)
    {}

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Only OK reports the selection; both buttons dismiss.
        switch (which) {
            case BUTTON_POSITIVE:
                applySelection();
                break;
        }
        dismiss();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // getDimension returns pixels as a float; the cast truncates it.
        int sortingDialogWidth = (int) getContext().getResources().getDimension(R.dimen.skywheel_sorting_w);
        int sortingDialogHeight = (int) getContext().getResources().getDimension(R.dimen.skywheel_sorting_h);
        // The window is resized after super.onCreate so the dimension resources override the
        // default dialog size.
        getWindow().setLayout(sortingDialogWidth, sortingDialogHeight);
    }

    @Override
    public void onRestoreInstanceState(Bundle state) {
        super.onRestoreInstanceState(state);
    }

    @Override
    public Bundle onSaveInstanceState() {
        return super.onSaveInstanceState();
    }

	@Override
	protected void onStop() {
		super.onStop();
		// Clears picker focus when the dialog stops, as applySelection does before reading.
		picker.clearFocus();
	}
	
}
