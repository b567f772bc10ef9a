package com.almero.filemanager;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;

/**
 * Releases a view tree that is going away: drawables drop their callbacks to the views, and the
 * views drop their click and touch listeners, so neither keeps the activity alive.
 */
public final class ViewUnbinder {

	private ViewUnbinder() {
	}

	/**
	 * Walks the tree under view, view included. A null view, as from a cleared weak reference, is
	 * ignored.
	 */
	public static void unbind(View view) {
		if (view == null) {
			return;
		}
		Drawable background = view.getBackground();
		if (background != null) {
			background.setCallback(null);
		}
		if (view instanceof ImageView) {
			Drawable image = ((ImageView) view).getDrawable();
			if (image != null) {
				image.setCallback(null);
			}
		}
		view.setOnTouchListener(null);
		// An AdapterView refuses setOnClickListener, and the call would make other views
		// clickable, so only a view that has a click listener loses it.
		if (!(view instanceof AdapterView) && view.hasOnClickListeners()) {
			view.setOnClickListener(null);
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				unbind(group.getChildAt(i));
			}
		}
	}
}
