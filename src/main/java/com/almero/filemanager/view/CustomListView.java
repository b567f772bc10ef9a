package com.almero.filemanager.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListView;

/**
 * A ListView whose item clicks can be switched off; the action mode callbacks switch them off
 * while the mode is shown and back on when it ends.
 */
public class CustomListView extends ListView {
	private boolean ignoreClick;

	public CustomListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setIgnoreClick(boolean ignoreClick) {
		this.ignoreClick = ignoreClick;
	}

	/**
	 * While clicks are ignored a tap on a row neither checks it nor reaches the item click
	 * listener; rows are then checked through their check boxes.
	 */
	@Override
	public boolean performItemClick(View view, int position, long id) {
		if (ignoreClick) {
			return false;
		}
		return super.performItemClick(view, position, id);
	}
}
