/*
 * Restyles a platform SearchView and sends its query changes to a SearchEngine. The constructor
 * walks the view tree once to color text views, swap icons and capture the text field and the
 * auto-complete view, which later methods use. Hints are rebuilt through decorateHint whenever the
 * hint or the iconified mode changes, and a file-type hint can make the field unfocusable until it
 * is touched. While setRestore(true) is in effect, text changes do not reach the engine.
 */
package com.almero.filemanager.search.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.InputFilter;
import android.text.SpannableStringBuilder;
import android.text.style.ImageSpan;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SearchView;
import android.widget.TextView;

import com.almero.filemanager.Global;
import com.almero.filemanager.R;
import com.almero.filemanager.search.engine.SearchEngine;

public class CustomSearchView extends SearchView implements View.OnFocusChangeListener, View.OnTouchListener, SearchView.OnQueryTextListener
{
	private boolean restoring = false;
    private SearchEngine searchCallback;
    private CharSequence queryHint;
    private SearchAutoComplete autoCompleteView;
    EditText editText;
    Context context;

    public CustomSearchView(Context context, AttributeSet attrs, SearchEngine searchCallback) { super(context, attrs);

    this.context = context;

    setLayoutParams(new LinearLayout.LayoutParams(-1, -1));
    // Must run before the field setup below, since editText and autoCompleteView are only assigned
    // by this traversal.
    styleViewTree(this, 0);
    this.editText.setPrivateImeOptions("com.almero.skyime.noEmoji");
    this.editText.setOnTouchListener(this);
    this.editText.setOnEditorActionListener(new EditorActionListener(this));
    this.editText.setOnKeyListener(new EnterKeyListener(this));
    setOnQueryTextFocusChangeListener(this);
    this.searchCallback = searchCallback;
    setOnQueryTextListener(this);

    // Input is limited to 250 characters and passed through the application-wide invalid-character
    // and line-break filters.
    InputFilter[] a = { ((Global)context.getApplicationContext()).getSearchEngine().invalidCharFilter, ((Global)context.getApplicationContext()).getSearchEngine().lineBreakFilter, new InputFilter.LengthFilter(250) };
    this.autoCompleteView.setFilters(a);
  }

  public CustomSearchView(Context context, SearchEngine searchCallback)
  {
    this(context, null, searchCallback);
  }

  private CharSequence decorateHint(CharSequence hint)
  {
    // When the view is not iconified by default, the hint is shown unchanged. Otherwise it is
    // prefixed with three spaces so that the second one can carry the search icon.
    if (!isIconfiedByDefault())
		return hint;

	SpannableStringBuilder a = new SpannableStringBuilder("   ");
	a.append(hint);
	if (hint.toString().equals(getContext().getString(R.string.search)))
	{
		Drawable d = getContext().getResources().getDrawable(R.drawable.ic_menu_search_holo_light);
		// The icon is a square 1.25 times the text size, e.g. 16 px text gives a 20 px icon; the
		// span covers the second of the three spaces.
		int size = (int)(this.autoCompleteView.getTextSize() * 1.25D);
		d.setBounds(0, 0, size, size);
		a.setSpan(new ImageSpan(d), 1, 2, 33);
		return a;
	}

	// Strips the count placeholder so the check matches any count; a matching hint with a filter
	// type other than 5 makes the field unfocusable until onTouch or enableEditing restores focus.
	String currentTypeHint = getContext().getString(R.string.n_file_types).replace("%d", "");
	if ((!hint.toString().contains(currentTypeHint)) || (this.searchCallback.getFilterType() == 5))
		return a;

	this.editText.setFocusable(false);
	this.editText.setFocusableInTouchMode(false);
	return a;
  }

  private void styleViewTree(View v, int index)
  {
	  // This is checked before the type branches, so the auto-complete view is recorded wherever
	  // it sits; only the children of a SearchView or a LinearLayout are descended into.
	  if ((v instanceof SearchView.SearchAutoComplete))
    		this.autoCompleteView = ((SearchView.SearchAutoComplete)v);

      if ((v instanceof SearchView))
      {
        SearchView sv = (SearchView)v;

        for (int i = 0; i < sv.getChildCount(); i++)
          styleViewTree(sv.getChildAt(i), i);
      }
      else if ((v instanceof LinearLayout))
      {
        LinearLayout vg = (LinearLayout)v;

        for (int i = 0; i < vg.getChildCount(); i++)
          styleViewTree(vg.getChildAt(i), i);
      }
      else
      {
        // Each EditText found is assigned to editText, so the last one visited wins; every
        // ImageView reached gets the close icon.
        if ((v instanceof EditText))
        {
          this.editText = ((EditText)v);
          ((EditText)v).setTextColor(getContext().getResources().getColor(R.color.custom_search_view_edittext));
          ((EditText)v).setHintTextColor(getContext().getResources().getColor(R.color.custom_search_view_hint));
          ((EditText)v).setImeOptions(6);
        }
        else if ((v instanceof TextView))
        {
          ((TextView)v).setTextColor(getContext().getResources().getColor(R.color.custom_search_view_textview));
        }
        else if ((v instanceof ImageView))
        {
          ((ImageView)v).setImageResource(R.drawable.ic_menu_close_clear_cancel_light);
        }
      }
  }

  void updateHint()
  {
  	// Walks the tree on demand if the auto-complete view has not been captured yet; a null hint is
  	// treated as empty.
  	if (this.autoCompleteView == null)
  		styleViewTree(this, 0);

  	if (this.queryHint != null)
  		this.autoCompleteView.setHint(decorateHint(this.queryHint));
  	else
  		this.autoCompleteView.setHint(decorateHint(""));
  }

  public void releaseResources()
  {
    if (this.context != null)
      this.context = null;

    // Closes the suggestion cursor only when both an adapter and a cursor exist.
    if ((getSuggestionsAdapter() != null) && (getSuggestionsAdapter().getCursor() != null))
      getSuggestionsAdapter().getCursor().close();
  }

  public void showKeyboard()
  {
    ((InputMethodManager)getContext().getSystemService("input_method")).showSoftInput(this.editText, 1);
  }

  public void hideKeyboard()
  {
    ((InputMethodManager)getContext().getSystemService("input_method")).hideSoftInputFromWindow(getWindowToken(), 0);
  }

  public boolean isRestoring()
  {
    return this.restoring;
  }

  public void enableEditing()
  {
    this.editText.setFocusable(true);
    this.editText.setFocusableInTouchMode(true);
  }

  public Editable getSearchText()
  {
    return this.editText == null ? null : this.editText.getText();
  }

  @Override
  public void onFocusChange(View view, boolean hasFocus)
  {
    if (!hasFocus)
      hideKeyboard();
    else
      showKeyboard();
  }

  @Override
  public boolean onQueryTextChange(String query)
  {
    // During a restore the change is reported as handled without reaching the engine, so restored
    // text starts no search.
    if (this.restoring)
      return true;

    return this.searchCallback.handleQueryChange(query);
  }

  @Override
  public boolean onQueryTextSubmit(String query)
  {
    return this.searchCallback.submitQuery(query);
  }

  @Override
  public boolean onTouch(View v, MotionEvent event)
  {
    // Undoes the focus lock set by decorateHint and switches to the plain search hint; returning
    // false lets the field still handle the touch normally.
    if (!this.editText.isFocusable())
    {
      this.editText.setFocusable(true);
      this.editText.setFocusableInTouchMode(true);
      this.autoCompleteView.setHint(decorateHint(getContext().getString(R.string.search)));
    }
    return false;
  }

  @Override
  public void setIconifiedByDefault(boolean iconified)
  {
    super.setIconifiedByDefault(iconified);
    updateHint();
  }

  @Override
  public void setQueryHint(CharSequence hint)
  {
    this.queryHint = hint;
    updateHint();
  }

  public void setRestore(boolean restore)
  {
    this.restoring = restore;
  }
}
