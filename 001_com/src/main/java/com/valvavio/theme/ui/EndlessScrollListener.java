package com.valvavio.theme.ui;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

/**
 * Calls onReachEnd when scrolling stops with the last item fully visible and the last movement was
 * downward.
 */
public abstract class EndlessScrollListener extends RecyclerView.OnScrollListener {

	private int lastVisiblePosition;
	private int itemCount;
	private boolean scrolledDown;
	private LinearLayoutManager layoutManager;

	public EndlessScrollListener(LinearLayoutManager layoutManager) {
		this.layoutManager = layoutManager;
	}

	@Override
	public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
		super.onScrollStateChanged(recyclerView, newState);

		if (newState == RecyclerView.SCROLL_STATE_IDLE && layoutManager != null) {
			// Checked only when scrolling becomes idle, so the call happens once per fling, not on
			// every frame.
			lastVisiblePosition = layoutManager.findLastCompletelyVisibleItemPosition();
			itemCount = layoutManager.getItemCount();

			// When the last item is visible, and the scroll is downward, onReachEnd will be called
			if (lastVisiblePosition == itemCount - 1 && scrolledDown) {
				onReachEnd();
			}
		}
	}

	@Override
	public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
		super.onScrolled(recyclerView, dx, dy);

		// Get scrolling direction.
		if (dy > 0) {
			// Any zero or upward move clears the flag, so a final upward nudge suppresses
			// onReachEnd.
			scrolledDown = true;
		} else {
			scrolledDown = false;
		}
	}

	/**
	 * This is called when the last item is visible and the scrolling direction
	 * is downward.
	 */
	public abstract void onReachEnd();
}
