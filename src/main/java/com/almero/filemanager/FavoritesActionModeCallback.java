/*
 * Drives the multi-select contextual action bar of the favorites screen. On creation it sets
 * choiceMode to 1, restores any saved selection into checkedStates and selectedItems, and installs
 * a custom title with a count spinner served by FavoritesTitleClickListener and
 * FavoritesSpinnerListener. Each check change keeps selectedItems, checkedStates and the count
 * title in step, and drops a favorite whose file no longer exists. Menu actions hand the selection
 * to the selection manager or to the screen's rename and delete methods, and destroying the mode
 * sets choiceMode back to 0 and restores the list's normal selector and divider.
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

/**
 * Callback for multimode in Favorites screen.
 */
class FavoritesActionModeCallback implements AbsListView.MultiChoiceModeListener {
	private TextView titleText;
	/**
	 * The spinner and spinnerItems are reached directly by the title and spinner listeners, which
	 * refill spinnerItems before opening the spinner.
	 */
	ExSpinner spinner;
	/**
	 * Raised by FavoritesSpinnerListener only for the length of its select-all loop.
	 */
	boolean ignoreSelection;
	/**
	 * Backs spinnerAdapter, so changes here show up after notifyDataSetChanged.
	 */
	ArrayList spinnerItems;
	private ArrayAdapter spinnerAdapter;
	private LayoutInflater inflater;
	final FavoritesView favorites;
	private ActionMode actionMode;

	FavoritesActionModeCallback(FavoritesView fav) {
		favorites = fav;
		spinnerItems = new ArrayList();
		ignoreSelection = false;
	}
	
	/**
	 * Makes the framework run onPrepareActionMode again; actionMode is only set in
	 * onCreateActionMode, so calling this earlier throws a NullPointerException.
	 */
	public void invalidateActionMode(int count){
		actionMode.invalidate();
	}
	
	public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
		switch (item.getItemId()) {
		case R.id.details:
			// Hands the current selection to the selection manager under the details action code;
			// the mode stays open.
			favorites.selectionManager.performAction(0, favorites.selectedItems);
			break;
		case R.id.shortcut:
			//add shortcuts for  all the items selected
			favorites.selectionManager.performAction(9, favorites.selectedItems);
            // The count is read before the clear on the next line, so the toast shows how many
            // shortcuts were requested.
            Toast.makeText(favorites, String.format(favorites.getString(R.string.n_folder_shortcuts),favorites.selectedItems.size()), Toast.LENGTH_SHORT).show();
            favorites.selectedItems.clear();

			mode.finish(); // Action picked, so close the CAB	
			break;
		case R.id.rename:			
			favorites.showRenameDialog();
                        mode.finish();
			break;
		case R.id.delete:			
			// Deletion runs before the mode finishes, and the empty view is refreshed last so it
			// reflects the shortened list.
			favorites.deleteSelected();
			mode.finish();
			favorites.updateEmptyView();
			break;
		}
		return false;
	}

	@Override
	public boolean onCreateActionMode(ActionMode mode, Menu menu) {
		int i = 0;
        
		// A value of 1 is what the list adapter and key listener test to show check boxes and
		// allow toggling.
		favorites.choiceMode = 1;
		favorites.selectedItems.clear();
		// savedSelection holds row indexes separated by ';'. For example, "0;2" marks rows 0 and 2
		// checked and adds their files, and every other row is set to false. A non-numeric piece
		// makes Integer.parseInt throw. The string is nulled afterwards, so the restore happens
		// only once.
		if(favorites.savedSelection != null && favorites.savedSelection.length() >0){
			String[] str = favorites.savedSelection.split(";");
			for(i = 0 ; i < favorites.favoritePaths.size(); i++){
				favorites.checkedStates.put(i, false);
				for(int j = 0; j < str.length ; j++){
					if(Integer.parseInt(str[j]) == i){						
						favorites.checkedStates.put(i, true);
						favorites.selectedItems.add(new FileItem(new File( (String)favorites.favoritePaths.get(i))));
					}
				}
			}
			favorites.listAdapter.notifyDataSetChanged();
			favorites.savedSelection = null;
		}
		
		
		inflater = (LayoutInflater) favorites.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		final View customNav = inflater.inflate(R.layout.multimode_title_layout_favorite,
			    (ViewGroup) favorites.findViewById(R.id.root_multimode));
		
		titleText = (TextView)customNav.findViewById(R.id.dummy_text);
		titleText.setFocusable(true);		
		spinner = (ExSpinner)customNav.findViewById(R.id.spinner_multimode);
		// The spinner stays hidden; it is opened by code when the title is clicked.
		spinner.setVisibility(View.INVISIBLE);
		titleText.setOnClickListener(new FavoritesTitleClickListener(this));
		
		
		spinnerAdapter = new ArrayAdapter(favorites, R.layout.spinner_text_layout,
				spinnerItems);
		spinnerAdapter.setDropDownViewResource(R.layout.spinner_text_layout);
		spinner.setAdapter(spinnerAdapter);
		spinner.setOnItemSelectedEvenIfUnchangedListener(new FavoritesSpinnerListener(this, mode));
		
		spinner.setFocusable(true);
		mode.setCustomView(customNav);
		// Only a restored selection shows a count up front; otherwise the title stays blank until
		// the first check change.
		if(favorites.selectedItems.size() > 0){
			spinnerItems.clear();
			spinnerItems.add(String.format(favorites.getString(R.string.n_selected), favorites.selectedItems.size()));
			spinnerAdapter.notifyDataSetChanged();
			titleText.setText(String.format(favorites.getString(R.string.n_selected), favorites.selectedItems.size()));
		}
		
		// Kept for invalidateActionMode.
		actionMode = mode;			
		favorites.listView.setSelector(R.drawable.list_selector_bg);
		// Row clicks are ignored while the bar is shown, and the selector and divider switch to
		// their multi-select drawables.
		favorites.listView.setIgnoreClick(true);
        
        favorites.listView.setDivider(favorites.getResources().
        		getDrawable(R.drawable.pt_list_divider_holo_light_multi));
		return true;
	}

	@Override
	public void onDestroyActionMode(ActionMode mode) {
            favorites.choiceMode = 0;
		// Rebuilds the regular options menu now that choiceMode is 0 again.
		favorites.onCreateOptionsMenu(favorites.optionsMenu);
		favorites.checkedStates.clear();
		favorites.listView.setSelector(R.drawable.list_selector);
		favorites.listView.setIgnoreClick(false);
		favorites.listView.setDivider(favorites.getResources().getDrawable(R.drawable.pt_list_divider_holo_light));
	}

	@Override
	public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
		// The menu is cleared and re-inflated on each prepare, so items hidden or restyled below
		// never pile up across invalidations.
		menu.clear();
        MenuInflater inflater = mode.getMenuInflater();
        inflater.inflate(R.menu.list_select_menu, menu);
        // Hides actions that do not apply to favorites; delete is relabeled as
        // remove-from-favorites and always shown.
        menu.findItem(R.id.favorites).setVisible(false).setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER); 
        menu.findItem(R.id.cut).setVisible(false).setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER); 
        menu.findItem(R.id.copy).setVisible(false).setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER); 
        menu.findItem(R.id.zip).setVisible(false).setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
        menu.findItem(R.id.unzip).setVisible(false).setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
        menu.findItem(R.id.share).setVisible(false).setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
        menu.findItem(R.id.delete).setTitle(R.string.remove_from_favorites)
		.setIcon(R.drawable.actionbar_icon_favorite_clear_w).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        menu.findItem(R.id.rename).setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
        menu.findItem(R.id.details).setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);

		return false;
	}

	@Override
	public void onItemCheckedStateChanged(ActionMode mode, int position,
			long id, boolean checked) {	
		spinner.setVisibility(View.INVISIBLE);

		// The list view's count is taken before any change to favoritePaths below.
		int checkCount = favorites.listView.getCheckedItemCount();
		String path = (String)favorites.favoritePaths.get(position);
		File file = new File(path);
		
		// For a missing file, the path is removed, saved and pushed to the store, a dialog names
		// the last path segment, and the mode ends without recording a check state.
		if (file.exists() == false) {
			favorites.favoritePaths.remove(position);
			favorites.saveFavorites();
			favorites.favoritesStore.setFavorites(favorites.favoritePaths);
			favorites.showCannotFindDialog(path.substring(path.lastIndexOf("/") + 1));
			favorites.listAdapter.notifyDataSetChanged();
			mode.finish();
		} else {
			int i;
			if(checked){
				// Linear search by absolute path. When the path is already present, the loop
				// breaks with i below size and nothing is added, so a file is never listed twice.
				for(i = 0; i < favorites.selectedItems.size(); i++){
					if(((FileItem)(favorites.selectedItems.get(i))).getFile().getAbsolutePath().equals(path)){
						break;
					}
				}
				if(i >= favorites.selectedItems.size()){
					favorites.selectedItems.add(new FileItem(file));
				}
			} else {
				// When the path is not found, i ends equal to size and the removal is skipped.
				for(i = 0; i < favorites.selectedItems.size(); i++){
					if(((FileItem)(favorites.selectedItems.get(i))).getFile().getAbsolutePath().equals(path)){
						break;
					}
				}
				if(i < favorites.selectedItems.size()){
					favorites.selectedItems.remove(i);
				}
			}
			
			favorites.checkedStates.put(position, checked);
			favorites.listAdapter.notifyDataSetChanged();		
			// At zero checked rows the title and spinner keep their last text.
			if(checkCount > 0){
				spinnerItems.clear();
				spinnerItems.add(String.format(favorites.getString(R.string.n_selected), checkCount));
				spinnerAdapter.notifyDataSetChanged();
				titleText.setText(String.format(favorites.getString(R.string.n_selected), checkCount));
			}
		}
    }		
}
