/*
 * Shows the wallpaper list and keeps it current. The model's stored wallpapers load at once, and
 * list change events whose first item is a WallpaperItem are posted to the view. The listener
 * lives from onCreate to onStop and comes back in onStart. A click opens WallpaperDetail with the
 * chosen item.
 */
package com.valvavio.theme.presenter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.valvavio.theme.model.ArtistItem;
import com.valvavio.theme.model.ImageLoader2;
import com.valvavio.theme.model.ThemeManager;
import com.valvavio.theme.model.WallpaperItem;
import com.valvavio.theme.model.image.ThemeModelImpl;
import com.valvavio.theme.model.repository.DataSync;
import com.valvavio.theme.ui.OnItemClickListener;
import com.valvavio.theme.ui.WallpaperDetail;
import com.valvavio.theme.util.LoadTaskKeys;

import java.util.List;

public class WallpaperDetailPresenter extends BasePresenter<ThemeView.WallpaperView> implements OnItemClickListener {
    private Context context;
    private ThemeManager themeModel;

    private boolean firstLoad = true;

    /**
     * True while dataObserver is registered; it stops onStart from registering it a second time
     * right after onCreate.
     */
    private boolean listenerRegistered;

    private DataSync.DataListener dataObserver = new DataSync.DataListener() {
        @Override
        public void onItemChanged(final ChangeType type, final ArtistItem item) {}

        @Override
        public void onItemsChanged(final ChangeType type, final List<ArtistItem> items) {
            // Only the first element is checked, so an empty or null list is ignored and a mixed
            // list passes through whole.
            if (items != null && items.size() > 0 && items.get(0) instanceof WallpaperItem) {
                postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        view.showWallpapers((List) items);
                    }
                }, 0);
            }
        }
    };

    public WallpaperDetailPresenter(Context context, ThemeView.WallpaperView view) {
        this.view = view;
        this.context = context;
        // context must be an Activity; any other Context throws ClassCastException.
        this.themeModel = ThemeModelImpl.getInstance((Activity) context);
        themeModel.clearCache();
        attachView(view);
    }

    public void loadWallpapers() {
        view.showWallpapers(themeModel.getAllWallpapers());
    }

    public void bindPreview(WallpaperItem wallpaper, WallpaperItem imagesKey, int width, int height, ImageView imagePreview) {
        // The thumbnail load keyed on wallpaper is skipped when it is null, but the image for
        // imagesKey is always loaded into imagePreview.
        if (wallpaper != null) {
            String thumbKey = LoadTaskKeys.buildLoadTaskKey(wallpaper, ImageLoader2.ImageType.THUMBNAIL);
            themeModel.loadTheme(thumbKey);
        }
        themeModel.loadArtistImage(imagesKey, width, height, imagePreview);
    }

    @Override
    public void onCreate() {
        // Registered in onCreate, unregistered in onStop and registered again in onStart after a
        // stop. super is not called in these methods.
        themeModel.registerListener(dataObserver);
        listenerRegistered = true;
    }

    @Override
    public void onStart() {
        if (!listenerRegistered) {
            themeModel.registerListener(dataObserver);
            listenerRegistered = true;
        }
    }

    @Override
    public void onStop() {
        themeModel.unregisterListener(dataObserver);
        listenerRegistered = false;
        // refresh is called on every stop, after the listener has been removed.
        themeModel.refresh();
    }

    @Override
    public void onItemClick(View view, int position, ArtistItem item) {
        Intent intent = new Intent(context, WallpaperDetail.class);
        Bundle bundle = new Bundle();
        // The item travels as a Parcelable under wallpaper_item, the key WallpaperDetail must
        // read.
        bundle.putParcelable("wallpaper_item", item);
        intent.putExtras(bundle);
        context.startActivity(intent);
    }
}
