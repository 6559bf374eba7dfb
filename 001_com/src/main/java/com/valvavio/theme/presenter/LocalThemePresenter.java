/*
 * Presenter for locally stored themes: an item click opens the theme detail screen with the item,
 * a from_local_theme flag and the clicked position under delete_position.
 */
package com.valvavio.theme.presenter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.valvavio.theme.model.ArtistItem;
import com.valvavio.theme.ui.ThemeDetail;
import com.valvavio.theme.util.Logger;

public class LocalThemePresenter extends ThemePresenter2 {

    public LocalThemePresenter(Context context, ThemeView.ThemeListView themeListView) {
        super(context, themeListView);

    }

    @Override
    public void onItemClick(View v, final int position, ArtistItem artistItem) {
        Logger.logDebug(logger, "onItemClick themeItem:" + artistItem.toString());
        // The context must be an Activity, because the detail screen is started for a result with
        // request code 0.
        Intent intent = new Intent(context, ThemeDetail.class);
        Bundle bundle = new Bundle();
        bundle.putParcelable("theme_item", artistItem);
        bundle.putBoolean("from_local_theme", true);
        bundle.putInt("delete_position", position);
        intent.putExtras(bundle);
        ((Activity) context).startActivityForResult(intent, 0);
    }
}
