/*
 * Input filter that rejects inserted text containing any of / \ : * ? " < > | and shows a short
 * toast.
 */
package com.almero.filemanager.search.engine;

import android.text.InputFilter;
import android.text.Spanned;
import android.view.ContextThemeWrapper;
import android.widget.Toast;

import com.almero.filemanager.R;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

class SymbolInputFilter implements InputFilter {
	final SearchEngine2 owner;

	SymbolInputFilter(SearchEngine2 search) {
		this.owner = search;
	}

	public CharSequence filter(CharSequence source, int start, int end,
			Spanned dest, int dstart, int dend) {
		// Because . stops at line terminators, text that contains a newline never matches as a
		// whole and passes this filter.
		Pattern p = Pattern.compile(".*[/\\\\:*?\"<>|].*");
		Matcher m = p.matcher(source);

		CharSequence text = null;

		if (m.matches()) {
			Toast.makeText(
					new ContextThemeWrapper(owner.context,
							16974597),
					R.string.cannot_contain_symbols, Toast.LENGTH_SHORT).show();
			text = "";
		}

		// Null keeps the input; the empty string discards all of it.
		return text;
	}
}
