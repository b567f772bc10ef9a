/*
 * Records the visible window and fling state that RecentMessageCallback checks. State 2 (fling)
 * sets scrolling; idle or touch scrolling clears it and runs one adapter refresh to catch up on
 * skipped updates.
 */
package com.almero.filemanager;

import android.widget.AbsListView;

class RecentScrollListener
  implements AbsListView.OnScrollListener {
	final RecentView recentView;

	RecentScrollListener(RecentView view) {
		recentView = view;
	}

	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		recentView.firstVisible = firstVisibleItem;
		recentView.visibleCount = visibleItemCount;
	}

	public void onScrollStateChanged(AbsListView view, int scrollState) {
		if (scrollState == 2) {
			recentView.scrolling = true;
		} else {
			recentView.scrolling = false;
			recentView.fileItemsAdapter.notifyDataSetChanged();
		}
	}
}
