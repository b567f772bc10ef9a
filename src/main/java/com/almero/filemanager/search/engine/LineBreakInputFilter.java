/*
 * Input filter that rejects any inserted text containing the platform line separator and shows a
 * short toast explaining why.
 */
package com.almero.filemanager.search.engine;

import android.text.InputFilter;
import android.text.Spanned;
import android.view.ContextThemeWrapper;
import android.widget.Toast;

import com.almero.filemanager.R;

class LineBreakInputFilter implements InputFilter {
	final SearchEngine2 owner;

	LineBreakInputFilter(SearchEngine2 search) {
		this.owner = search;
	}

	public CharSequence filter(CharSequence source, int start, int end,
			Spanned dest, int dstart, int dend) {
		String lineSeparator = System.getProperty("line.separator");
		CharSequence text = null;
		// Checks the whole inserted source, not only the range from start to end.
		if (source.toString().contains(lineSeparator)) {
			Toast.makeText(
					new ContextThemeWrapper(this.owner.context,
							16974597),
					R.string.cannot_contain_linebreak, Toast.LENGTH_SHORT)
					.show();
			text = "";
		}

		// Null tells the framework to accept the input unchanged; the empty string drops the whole
		// insertion.
		return text;
	}
}
