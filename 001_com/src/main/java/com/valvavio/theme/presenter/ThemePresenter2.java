/*
 * Presents theme lists: a local list from the model's stored themes and paged server queries by
 * category. Model change events reach the view while the presenter is started. The constructor
 * clears the model cache, onStart and onStop register and unregister dataObserver as a pair, and a
 * click opens ThemeDetail with the chosen item.
 */
package com.valvavio.theme.presenter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.valvavio.theme.model.ArtistItem;
import com.valvavio.theme.model.ImageLoader2;
import com.valvavio.theme.model.ThemeItem;
import com.valvavio.theme.model.ThemeManager;
import com.valvavio.theme.model.image.ThemeModelImpl;
import com.valvavio.theme.model.repository.DataSync;
import com.valvavio.theme.ui.OnItemClickListener;
import com.valvavio.theme.ui.ThemeDetail;
import com.valvavio.theme.util.Logger;
import com.valvavio.theme.util.LoadTaskKeys;

import java.util.List;

public class ThemePresenter2 extends BasePresenter<ThemeView.ThemeListView> implements OnItemClickListener {
    protected static final Logger.LogTag logger = new Logger.LogTag("ThemePresenter");

    protected Context context;

    protected ThemeManager themeModel;
    /**
     * Registered between onStart and onStop; each event is posted with zero delay before it
     * touches the view.
     */
    private DataSync.DataListener dataObserver = new DataSync.DataListener() {
        @Override
        public void onItemChanged(final ChangeType type, final ArtistItem item) {
            Logger.logDebug(logger,"onDataChanged type:"+type+", item:"+item);
            // Single-item changes are passed on only for ThemeItem objects, and instanceof is
            // false for null, so null items drop out too.
            if (item != null && item instanceof ThemeItem) {
                postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        view.onDataChanged(type,(ThemeItem)item);
                    }
                }, 0);
            }
        }

        @Override
        public void onItemsChanged(final ChangeType type, final List<ArtistItem> items) {
            // The element type is checked only on the first item, so an empty or null list is
            // ignored and a mixed list is passed on unchanged. Only the local list takes the
            // stored themes; the online list shows the server's pages.
            if (ThemePresenter2.this instanceof LocalThemePresenter
                    && items != null && items.size() > 0 && items.get(0) instanceof ThemeItem) {
                postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        view.showThemes((List) items);
                    }
                }, 0);
            }
        }
    };

    public ThemePresenter2(Context context, ThemeView.ThemeListView view) {
        this.view = view;
        this.context = context;
        this.themeModel = ThemeModelImpl.getInstance(context);
        // clearCache runs each time a list presenter is built, before the view is attached.
        themeModel.clearCache();
        attachView(view);
    }

    @Override
    public void onStart() {
        super.onStart();
        themeModel.registerListener(dataObserver);
    }

    @Override
    public void onStop() {
        super.onStop();
        themeModel.unregisterListener(dataObserver);
    }

    public void loadThemes() {
        // Synchronous: the stored themes go straight to the view.
        view.showThemes(themeModel.getAllThemes());
    }

    public void queryThemes(long categoryId, int page) {
        // Asynchronous: loads one page of a category, sorted by name ascending. A null result and
        // an error both reach the view as null, so showThemes must accept null.
        themeModel.loadThemes(categoryId, page, ThemeManager.SortField.NAME, ThemeManager.SortOrder.ASC, new ThemeManager.ThemeLoadListener() {
            @Override
            public void onThemesLoaded(long dataSetId, List<ThemeItem> themes) {
                if (themes != null) {
                    Logger.logDebug(logger, "onSuccess : " + themes.size());
                } else {
                    Logger.logDebug(logger, "onSuccess data == null");
                }
                view.showThemes(themes);
            }

            @Override
            public void onError(String errMsg) {
                Logger.logDebug(logger, "Failure : " + errMsg);
                view.showThemes(null);
            }
        });
    }

    public void bindPreview(ThemeItem artistItem, ThemeItem imagesKeyItem, int width, int height, ImageView imagePreview) {
        // The thumbnail load keyed on artistItem is skipped when it is null, but the image for
        // imagesKeyItem is always loaded into imagePreview.
        if (artistItem != null) {
            String thumbKey = LoadTaskKeys.buildLoadTaskKey(artistItem, ImageLoader2.ImageType.THUMBNAIL);
            themeModel.loadTheme(thumbKey);
        }
        themeModel.loadArtistImage(imagesKeyItem, width, height, imagePreview);
    }

    @Override
    public void onItemClick(View v, int position, ArtistItem item) {
        Logger.logDebug(logger, "onItemClick themeItem:" + item.toString());
        Intent intent = new Intent(context, ThemeDetail.class);
        Bundle bundle = new Bundle();
        // The item travels as a Parcelable under theme_item, the key ThemeDetail must read.
        bundle.putParcelable("theme_item", item);
        intent.putExtras(bundle);
        context.startActivity(intent);
    }

}
