/*
 * Shows a form for a custom search: a name text, comma-separated file types, a location spinner
 * and a recursion check box, prefilled from the launching intent. onCreate builds both text fields
 * before the OK button because updateOkButton reads both texts, and the listener classes read the
 * package-visible fields directly. OK returns the values as extras and Cancel returns a cancelled
 * result. The isCollectionAPK intent flag selects the entry for which isAll() is true and starts
 * the check box unchecked.
 */
package com.almero.filemanager.search.view;

import android.app.Activity;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;

import com.almero.filemanager.Global;
import com.almero.filemanager.R;
import com.almero.filemanager.ViewUnbinder;
import com.almero.filemanager.view.ExSpinner;
import com.almero.widget.SkyEditText;

import java.util.ArrayList;
import java.util.List;

public class SearchCustomActivity extends Activity {

	ExSpinner spinner;
	SkyEditText nameEdit;
	SkyEditText fileTypeEdit;
	CheckBox recursiveCheckBox;
	private Global global;
	private String currentDir;
	private Button okButton;
    /**
     * SearchFileType entries in spinner order; a position equals its type only when no optional
     * entry is missing.
     */
    List locations;
    private InputFilter symbolFilter = new SymbolInputFilter(this);
    private TextWatcher textWatcher = new SearchTextWatcher(this);

    /**
     * Returns the text after the last slash, e.g. "/storage/Music" gives "Music"; a trailing slash
     * or no slash gives an empty string.
     */
    private String fileNameOf(String path){
    	String fileNameOrRoot = "";
    	int index = path.lastIndexOf("/");
		if(index != -1){
			fileNameOrRoot = path.substring(index+1, path.length());
		}
    	return fileNameOrRoot;
    }

	private void setupSpinner()
	{
		this.spinner = ((ExSpinner)findViewById(R.id.searchInSpinner));
		this.locations = new ArrayList();

	    // At a storage root the current folder is that root, so it gets no entry of its own (type 4).
	    if (this.global.getSearchEngine().isAtInternalRoot() || this.global.getSearchEngine().isAtExternalRoot() || this.global.getSearchEngine().isAtOtgRoot())
	    {
	      this.locations.add(new SearchFileType(0, getString(R.string.all_directories)));
	      this.locations.add(new SearchFileType(1, getString(R.string.internal_memory)));
	      // The type 2 and type 3 entries are added only when isSecondExternalAvailable and
	      // isOtgAvailable report true, so this list holds two to four entries, and the other
	      // branch adds one more.
	      if (this.global.getSearchEngine().isSecondExternalAvailable()) {
			  this.locations.add(new SearchFileType(2, getString(R.string.microsd)));
		  }
		  if (this.global.getSearchEngine().isOtgAvailable()) {
			  this.locations.add(new SearchFileType(3, getString(R.string.otg_storage)));
		  }

	    }
	    else
	    {
	      this.locations.add(new SearchFileType(0, getString(R.string.all_directories)));
	      this.locations.add(new SearchFileType(1, getString(R.string.internal_memory)));
		  if (this.global.getSearchEngine().isSecondExternalAvailable()) {
			  this.locations.add(new SearchFileType(2, getString(R.string.microsd)));
		  }
		  if (this.global.getSearchEngine().isOtgAvailable()) {
			  this.locations.add(new SearchFileType(3, getString(R.string.otg_storage)));
		  }
	      // Labelled with the last path segment of the folder passed in currentDir.
	      this.locations.add(new SearchFileType(4, fileNameOf(this.currentDir)));
	    }

	    this.spinner.setAdapter(new ArrayAdapter(this, 17367049, this.locations));
	    this.spinner.setOnItemSelectedListener(new SpinnerSelectionListener(this));
	    this.spinner.setOnTouchListener(new HideKeyboardTouchListener(this));

	    // Preselects the entry of the storage whose root is the current folder; with no match the
	    // spinner keeps its default.
	    int i = 0;
	    // The branches follow the root tests above: the internal root picks the first isImages()
	    // entry, the external root the first isMusic() entry, the OTG root the first isMovies()
	    // entry, and any other folder the first isDocs() entry.
	    if (this.global.getSearchEngine().isAtInternalRoot())
	    {
	      for (i = 0; i < this.locations.size(); i++)
	        if (((SearchFileType)this.locations.get(i)).isImages())
	        {
	          this.spinner.setSelection(i);
	          break;
	        }
	    }
	    else if (this.global.getSearchEngine().isAtExternalRoot())
	    {
	      for (i = 0; i < this.locations.size(); i++)
	        if (((SearchFileType)this.locations.get(i)).isMusic())
	        {
	          this.spinner.setSelection(i);
	          break;
	        }
	    }
	    else if (this.global.getSearchEngine().isAtOtgRoot())
	    {
	      for (i = 0; i < this.locations.size(); i++)
	        if (((SearchFileType)this.locations.get(i)).isMovies())
	        {
	          this.spinner.setSelection(i);
	          break;
	        }
	    }
	    else
	    {
	      for (i = 0; i < this.locations.size(); i++)
	        if (((SearchFileType)this.locations.get(i)).isDocs())
	        {
	          this.spinner.setSelection(i);
	          break;
	        }

	    }

	    // This runs after the preselection above, so with this flag the entry whose isAll() is
	    // true replaces it.
	    if (!getIntent().getBooleanExtra("isCollectionAPK", false))
	      return;
	    for (i = 0; i < this.locations.size(); i++)
	      if (((SearchFileType)this.locations.get(i)).isAll())
	      {
	        this.spinner.setSelection(i);
	        break;
	      }
	}

	/**
	 * Leaves an empty or null text alone; otherwise the cursor goes after the last character.
	 */
	private void moveCursorToEnd(SkyEditText aEditText)
	{
		CharSequence charseqEditText = aEditText.getText();
	    if (charseqEditText == null)
	    	return;
	    if (charseqEditText.length() == 0)
	    	return;
	    aEditText.setSelection(charseqEditText.length());
	}

	private void setupCancelButton()
	{
		((Button)findViewById(R.id.searchCancelBtn)).setOnClickListener(new CancelClickListener(this));
	}

	private void setupOkButton()
	{
		this.okButton = ((Button)findViewById(R.id.searchOKBtn));
		updateOkButton();
        this.okButton.setOnClickListener(new OkClickListener(this));
	}

	private void setupNameEdit()
	{
		this.nameEdit = ((SkyEditText)findViewById(R.id.nameContentEdit));
        // The prefill is set before the watcher is attached, so the watcher is not notified of it.
        this.nameEdit.setText(getIntent().getStringExtra("currentSearchText"));
        this.nameEdit.addTextWatcher(this.textWatcher);
        InputFilter[] a = {this.global.getSearchEngine().invalidCharFilter, this.global.getSearchEngine().lineBreakFilter, new InputFilter.LengthFilter(250)};
        this.nameEdit.setFilters(a);

        // Replaces the layout id, so the field can no longer be found by it; the file-type field
        // gets 1 the same way.
        this.nameEdit.setId(0);
        moveCursorToEnd(this.nameEdit);

	}

	private void setupFileTypeEdit()
	{
		this.fileTypeEdit = ((SkyEditText)findViewById(R.id.fileTypeEdit));
        if (getIntent().getBooleanExtra("isCollectionAPK", false));
        this.fileTypeEdit.setText(getIntent().getStringExtra("fileTypeEdit"));
        // The symbol filter runs first, then the same invalid-character, line-break and
        // 250-character limits as the name field.
        InputFilter[] a = { this.symbolFilter, this.global.getSearchEngine().invalidCharFilter, this.global.getSearchEngine().lineBreakFilter, new InputFilter.LengthFilter(250) };
        this.fileTypeEdit.setFilters(a);
        this.fileTypeEdit.addTextWatcher(this.textWatcher);

        this.fileTypeEdit.setId(1);
        moveCursorToEnd(this.fileTypeEdit);
	}

	final void updateOkButton()
    {
		// OK is disabled only when both fields are empty, e.g. name "a" with no file types still
		// enables it; the text color follows the state.
		if(fileTypeEdit.getText().toString().equals("") && nameEdit.getText().toString().equals("")) {
			this.okButton.setEnabled(false);
			this.okButton.setTextColor(getResources().getColor(R.color.search_custom_activity_ok_button_disabled));
		} else {
			this.okButton.setEnabled(true);
			this.okButton.setTextColor(getResources().getColor(R.color.search_custom_activity_ok_button));
		}
	}

	private void setupRecursiveCheckBox()
	{
		this.recursiveCheckBox = ((CheckBox)findViewById(R.id.recursiveCheckBox));
	    // With the collection flag the box starts unchecked; otherwise it keeps its layout state.
	    // Any later spinner selection checks it again.
	    if (getIntent().getBooleanExtra("isCollectionAPK", false))
	      this.recursiveCheckBox.setChecked(false);
	    this.recursiveCheckBox.setOnTouchListener(new RecursiveCheckTouchListener(this));
	}

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.customize);
        setContentView(R.layout.search_custom_view);
        this.global=(Global)getApplicationContext();
        this.currentDir=getIntent().getStringExtra("currentDir");
        // Order matters: currentDir must be read before setupSpinner labels the folder entry, and
        // both text fields must exist before setupOkButton calls updateOkButton.
        setupNameEdit();
        setupFileTypeEdit();
        setupSpinner();
        setupCancelButton();
        setupOkButton();
        setupRecursiveCheckBox();
    }

	@Override
    protected void onDestroy()
    {
		if (this.nameEdit != null)
			this.nameEdit=null;

		if (this.fileTypeEdit != null)
			this.fileTypeEdit=null;

		if (this.spinner != null)
			this.spinner=null;

		if (this.recursiveCheckBox != null)
			this.recursiveCheckBox=null;

		if (this.okButton != null)
			this.okButton=null;

		if (this.global != null)
			this.global=null;

		ViewUnbinder.unbind(getWindow().getDecorView());

		System.gc();
        super.onDestroy();
    }

	@Override
	protected void onResume() {
		super.onResume();
		// The spinner exists here because onCreate always runs before onResume.
		this.spinner.dismiss();
	}
}
