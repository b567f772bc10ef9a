/*
 * Settings screen with three rows, each backed by a checkbox that reflects a value in
 * FileManagerSettings. The checkboxes are made non-clickable, so only the row click listeners can
 * change them. refreshCheckboxes reads the stored values into the boxes; it is also handed to a
 * reset callback through SettingResetCallback. onDestroy drops every view and helper reference,
 * then unbinds the window's view tree before the superclass teardown.
 */
package com.almero.filemanager;

import android.app.ActionBar;
import android.app.Activity;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ScrollView;

public class SettingView extends Activity 
{
	CheckBox fonlyListviewCheck = null;
	CheckBox fileExtensionsCheck = null;
	CheckBox showHiddenCheck = null;

	private ScrollView settingsScrollView = null;
	private LinearLayout initialRow = null;
	private LinearLayout extraRow1 = null;
	private LinearLayout extraRow2 = null;
	private LinearLayout fonlyListviewRow = null;
	private LinearLayout fileExtensionsRow = null;
	private LinearLayout showHiddenRow = null;	

	/**
	 * Source of the values that refreshCheckboxes shows; it is also passed to SettingsDialogs.
	 */
	FileManagerSettings settingsStore = null;
	private ActionBar actionBar = null;
	
	/**
	 * Starts false and is not changed anywhere in this class.
	 */
	boolean isInitialized = false;
	SettingsDialogs settingsPresenter = null;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.settings_fm);
		this.actionBar = this.getActionBar();
		this.setupActionBar();

		this.settingsStore = new FileManagerSettings(getApplicationContext());
		this.settingsPresenter = new SettingsDialogs(this, this.settingsStore, this);
		// The reset callback wraps this activity, so a reset can lead back to refreshCheckboxes.
		this.settingsPresenter.setResetCallback(new SettingResetCallback(this));

		this.bindViews();

		// Must run after bindViews, because it writes into the checkbox fields that bindViews
		// assigns.
		this.refreshCheckboxes();
	}	

	@Override
	protected void onDestroy()
	{
		if (fonlyListviewCheck != null)
			fonlyListviewCheck = null;

		if (fileExtensionsCheck != null)
			fileExtensionsCheck = null;

		if (showHiddenCheck != null)
			showHiddenCheck = null;

		if (this.settingsScrollView != null)
			this.settingsScrollView = null;

		if (this.initialRow != null)
			this.initialRow = null;
		
		if (this.extraRow1 != null)
			this.extraRow1 = null;

		if (this.extraRow2 != null)
			this.extraRow2 = null;

		if (this.fonlyListviewRow != null)
			this.fonlyListviewRow = null;

		if (this.fileExtensionsRow != null)
			this.fileExtensionsRow = null;

		if (this.showHiddenRow != null)
			this.showHiddenRow = null;
		
		if (this.settingsStore != null)
			this.settingsStore = null;

		if (this.actionBar != null)
			this.actionBar = null;

		if (this.settingsPresenter != null)
			this.settingsPresenter = null;

		View rootView = getWindow().getDecorView();
		// Unbinds the whole decor view tree before super.onDestroy, after all field references are
		// already cleared.
		ViewUnbinder.unbind(rootView);
		System.gc();

		super.onDestroy();
	}

	private void setupActionBar()
	{
		this.actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
		this.actionBar.setTitle(R.string.settings);
		this.actionBar.setDisplayHomeAsUpEnabled(true);
	}

	private void bindViews()
	{
		this.settingsScrollView = (ScrollView) this.findViewById(R.id.setting_settings_fm);
		
		this.initialRow = (LinearLayout) this.findViewById(R.id.tr_initial);
		// The first row gets a busy-guard listener rather than a checkbox toggle.
		this.initialRow.setOnClickListener(new BusyGuardClickListener(this));

		this.fonlyListviewRow = (LinearLayout) this.findViewById(R.id.tr_fonly_listview);
		this.fonlyListviewRow.setOnClickListener(new CheckBoxClickListener2(this));

		this.fonlyListviewCheck = (CheckBox) this.findViewById(R.id.cb_fonly_listview);
		// Keeping the box non-clickable sends every tap to the row listener, so the box cannot
		// change without the row logic running.
		this.fonlyListviewCheck.setClickable(false);

		this.fileExtensionsRow = (LinearLayout) this.findViewById(R.id.tr_file_extensions);
		this.fileExtensionsRow.setOnClickListener(new SettingFirstCheckListener(this));

		this.fileExtensionsCheck = (CheckBox) this.findViewById(R.id.cb_file_extensions);
		this.fileExtensionsCheck.setClickable(false);

		this.showHiddenRow = (LinearLayout) this.findViewById(R.id.tr_show_hidden);
		this.showHiddenRow.setOnClickListener(new SettingSecondCheckListener(this));

		this.showHiddenCheck = (CheckBox) this.findViewById(R.id.cb_show_hidden);
		this.showHiddenCheck.setClickable(false);
	}

	void refreshCheckboxes()
	{
		String[] viewArray = this.getResources().getStringArray(R.array.view);
		String[] sortArray = this.getResources().getStringArray(R.array.values);
		String[] extensionArray = this.getResources().getStringArray(R.array.type);

		// The first box shows the detail-view setting, the second shows file extensions, and the
		// third shows hidden files.
		this.fonlyListviewCheck.setChecked(this.settingsStore.isDetailView());
		this.fileExtensionsCheck.setChecked(settingsStore.isFileExtension());
		this.showHiddenCheck.setChecked(settingsStore.isHidden());
	}

	/**
	 * Flips checked and selected together, so the selected state always mirrors the checked state.
	 */
	public void toggleCheckBox(CheckBox checkBox)
	{
		if (checkBox.isChecked())
		{
			checkBox.setSelected(false);
			checkBox.setChecked(false);
		}
		else
		{
			checkBox.setSelected(true);
			checkBox.setChecked(true);
		}		
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		// Calls super first but then always returns true; only the home item acts, by finishing
		// the screen.
		super.onOptionsItemSelected(item);

		switch (item.getItemId())
		{
			case android.R.id.home :
				finish();
				break;
		}

		return true;
	}

}
