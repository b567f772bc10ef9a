/*
 * Runnable that, when run, asks the activity reached through the listener's controller to rebuild
 * its options menu.
 */
package com.almero.filemanager.search.view;

class InvalidateMenuTask implements Runnable {

    final SearchMenuExpandListener owner;

    InvalidateMenuTask(SearchMenuExpandListener searchMenuExpandListener) {
        this.owner = searchMenuExpandListener;
    }

    @Override
    public void run() {
        owner.owner.mainView.invalidateOptionsMenu();
    }

}
