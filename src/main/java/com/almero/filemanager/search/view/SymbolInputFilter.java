/*
 * Limits the file-type field to words separated by single commas, turning a typed space or comma
 * into a comma and rejecting other symbols with a toast.
 */
package com.almero.filemanager.search.view;

import android.text.InputFilter;
import android.text.Spanned;
import android.widget.Toast;

import com.almero.filemanager.R;

import java.util.regex.Pattern;

class SymbolInputFilter
  implements InputFilter
{
private final Pattern allowedPattern;
final SearchCustomActivity activity;

SymbolInputFilter(SearchCustomActivity activity)
{
  this.activity = activity;
  this.allowedPattern = Pattern.compile("^[\\w\u3131-\u3163\uac00-\ud7a3]+$");
}

@Override
public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend)
{
	// All of the inserted text must match, so a paste that contains one symbol is rejected whole.
	if (this.allowedPattern.matcher(source).matches())
		return null;

    // A space or comma becomes a single comma separator
    if ((source.equals(" ")) || (source.equals(",")))
    {
      if (dest.length() == 0) {
        return "";
      }

      // Checks the end of the whole field, not the insertion point: after "jpg" a space gives
      // "jpg," and a second space is dropped.
      if (dest.length() > 0)
      {
        String lastChar = dest.subSequence(dest.length() - 1, dest.length()).toString();
        if (lastChar.equals(",")) {
          return "";
        }
      }

    }
    else
    {
      if (source.length() != 0) {
    	  Toast.makeText(this.activity, this.activity.getString(R.string.cannot_use_symbols), Toast.LENGTH_SHORT).show();
      }
      return "";
    }
    return ",";
  }
}
