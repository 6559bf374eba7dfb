/*
 * Callback receiving a clicked row's view, adapter position and item.
 */
package com.valvavio.theme.ui;

import android.view.View;

import com.valvavio.theme.model.ArtistItem;

public interface OnItemClickListener {
	void onItemClick(View view, int pos, ArtistItem item);
}
