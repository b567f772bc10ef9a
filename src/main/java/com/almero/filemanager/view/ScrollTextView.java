package com.almero.filemanager.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * The single-line path label. A path longer than the label scrolls sideways as a marquee while
 * the label is selected; the screens select it again when a touch on it ends.
 */
public class ScrollTextView extends TextView {

	public ScrollTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setSingleLine(true);
		setEllipsize(TextUtils.TruncateAt.MARQUEE);
	}

	/**
	 * Stops the marquee and shows the start of the text, also after a drag through a
	 * ScrollingMovementMethod.
	 */
	public void resetScroll() {
		setSelected(false);
		scrollTo(0, 0);
	}

	/**
	 * Starts the marquee from the start of the text; a text that fits stays still.
	 */
	public void startScroll() {
		setSelected(true);
	}
}
