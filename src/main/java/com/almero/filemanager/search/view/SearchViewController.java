/*
 * Connects the activity's search action bar to a SearchEngine. init builds the engine and a
 * CustomSearchView and finds the progress, empty-result and path views; the menu callbacks then
 * store the menu and map each filter item to an engine location and query. The engine reports back
 * through onResults and onSearchFinished, which toggle progress views, empty-state views and
 * toasts. The custom filter instead launches another activity, whose result returns through
 * onActivityResult into startCustomSearch. filterMenuId, selectedMenuId and the engine's skipNext
 * flag are shared by the refresh, reload and reset paths.
 */
package com.almero.filemanager.search.view;

import android.app.Activity;
import android.app.SearchManager;
import android.app.SearchableInfo;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.almero.filemanager.Global;
import com.almero.filemanager.MainView;
import com.almero.filemanager.R;
import com.almero.filemanager.search.engine.SearchEngine;
import com.almero.filemanager.search.engine.SearchListener;
import com.almero.filemanager.search.engine.SearchResult;
import com.almero.filemanager.view.ScrollTextView;

public class SearchViewController implements SearchListener {

    /**
     * mainView, searchView, menu, searchEngine and keepSearchOpen are package-visible because the
     * listener classes read them through their owner field.
     */
    MainView mainView;
    private TextView progressText, noItemText;
    CustomSearchView searchView;
    private ProgressBar progressBar;
    private ScrollTextView pathText;
    /**
     * Assigned by onCreateSearchMenu and onPrepareSearchMenu and null before then, which several
     * methods check.
     */
    Menu menu;
    SearchEngine searchEngine;

    private Toast toast;
    /**
     * Filter item id supplied through setFilterMenuId; -1 means none was given.
     */
    private int filterMenuId = -1;
    /**
     * Id of the filter item last applied by selectFilterItem, or restored in init from the saved
     * bundle; -1 makes reloadSearch fall back to the all-items filter.
     */
    private int selectedMenuId = -1;
    private String fileTypeFilter;
    private ImageView noItemImage;

    /**
     * Read by the collapse listener only in collection 7; changed only by setKeepSearchOpen and
     * cleared when search expands.
     */
    boolean keepSearchOpen = false;
    
    /**
     * Extras carry the current directory, the typed query and the engine path. For the custom
     * filter, fileTypeEdit is overwritten with the stored type filter and the APK flag is added.
     */
    private Intent buildSearchIntent(Class activityClass) { 
    	Intent intent = new Intent(mainView, activityClass);
        intent.putExtra("currentDir", mainView.getApp().getSearchEngine().getCurrentPath());
        intent.putExtra("currentSearchText", searchView.getQuery().toString());//query
        intent.putExtra("fileTypeEdit", searchEngine.getPath() );//filetype
        if (filterMenuId == R.id.search_customize_menu) {
            intent.putExtra("fileTypeEdit", getFileTypeFilter());
            intent.putExtra("isCollectionAPK", true);
        }
        return intent;
    }

    /**
     * An empty query with a non-empty comma list counts its types, e.g. "jpg,png,gif" gives 3 in
     * the n_file_types format; any other case uses the plain search hint.
     */
    private String getSearchHint(String query, String fileType) {
        String searchHint;
        if (query.equals("") && !fileType.equals("")) {
            searchHint = String.format(mainView.getString(R.string.n_file_types), fileType.split(",").length);
        } else {
            searchHint = mainView.getString(R.string.search);
        }
        return searchHint;
    }

    /**
     * Every filter title is reset to the normal colour first, so afterwards only the selected
     * item, if any, carries the selected colour.
     */
    private void updateMenuColors(MenuItem selected) {
        int disableColor = mainView.getResources()
                .getColor(R.color.search_in_main_normal);
        int enableColor = mainView.getResources()
                .getColor(R.color.search_in_main_selected);

        tintMenuItemTitle(menu.findItem(R.id.search_all_item_menu), disableColor);
        tintMenuItemTitle(menu.findItem(R.id.search_images_menu), disableColor);
        tintMenuItemTitle(menu.findItem(R.id.search_music_menu), disableColor);
        tintMenuItemTitle(menu.findItem(R.id.search_movies_menu), disableColor);
        tintMenuItemTitle(menu.findItem(R.id.search_docs_menu), disableColor);
        tintMenuItemTitle(menu.findItem(R.id.search_customize_menu), disableColor);
        if (selected != null) {
            tintMenuItemTitle(selected, enableColor);
        }
    }

    /**
     * The colour is a span over the whole title; the condensed title keeps the plain string.
     */
    private void tintMenuItemTitle(MenuItem menuItem, int color) {
        String title = menuItem.getTitle().toString();
        SpannableStringBuilder sb = new SpannableStringBuilder(title);
        sb.setSpan(new ForegroundColorSpan(color), 0, title.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        menuItem.setTitle(sb);
        menuItem.setTitleCondensed(title);
    }

    /**
     * Checks the item, swaps the filter icon, records selectedMenuId and the hint, then submits
     * the query. When the query equals the field text, onQueryTextChange is also called directly
     * so the same query still reaches the listener.
     */
    private void selectFilterItem(MenuItem menuItem, int iconId, String hint, String query) {
        menuItem.setChecked(true);
        menu.findItem(R.id.action_filter).setIcon(iconId);
        selectedMenuId = menuItem.getItemId();

        searchView.setQueryHint(hint);
        updateMenuColors(menuItem);

        if (!TextUtils.equals(query, searchView.getQuery().toString())) {
            searchView.setQuery(query, true);
        } else {
            if (searchEngine.isSkipNext()) {
                searchView.setQuery(query, true);
                searchEngine.setSkipNext(true);
            } else {
                searchView.setQuery(query, true);
            }
            searchView.onQueryTextChange(query);
        }
    }

    /**
     * Restores the engine into filter type 5 with the given name, types, location index and
     * recursion, then selects the custom item with a hint built from the query and types if the
     * menu exists. A negative location throws, e.g. the -1 default from onActivityResult.
     */
    private void startCustomSearch(String nameContain, String fileType, int location, boolean isRecursive) {
        if (location < 0) {
            throw new RuntimeException("spinner index is invalid : " + location);
        }
        searchEngine.restoreState(5, nameContain, fileType, location, isRecursive);
        if (menu != null) {
            MenuItem menuItem = menu.findItem(R.id.search_customize_menu);
            String query = nameContain;
            String hint = getSearchHint(query, fileType);
            selectFilterItem(menuItem, R.drawable.actionbar_icon_my_profile_w, hint, query);
        }
    }

    /**
     * Returns the text after the last slash, e.g. "/sdcard/Music" gives "Music"; no slash or a
     * trailing slash gives an empty string.
     */
    private String getFileName(String path) {
        String fileName = "";
        if (path.lastIndexOf('/') >= 0) {
            fileName = path.substring(path.lastIndexOf('/') + 1);
        }
        return fileName;
    }

    //setup searchview, listener
    private void setupSearchView(Menu menu) {
        // These defaults are skipped while the view is restoring saved state.
        if (!searchView.isRestoring()) {
            searchView.setQueryHint(mainView.getString(R.string.search));
            searchView.setIconifiedByDefault(true);
            searchView.setSubmitButtonEnabled(false);
        }

        // For the custom filter the engine is configured directly with type 5 and the stored
        // types, rather than through onMenuItemSelected, which would launch the custom activity;
        // other filters are reselected without searching.
        if (filterMenuId == R.id.search_customize_menu) {
            // this.menu and the menu parameter are the same object here, because
            // onCreateSearchMenu assigns the field first.
            MenuItem item = this.menu.findItem(R.id.action_filter);
            item.setIcon(R.drawable.actionbar_icon_my_profile_w);

            searchEngine.setFilterType(5);

            MenuItem customMenuItem = menu.findItem(R.id.search_customize_menu);
            updateMenuColors(customMenuItem);
            searchEngine.selectLocationPath(5, getFileTypeFilter());
            searchEngine.setSkipNext(true);
        } else if (!searchView.isRestoring()) {
            onMenuItemSelected(this.menu.findItem(filterMenuId), false);
        }

        // The menu item with id 2 gets the expand listener that drives mode changes.
        menu.findItem(2).setOnActionExpandListener(
                new SearchMenuExpandListener(this));

        SearchManager searchManager = (SearchManager)mainView.getSystemService(Context.SEARCH_SERVICE);
        if (null != searchManager) {
            // The searchable configuration of this activity's component is what supplies
            // suggestions to the search view.
            SearchableInfo info = searchManager.getSearchableInfo(mainView.getComponentName());
            searchView.setSearchableInfo(info);
        }

        searchView.setOnSuggestionListener(new SuggestionClickListener(this));
    }

    /**
     * addRule with 0 removes bottom alignment, leaving the progress text and bar vertically
     * centred; onResults uses this while the file list is empty.
     */
    private void alignProgressViewsCentered() { 
        RelativeLayout.LayoutParams textLayoutParams = (RelativeLayout.LayoutParams)progressText.getLayoutParams();
        textLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, 0); 
        textLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
        progressText.setLayoutParams(textLayoutParams); 

        RelativeLayout.LayoutParams barLayoutParams = (RelativeLayout.LayoutParams)progressBar.getLayoutParams();
        barLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, 0); 
        barLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
        progressBar.setLayoutParams(barLayoutParams);
    }

    /**
     * Reverse of alignProgressViewsCentered: both views are pinned to the parent bottom and
     * vertical centring is removed.
     */
    private void alignProgressViewsBottom() { 
        RelativeLayout.LayoutParams textLayoutParams = (RelativeLayout.LayoutParams)progressText.getLayoutParams();
        textLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM); 
        textLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL, 0);
        progressText.setLayoutParams(textLayoutParams); 

        RelativeLayout.LayoutParams barLayoutParams = (RelativeLayout.LayoutParams)progressBar.getLayoutParams(); 
        barLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM); 
        barLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL, 0);
        progressBar.setLayoutParams(barLayoutParams);
    }

    /**
     * Yields " (" + label + ")". The engine's recursion flag decides the label only while a search
     * is pending; otherwise the recursive label is used.
     */
    private String getRecursiveSuffix(){
        String suffix = " (";

        if ( searchEngine.isSearchPending() ){
            if ( searchEngine.isRecursive() )
                suffix += mainView.getString(R.string.recursive);
            else
                suffix += mainView.getString(R.string.not_recursive);
        }
        else {
            suffix += mainView.getString(R.string.recursive);
        }

        suffix += ")";
        return suffix;
    }
    
    @Override
    public void onSearchFinished() {
        // mainView is null after release, so a late callback does nothing.
        if ( mainView != null) {
            mainView.notifyListChanged();    
        }
    }

    public void setFilterMenuId(int filterMenuId) {
        this.filterMenuId = filterMenuId;
    }
    
    public void onActivityResult(int requestCode, int resultCode, Intent data){
    	// Only 987000 is handled, the request code used when launching SearchCustomActivity.
    	switch(requestCode){
    		case 987000:
    			// OK starts a custom search from the returned name, types, location and recursion
    			// with skipNext cleared; any other result sets skipNext and reloads the previous
    			// search.
    			if(resultCode == Activity.RESULT_OK){
                    String query = data.getStringExtra("nameContainEdit");//query
                	String fileType = data.getStringExtra("fileTypeEdit");//filetype
    				int location = data.getIntExtra("spinner", -1);
                    boolean isRecursive = data.getBooleanExtra("isRecursive", false);
                    searchEngine.setSkipNext(false);
                    startCustomSearch(query, fileType, location, isRecursive);
                    searchView.updateHint();
    			} else {
                    searchEngine.setSkipNext(true);
                    reloadSearch();
    			}
    			break;
    	}
    }
    
    /**
     * Must run before other methods. It creates the engine with this controller as its listener,
     * binds a CustomSearchView to it, and finds the views in the activity layout.
     */
    public void init(Bundle savedInstanceState, MainView mainView) {
    	this.mainView = mainView;
    	this.searchEngine = new SearchEngine(this, this.mainView.getApp(), new FileExtensionProvider(this.mainView.getResources()));
    	this.searchView = new CustomSearchView(this.mainView, this.searchEngine);
        this.progressBar = (ProgressBar) this.mainView.findViewById(R.id.searchProgressBar);
        this.progressText = (TextView) this.mainView.findViewById(R.id.searchProgressBarText);
        this.noItemText = (TextView) this.mainView.findViewById(R.id.noItemFoundText);
        this.noItemImage = (ImageView) this.mainView.findViewById(R.id.noItemFoundImage);
        this.pathText = (ScrollTextView) this.mainView.findViewById(R.id.path);
        
        // The path text is made non-focusable so it cannot take focus.
        pathText.setFocusable(false);
        pathText.setFocusableInTouchMode(false);
        
        // One toast instance is reused, with setText and show for each result message.
        toast = Toast.makeText(this.mainView, "", Toast.LENGTH_SHORT);

        // A saved selectedMenuId marks the view as restoring; onPrepareSearchMenu later replays it
        // through reloadSearch.
        if (savedInstanceState != null) {
            Bundle searchBundle = savedInstanceState.getBundle("save");
            selectedMenuId = searchBundle.getInt("KEY_MENU_ID", -1);
            if (selectedMenuId != -1) {
                searchView.setRestore(true);
            }
        }   
    }
    
    @Override
    public void onResults(SearchResult result) {
        // Complete results only hide the progress views; partial results go to mainView and, in
        // search mode, update the feedback views.
        if (result.isComplete()) {
            progressBar.setVisibility(View.GONE);
            progressText.setVisibility(View.GONE);
        } else if (null != this.mainView) {
            this.mainView.setSearchResults(result.getItems());
            	
            if (this.mainView.isSearchMode()) {
                noItemText.setVisibility(View.GONE);
                noItemImage.setVisibility(View.GONE);
                
                // Progress is centred while the file list is empty and moved to the bottom once
                // items exist. It is shown only while the field has text.
                if (result.isFileMode()) {
                    if ( result.getItems().isEmpty() )
                    	alignProgressViewsCentered();
                    else
                    	alignProgressViewsBottom();

                    String query = searchView.getSearchText().toString();
                    if (query != null && query.length() > 0) {
                        progressBar.setVisibility(View.VISIBLE);
                        progressText.setVisibility(View.VISIBLE);
                    }
                }
                else {
                	progressBar.setVisibility(View.GONE);
                    progressText.setVisibility(View.GONE);
                }

                if (result.isDirMode()) {
                    if (result.getItems().isEmpty()) {

                        // With no last query there is no toast. The empty-state views show when
                        // text is typed, or when a search is pending and the filter is not custom.
                        if (searchEngine.getLastQuery().equals("")) {
                            String query = searchView.getSearchText().toString();
                            if (query != null && (query.length() > 0 || (searchEngine.isSearchPending() == true))
                                    && (query.length() > 0 || filterMenuId != R.id.search_customize_menu)) {
                                noItemText.setVisibility(View.VISIBLE);
                                noItemImage.setVisibility(View.VISIBLE);
                            } else {
                                noItemText.setVisibility(View.INVISIBLE);
                                noItemImage.setVisibility(View.INVISIBLE);
                            }
                        } else {
                            // A non-empty last query that found nothing also shows the no_found
                            // toast, then applies the same visibility rule.
                            toast.setText(R.string.no_found);
                            toast.show();

                            String query = searchView.getSearchText().toString();
                            if (((query != null && query.length() > 0) || (searchEngine.isSearchPending() == true))
                                    && (query.length() > 0 || filterMenuId != R.id.search_customize_menu)) {
                                noItemText.setVisibility(View.VISIBLE);
                                noItemImage.setVisibility(View.VISIBLE);
                            } else {
                                noItemText.setVisibility(View.INVISIBLE);
                                noItemImage.setVisibility(View.INVISIBLE);
                            }
                        }
                    } else {
                            // Non-empty directory results toast the count, e.g. 12 items formats
                            // n_found with 12.
                            toast.setText(String.format(mainView.getString(R.string.n_found), result.getItems().size()));
                            toast.show();
                    }
                }
            }
        }
    }
    
    public void setFileTypeFilter(String fileTypeFilter) {
    	this.fileTypeFilter = fileTypeFilter;
    }
    
    public void setRestoreState(boolean b) {
        searchView.setRestore(b);
    }
    
    public boolean onCreateSearchMenu(Menu menu) {
    	// Stored before setupSearchView runs, because that method reads this.menu.
    	this.menu = menu;
        setupSearchView(menu);
        return true;
    }

    /**
     * A null item is treated as consumed, and unknown ids return false. Each built-in filter
     * selects engine location 0 to 4 and resubmits: with doSearch it uses the engine's last query,
     * otherwise the field's current text. The custom item launches SearchCustomActivity for result
     * 987000.
     */
    public boolean onMenuItemSelected( MenuItem menuItem, boolean doSearch ) {
        boolean consumed = false;
        if (menuItem == null) {
            consumed = true;
        }
        else {
            switch (menuItem.getItemId()) {
                case R.id.search_all_item_menu:
                	searchEngine.selectLocation(0);
                	selectFilterItem(menuItem, R.drawable.actionbar_icon_view_all_w, mainView.getString(R.string.search), 
                			(doSearch == true ? searchEngine.getLastQuery() : searchView.getQuery().toString()) );
                    consumed = true;
                    break;

                case R.id.search_images_menu:
                	searchEngine.selectLocation(1);
                	selectFilterItem(menuItem,
                            R.drawable.actionbar_icon_picture_w,
                            mainView.getString(R.string.search),
                            (doSearch == true ? searchEngine.getLastQuery() : searchView.getQuery().toString()));
                    consumed = true;
                    break;

                case R.id.search_music_menu:
                	searchEngine.selectLocation(2);
                	selectFilterItem(menuItem,
                            R.drawable.actionbar_icon_song_w,
                            mainView.getString(R.string.search),
                            (doSearch == true ? searchEngine.getLastQuery() : searchView.getQuery()
                                    .toString()));
                    consumed = true;
                    break;

                case R.id.search_movies_menu:
                	searchEngine.selectLocation(3);
                	selectFilterItem(menuItem,
                            R.drawable.actionbar_icon_video_w,
                            mainView.getString(R.string.search),
                            (doSearch == true ? searchEngine.getLastQuery() : searchView.getQuery()
                                    .toString()));
                    consumed = true;
                    break;

                case R.id.search_docs_menu:
                	searchEngine.selectLocation(4);
                	selectFilterItem(menuItem,
                            R.drawable.actionbar_icon_file_w,
                            mainView.getString(R.string.search),
                            (doSearch == true ? searchEngine.getLastQuery() : searchView.getQuery()
                                    .toString()));
                    consumed = true;
                    break;

                case R.id.search_customize_menu:
	                mainView.startActivityForResult(buildSearchIntent(SearchCustomActivity.class), 987000);
	                consumed = true;
                    break;
            }
        }
        return consumed;
    }

    public int getSelectedMenuId( ) {
    	return selectedMenuId;
    }
    
    public void setKeepSearchOpen(boolean open) {
        // Has effect only in collection 7, the only case in which the collapse listener reads the
        // flag.
        if (mainView.collection == 7)
            this.keepSearchOpen = open;
    }

    /**
     * With a filter id set, the engine filter type is reset to 0; without one, the all-items title
     * is coloured as selected. A pending restore is replayed once and then cleared. This method
     * always returns false.
     */
    public boolean onPrepareSearchMenu(Menu menu) {
        this.menu = menu;
        if (filterMenuId != -1) {
            searchEngine.setFilterType(0);
        } else {
        	updateMenuColors( menu.findItem(R.id.search_all_item_menu) );
        }
        
        if (searchView.isRestoring()) {
            reloadSearch();
            searchView.setRestore(false);
        }
        
        return false;
    }
    
    public String getFileTypeFilter() {
        return fileTypeFilter;
    }
    
    /**
     * Clears references to the activity, engine and views, after asking searchView to release its
     * resources. Later calls to methods that dereference these fields will fail.
     */
    public void release() {
    	if (mainView != null)
    		mainView = null;
    	
    	if (searchEngine != null) {
        	searchEngine = null;
        }
    	
        if (searchView != null) {
            searchView.releaseResources();
            searchView = null;
        }
        
        if (progressText != null) {
            progressText = null;
        }
        if (noItemText != null) {
        	noItemText = null;
        }
        if (noItemImage != null) {
            noItemImage = null;
        }
        if (pathText != null) {
        	pathText = null;
        }
    }

    public CustomSearchView getSearchView() {
        return searchView;
    }
    
    /**
     * Resets and re-enables the engine, replays the last query into the view, and refreshes the
     * hint and path. For the custom filter, type 5 is set before the reset and skipNext is set,
     * then a custom search restarts with an empty name, the stored types, location 0 and recursion
     * on.
     */
    public void refreshSearch() {
        if (filterMenuId == R.id.search_customize_menu) {
            searchEngine.setFilterType(5); //CUSTOMSEARCH : 5
        }
        
        searchEngine.reset();
        searchEngine.enableSearch();
        if (filterMenuId == R.id.search_customize_menu) {
            searchEngine.setSkipNext(true);
        }
        searchView.onQueryTextChange(searchEngine.getLastQuery());
        searchView.updateHint();
        updatePathText();

        if (filterMenuId != -1 && filterMenuId == R.id.search_customize_menu) {
            searchEngine.setSkipNext(true);
            startCustomSearch("", getFileTypeFilter(), 0, true);
        }
    }
    
    /**
     * Reapplies the remembered filter with doSearch true, so the engine's last query is
     * resubmitted; with no remembered filter, all items is used. The custom filter is rebuilt from
     * the engine's own query, path, location and recursion without relaunching its activity.
     */
    public void reloadSearch() {
    	searchEngine.enableSearch();
        if (selectedMenuId == -1) {
            if (menu != null) {
                onMenuItemSelected(menu.findItem(R.id.search_all_item_menu), true);
            }
        } else {
            if (selectedMenuId == R.id.search_customize_menu) {
                startCustomSearch(searchEngine.getLastQuery(), searchEngine.getPath(), searchEngine.getLocationIndex(), searchEngine.isRecursive());
            } else {
                if (menu != null) {
                    onMenuItemSelected(menu.findItem(selectedMenuId), true);
                }
            }
        }
        updatePathText();
    }
    
    /**
     * Hides all feedback views and disables the engine; reloadSearch or refreshSearch enable it
     * again.
     */
    public void hideResults() {
        noItemText.setVisibility(View.INVISIBLE);
        noItemImage.setVisibility(View.INVISIBLE);
        progressBar.setVisibility(View.INVISIBLE);
        progressText.setVisibility(View.INVISIBLE);
        
        searchEngine.disableSearch();
    }

    /**
     * Unlike hideResults, this leaves the engine enabled and only resets its task. It then
     * reselects the preset filter without searching, or all items when none is set or the filter
     * is custom.
     */
    public void resetSearchUi() {
        noItemText.setVisibility(View.INVISIBLE);
        noItemImage.setVisibility(View.INVISIBLE);
        progressBar.setVisibility(View.INVISIBLE);
        progressText.setVisibility(View.INVISIBLE);
        
        searchEngine.resetTask();
        
        if (menu != null) {
            if (filterMenuId != -1 && filterMenuId != R.id.search_customize_menu) {
                onMenuItemSelected(menu.findItem(filterMenuId), false);
            } else {
                onMenuItemSelected(menu.findItem(R.id.search_all_item_menu), false);
            }
        }
    }

    public void updateFilterIcon() {
        // The menu must already be set. Only the custom filter gets its icon reapplied here.
        if (filterMenuId == R.id.search_customize_menu) {
            menu.findItem(R.id.action_filter).setIcon(R.drawable.actionbar_icon_my_profile_w);
        }
    }
    
    public void clearSearchQuery() {
        // Delegates to searchView.hideKeyboard; nothing here changes the query.
        searchView.hideKeyboard();
    }
    
    public boolean isKeepSearchOpen() {
        return keepSearchOpen;
    }

    /**
     * In collection 7 with no pending search, a fixed all-directories label is shown. Otherwise
     * the path comes from this engine while a search is pending, else from the app's engine. It is
     * named after the internal, external or OTG root it matches (OTG only with storage 0 enabled),
     * or the all-directories prefix; otherwise its last segment is used, e.g. "/storage/x/Docs"
     * shows "Docs" plus the suffix.
     */
    public void updatePathText() {
        String pathString;
        String fileName = "";

        if (mainView.collection == 7 && !searchEngine.isSearchPending()) {
            pathText.setText(R.string.all_directories_recursive);
        } else {

            if (searchEngine.isSearchPending()) {
                pathString = searchEngine.getCurrentPath();
            } else {
                pathString = mainView.getApp().getSearchEngine().getCurrentPath();
            }

            if (pathString.equals(mainView.getApp().getSearchEngine().getInternalRoot())) {
                fileName = mainView.getString(R.string.internal_memory);
                pathText.setText(fileName + getRecursiveSuffix());
            } else if (pathString.equals(mainView.getApp().getSearchEngine().getExternalRoot())) {
                fileName = mainView.getString(R.string.microsd);
                pathText.setText(fileName + getRecursiveSuffix());
            } else if (pathString.startsWith(mainView.getString(R.string.all_directories))) {
                fileName = mainView.getString(R.string.all_directories);
                pathText.setText(fileName + getRecursiveSuffix());
            } else if (Global.isStorageEnabled(0)) {
                if (pathString.equals(mainView.getApp().getSearchEngine().getOtgRoot())) {
                    fileName = mainView.getString(R.string.otg_storage);
                    pathText.setText(fileName + getRecursiveSuffix());
                } else {
                    fileName = getFileName(pathString);
                    pathText.setText(fileName + getRecursiveSuffix());
                }
            } else {
                fileName = getFileName(pathString);
                pathText.setText(fileName + getRecursiveSuffix());
            }

        }

        // The scroll is reset before restarting, so new text scrolls from its beginning.
        pathText.resetScroll();
        pathText.startScroll();
    }
    }
