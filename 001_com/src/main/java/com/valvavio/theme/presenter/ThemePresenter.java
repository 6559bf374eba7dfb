/*
 * Presents a list of themes. It loads pages of themes sorted by name through the shared
 * ThemeManager and hands them to the list view, loads theme images into image views, and opens the
 * detail screen on item clicks. Between onStart and onStop it listens to the data layer and
 * forwards changes to single themes to the view on the main thread.
 */
package com.valvavio.theme.presenter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.valvavio.theme.model.ArtistItem;
import com.valvavio.theme.model.ImageLoader2.ImageType;
import com.valvavio.theme.model.ThemeItem;
import com.valvavio.theme.model.ThemeManager;
import com.valvavio.theme.model.ThemeManager.SortField;
import com.valvavio.theme.model.ThemeManager.SortOrder;
import com.valvavio.theme.model.ThemeManager.ThemeLoadListener;
import com.valvavio.theme.model.image.ThemeModelImpl;
import com.valvavio.theme.model.repository.DataSync.DataListener;
import com.valvavio.theme.model.repository.DataSync.DataListener.ChangeType;
import com.valvavio.theme.ui.OnItemClickListener;
import com.valvavio.theme.ui.ThemeDetail;
import com.valvavio.theme.util.LoadTaskKeys;
import com.valvavio.theme.util.Logger;
import com.valvavio.theme.util.Logger.LogTag;

import java.util.List;

public class ThemePresenter extends
        BasePresenter<ThemeView.ThemeListView> implements
        OnItemClickListener {
    private static final LogTag log = new LogTag(
            ThemePresenter.class.getSimpleName());

    private ThemeManager themeModel;

    private Context context;

    /**
     * The view is assigned directly, so the attachView call that follows finds the same view and
     * changes nothing.
     */
    public ThemePresenter(Context context, ThemeView.ThemeListView themeListView) {
        this.view = themeListView;
        this.context = context;
        this.themeModel = ThemeModelImpl.getInstance(context);
        attachView(themeListView);
    }

    /**
     * Registering here and removing in onStop limits the view to receiving data changes only while
     * the presenter is started.
     */
    @Override
    public void onStart() {
        super.onStart();

        themeModel.registerListener(dataListener);
    }

    @Override
    public void onStop() {
        super.onStop();
        themeModel.unregisterListener(dataListener);
    }

    /**
     * Success and failure both reach view.showThemes. On failure it gets null, and a successful
     * load may also pass null, so the view must accept null.
     */
    public void loadThemes(long id, int page) {
        themeModel.loadThemes(id, page, SortField.NAME, SortOrder.ASC,
                new ThemeLoadListener() {

                    @Override
                    public void onThemesLoaded(long id,
                                               List<ThemeItem> items) {
                        if (items != null) {
                            Logger.logDebug(log,
                                    "onSuccess : " + items.size());
                        } else {
                            Logger.logDebug(log, "onSuccess data == null");
                        }
                        view.showThemes(items);
                    }

                    @Override
                    public void onError(String message) {
                        Logger.logDebug(log, "Failure : " + message);
                        view.showThemes(null);
                    }
                });
    }

    /**
     * When a snapshot is given, its thumbnail key is built and requested first; the artist image
     * for themeItem is always loaded into imageView at the given size.
     */
    public void showThemeImage(ThemeItem snapshot, ThemeItem themeItem, int viewWidth, int viewHeight, ImageView imageView) {
        if (snapshot != null) {
            String key = LoadTaskKeys.buildLoadTaskKey(snapshot, ImageType.THUMBNAIL);
            themeModel.loadTheme(key);
        }
        themeModel.loadArtistImage(themeItem, viewWidth, viewHeight, imageView);
    }

    private DataListener dataListener = new DataListener() {

        // Bulk changes are ignored; only changes to a single item reach the view.
        @Override
        public void onItemsChanged(ChangeType type, List<ArtistItem> items) {

        }

        @Override
        public void onItemChanged(final ChangeType type,
                                  final ArtistItem item) {
            Logger.logDebug(log, "onDataChanged type:" + type + ", item:"
                    + item);
            // Only ThemeItem instances are forwarded. The zero-delay post moves the call onto the
            // main thread, behind any work already queued there.
            if (item != null && item instanceof ThemeItem) {
                postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        view.onDataChanged(type, (ThemeItem) item);
                    }
                }, 0);
            }
        }
    };

    @Override
    public void onItemClick(View v, int position, ArtistItem themeItem) {
        Logger.logDebug(log, "onItemClick themeItem:" + themeItem.toString());
        Intent intent = new Intent(context, ThemeDetail.class);
        Bundle bundle = new Bundle();
        bundle.putParcelable("theme_item", themeItem);

        intent.putExtras(bundle);
        context.startActivity(intent);
    }
}
