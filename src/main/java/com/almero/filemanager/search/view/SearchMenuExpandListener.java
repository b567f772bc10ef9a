/*
 * Reacts to the search action item expanding or collapsing by switching the main view's mode
 * through the controller's package-visible fields.
 */
package com.almero.filemanager.search.view;

import android.os.Handler;
import android.view.MenuItem;

import com.almero.filemanager.MainView;

class SearchMenuExpandListener  implements MenuItem.OnActionExpandListener{

    final SearchViewController owner;

    SearchMenuExpandListener(SearchViewController searchViewController) {
        this.owner = searchViewController;
    }

    @Override
    public boolean onMenuItemActionCollapse(MenuItem item) {
        // In collection 7, collapsing finishes the activity unless keepSearchOpen is set.
        // Otherwise search is disabled and mode 0 is restored.
        if (owner.mainView.collection == 7 && !owner.keepSearchOpen) {
            owner.mainView.finish();
        } else {
            owner.searchEngine.disableSearch();
            owner.mainView.changeMode(0, false);
            owner.mainView.updateMenu(owner.menu);

            // The Handler uses the current thread's looper, so invalidation runs about 50 ms
            // later, after this callback has returned.
            Handler handler = new Handler();
            handler.postDelayed(new InvalidateMenuTask(this), 50L);
        }
        return true;
    }

    @Override
    public boolean onMenuItemActionExpand(MenuItem item) {
        // Switches to mode 1 only if the view is in neither mode 1 nor 2, and clears
        // keepSearchOpen.
        if (MainView.currentMode != 1
                && MainView.currentMode != 2) {
            owner.mainView.changeMode(1, false);
            owner.mainView.updateMenu(owner.menu);
            owner.keepSearchOpen = false;
        }
        return true;
    }

}
