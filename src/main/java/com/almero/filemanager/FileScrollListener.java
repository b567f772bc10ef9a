/*
 * Tracks scroll position and fling state for BaseFileActivity.
 */
package com.almero.filemanager;

import android.widget.AbsListView;

class FileScrollListener implements AbsListView.OnScrollListener {
	final BaseFileActivity owner;
	
	FileScrollListener(final BaseFileActivity owner) {
		this.owner = owner;
	}
	
    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    	owner.firstVisible = firstVisibleItem;
        owner.visibleCount = visibleItemCount;
    }
    
    @Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Only a fling blocks refreshes; while the user drags, scrolling stays false.
		if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_FLING) {
			owner.scrolling = true;
    	}
		else {
			owner.scrolling = false;
			
			if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
				// Once scrolling stops, a message is queued so ListRefreshCallback can refresh the
				// visible items it skipped during the fling.
				owner.handler.post(new ScrollIdleRunnable(this));
			}
		}
    	
    	// Every scroll-state change is forwarded to the touch handler in list mode; nothing is
    	// forwarded in grid mode.
    	if (owner.viewMode == 1 
    		&& owner.scrollDelegate != null) 
    	{
			owner.scrollDelegate.onScrollStateChanged(view, scrollState);
		}
    }
}
