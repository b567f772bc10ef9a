/*
 * Runs the multi-select action mode over the favorites grid. It keeps favorites.selectedItems
 * (FileItems) and checkedStates (position to checked) in step with the grid's checked items. The
 * count is shown in a custom title whose hidden spinner offers select all or deselect all.
 * FavoritesSelectAllClickListener and FavoritesSpinnerListener2 share spinner, spinnerItems and
 * selectingAll with this class. A selection saved as a semicolon-separated index string is
 * restored once, when the mode starts.
 */
package com.almero.filemanager;

import android.content.Context;
import android.view.ActionMode;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.almero.filemanager.search.engine.FileItem;
import com.almero.filemanager.view.ExSpinner;

import java.io.File;
import java.util.ArrayList;

class FavoritesMultiChoiceListener implements AbsListView.MultiChoiceModeListener {
	final FavoritesView favorites;
	private LayoutInflater inflater;
	private ActionMode actionMode;
	ExSpinner spinner;
	private ArrayAdapter spinnerAdapter;
	ArrayList spinnerItems;
	private TextView titleText;
	/**
	 * True only while FavoritesSpinnerListener2 is checking every position during a select-all.
	 */
	boolean selectingAll;
	
	FavoritesMultiChoiceListener(final FavoritesView gv) 
	{
		this.favorites = gv;
		spinnerItems = new ArrayList();
		selectingAll = false;
	}

	/**
	 * Works only after onCreateActionMode has stored the mode; the argument is not used.
	 */
	public void invalidateActionMode(int m) {
		actionMode.invalidate();
	}
	
	@Override
	public boolean onActionItemClicked(ActionMode mode, MenuItem item) 
	{
		switch (item.getItemId()) 
		{
		case R.id.delete:
			favorites.deleteSelected();
			mode.finish();
			favorites.updateEmptyView();
			break;
		case R.id.rename:
			favorites.showRenameDialog();
			mode.finish();
			break;
		case R.id.shortcut:
			// The toast reads the selection count before the list is cleared, so the order of
			// these lines matters.
			favorites.selectionManager.performAction(9, favorites.selectedItems);
			Toast.makeText(favorites, String.format(favorites.getString(R.string.n_folder_shortcuts), favorites.selectedItems.size()), Toast.LENGTH_SHORT).show();
			favorites.selectedItems.clear();
			mode.finish();
			break;
		// Details leaves the action mode open, so the selection is kept.
		case R.id.details:
			favorites.selectionManager.performAction(0, favorites.selectedItems);
			break;
		}
		return false;
	}

	@Override
	public boolean onCreateActionMode(ActionMode mode, Menu menu) 
	{
		favorites.choiceMode = 1;
		
		favorites.selectedItems.clear();
		// Example: savedSelection "0;2" with three favorites checks positions 0 and 2, unchecks 1
		// and adds two FileItems. A non-numeric part makes parseInt throw.
		if (favorites.savedSelection != null && favorites.savedSelection.length() > 0)
		{
			String[] indexes = favorites.savedSelection.split(";");
			for (int i=0; i<favorites.favoritePaths.size(); i++)
			{
				favorites.checkedStates.put(i, false);
				
				for (int j=0; j<indexes.length; j++) {
					if (Integer.parseInt(indexes[j]) == i) {
						favorites.checkedStates.put(i, true);
						favorites.selectedItems.add(new FileItem(new File((String)favorites.favoritePaths.get(i))));
					}
				}
			}
			
			favorites.gridAdapter.notifyDataSetChanged();
			// Cleared so the saved selection is applied only once.
			favorites.savedSelection = null;
		}
		
		inflater = (LayoutInflater)favorites.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		final View actionModeView = inflater.inflate(R.layout.multimode_title_layout_favorite, (ViewGroup) favorites.findViewById(R.id.root_multimode));
		
		titleText = (TextView)actionModeView.findViewById(R.id.dummy_text);
		titleText.setFocusable(true);
		
		spinner = (ExSpinner)actionModeView.findViewById(R.id.spinner_multimode);
		// The spinner stays hidden and is used only for its drop-down, which the title click
		// opens.
		spinner.setVisibility(View.INVISIBLE);
		
		titleText.setOnClickListener(new FavoritesSelectAllClickListener(this));
		
		spinnerAdapter = new ArrayAdapter(favorites, R.layout.spinner_text_layout, spinnerItems);
		spinnerAdapter.setDropDownViewResource(R.layout.spinner_text_layout);
		spinner.setAdapter(spinnerAdapter);
		spinner.setOnItemSelectedEvenIfUnchangedListener(new FavoritesSpinnerListener2(this, mode));
		spinner.setFocusable(true);
		
		mode.setCustomView(actionModeView);
		
		// The count label is set here only when a selection was restored; otherwise the first
		// check sets it.
		if (favorites.selectedItems.size() > 0) 
		{
			spinnerItems.clear();
			spinnerItems.add(String.format(favorites.getString(R.string.n_selected), favorites.selectedItems.size()));
			spinnerAdapter.notifyDataSetChanged();

			titleText.setText(String.format(favorites.getString(R.string.n_selected), favorites.selectedItems.size()));
		}
		
		this.actionMode = mode;
		
		return true;
	}

	@Override
	public void onDestroyActionMode(ActionMode mode) 
	{
		// choiceMode returns to 0 and the options menu is rebuilt; selectedItems is not cleared
		// here.
		favorites.choiceMode = 0;
		favorites.onCreateOptionsMenu(favorites.optionsMenu);
		favorites.checkedStates.clear();
	}

	@Override
	public void onItemCheckedStateChanged(ActionMode mode, int position, long id, boolean checked) 
	{
		spinner.setVisibility(View.INVISIBLE);
		
		final int checkedCount = favorites.gridView.getCheckedItemCount();
		final String pathName = (String)favorites.favoritePaths.get(position);
		
		final File file = new File(pathName);
		// A favorite whose path no longer exists is removed from the list, the change is saved,
		// the user is told its name, and the action mode ends.
		if (!file.exists()) 
		{
			favorites.favoritePaths.remove(position);
			favorites.saveFavorites();
			
			favorites.favoritesStore.setFavorites(favorites.favoritePaths);
			
			final String name = pathName.substring(pathName.lastIndexOf("/") + 1);
			favorites.showCannotFindDialog(name);
			
			favorites.gridAdapter.notifyDataSetChanged();
			
			mode.finish();
		}
		else 
		{
			int idx;
			
			if (checked) 
			{
				// Items are matched by absolute path, so a path is never added twice and
				// unchecking removes only its own entry.
				for (idx=0; idx<favorites.selectedItems.size(); idx++) {
					if (((FileItem)favorites.selectedItems.get(idx)).getFile().getAbsolutePath().equals(pathName)) {
						break;
					}
				}
				
				if (idx >= favorites.selectedItems.size()) {
					favorites.selectedItems.add(new FileItem(file));
				}
			}
			else 
			{
				for (idx=0; idx<favorites.selectedItems.size(); idx++) {
					if (((FileItem)favorites.selectedItems.get(idx)).getFile().getAbsolutePath().equals(pathName)) {
						break;
					}
				}
				
				if (idx < favorites.selectedItems.size()) {
					favorites.selectedItems.remove(idx);
				}
			}
			
			favorites.checkedStates.put(position, checked);
			favorites.gridAdapter.notifyDataSetChanged();
			
			// When no items are checked, the label keeps its previous text.
			if (checkedCount > 0) 
			{
				spinnerItems.clear();
				spinnerItems.add(String.format(favorites.getString(R.string.n_selected), checkedCount));
				spinnerAdapter.notifyDataSetChanged();

				titleText.setText(String.format(favorites.getString(R.string.n_selected), checkedCount));
			}
		}
	}

	@Override
	public boolean onPrepareActionMode(ActionMode mode, Menu menu) 
	{
		// The menu is rebuilt from scratch each time. Actions that do not apply to favorites are
		// hidden, and delete is always shown as remove from favorites.
		menu.clear();
		
        MenuInflater inflater2 = mode.getMenuInflater();
        inflater2.inflate(R.menu.list_select_menu, menu);
        menu.findItem(R.id.favorites).setVisible(false).setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
        menu.findItem(R.id.cut).setVisible(false).setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
        menu.findItem(R.id.copy).setVisible(false).setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
        menu.findItem(R.id.zip).setVisible(false).setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
        menu.findItem(R.id.unzip).setVisible(false).setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
        menu.findItem(R.id.share).setVisible(false).setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
        
        menu.findItem(R.id.delete).setTitle(R.string.remove_from_favorites).setIcon(R.drawable.actionbar_icon_favorite_clear_w).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        menu.findItem(R.id.rename).setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
        menu.findItem(R.id.details).setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
        
        return false;
	}
	
}
