/*
 * Fills one list in onShow with three kinds of item, in this order: images under the assets folder
 * "wallpaper", files from WallpaperFileManager, and the activities that answer an image
 * ACTION_GET_CONTENT intent. The adapter binds each to a text view with a thumbnail or app icon
 * above its label. A tap calls apply, which sets the wallpaper by path or asset name through
 * WallpaperHelper, or starts the chosen app for a result under REQUEST_PICK_WALLPAPER. Nothing
 * shows until onShow has run, and onHide empties the list again.
 */
package com.android.launcher3.editmode.wallpaper;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.launcher3.R;
import com.android.launcher3.editmode.wallpaper.item.FileItem;
import com.android.launcher3.editmode.wallpaper.item.NameItem;
import com.android.launcher3.editmode.wallpaper.item.ResolveItem;
import com.android.launcher3.editmode.wallpaper.item.WallpaperItem2;
import com.android.launcher3.wallpaper.WallpaperFileManager;
import com.valvavio.theme.util.WallpaperHelper;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Edit mode's wallpaper list: the app's own wallpapers (assets "wallpaper/"), the images of the
 * launcher's wallpaper folder, and the apps an image can be picked from (to be cropped). A tap sets
 * the wallpaper, or opens the app.
 */
public class WallpaperRecycleView extends RecyclerView {
    /** The request code of an image picked to be cropped into the wallpaper (Launcher.onActivityResult). */
    public static final int REQUEST_PICK_WALLPAPER = 10;

    /**
     * Shared by onShow and the adapter, whose positions index into it; every change must be
     * followed by a notify so the two agree.
     */
    private final List<WallpaperItem2> items = new ArrayList<>();
    /**
     * The thumbnail side in pixels, used both as the decoding target and as the drawable's bounds.
     */
    private final int thumbSize;

    public WallpaperRecycleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        thumbSize = getResources().getDimensionPixelSize(R.dimen.edit_wallpaper_size);
        setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
        setAdapter(new WallpaperAdapter());
    }

    /** Lists the wallpapers as they are now. */
    public void onShow() {
        // Cleared first so that calling onShow again does not add each item twice.
        items.clear();
        try {
            // list gives names relative to the folder, hence the "wallpaper" prefix; the suffix
            // test is case-sensitive, so a name ending ".JPG" is left out.
            String[] assets = getContext().getAssets().list("wallpaper");
            if (assets != null) {
                for (String name : assets) {
                    if (name.endsWith(".jpg") || name.endsWith(".png")) {
                        items.add(new NameItem("wallpaper" + File.separator + name));
                    }
                }
            }
        } catch (IOException e) {
            // A failed asset listing leaves out only the assets; the files and apps are still
            // added.
            e.printStackTrace();
        }
        for (File file : WallpaperFileManager.getInstance().getWallpaperFiles()) {
            items.add(new FileItem(file));
        }
        // Each activity that can return an image becomes one item, listed after all the pictures.
        for (ResolveInfo info : getContext().getPackageManager().queryIntentActivities(pickImageIntent(), 0)) {
            items.add(new ResolveItem(info));
        }
        getAdapter().notifyDataSetChanged();
    }

    /** Drops the list and its pictures. */
    public void onHide() {
        items.clear();
        getAdapter().notifyDataSetChanged();
    }

    /**
     * Returns the live list, not a copy; the adapter sees changes made through it only after a
     * notify.
     */
    public List<WallpaperItem2> getItems() {
        return items;
    }

    static Intent pickImageIntent() {
        return new Intent(Intent.ACTION_GET_CONTENT).setType("image/*");
    }

    /** A picture of the image no larger than the thumbnail size, or null if it does not decode. */
    private Bitmap decodeThumbnail(WallpaperItem2 item) {
        // Two passes: the first sets inJustDecodeBounds, so only the size is read and no pixels
        // are kept; the second decodes with the sample size found from it. For a width of 1080 and
        // a thumbSize of 200, 540 and 270 are each at least 200, so the size doubles to 4, then
        // 135 stops it, giving a 270-pixel-wide bitmap. Only the width is tested, never the
        // height.
        BitmapFactory.Options opt = new BitmapFactory.Options();
        opt.inSampleSize = 1;
        for (int pass = 0; pass < 2; pass++) {
            opt.inJustDecodeBounds = pass == 0;
            Bitmap bitmap = null;
            if (item instanceof FileItem) {
                bitmap = BitmapFactory.decodeFile(((FileItem) item).getFile().getPath(), opt);
            } else {
                // Every item that is not a FileItem is read as a NameItem; the adapter never
                // passes a ResolveItem here. The asset is opened again on each pass because the
                // first pass has read its stream.
                try (InputStream in = getContext().getAssets().open(((NameItem) item).getName())) {
                    bitmap = BitmapFactory.decodeStream(in, null, opt);
                } catch (IOException e) {
                    // An asset that cannot be opened simply gets no thumbnail.
                    return null;
                }
            }
            if (pass == 0) {
                while (opt.outWidth / (opt.inSampleSize * 2) >= thumbSize) {
                    opt.inSampleSize *= 2;
                }
            } else {
                return bitmap;
            }
        }
        return null;
    }

    private void apply(WallpaperItem2 item) {
        Context context = getContext();
        if (item instanceof FileItem) {
            WallpaperHelper.setWallpaperFromPath(context, ((FileItem) item).getFile().getPath());
        } else if (item instanceof NameItem) {
            WallpaperHelper.setWallpaperFromAsset(context, ((NameItem) item).getName());
        } else if (item instanceof ResolveItem) {
            ResolveInfo info = ((ResolveItem) item).getResolveInfo();
            // The same image intent, aimed at the chosen app alone; the cast needs the view's
            // context to be an Activity, which then gets the result with REQUEST_PICK_WALLPAPER.
            Intent pick = pickImageIntent().setClassName(info.activityInfo.packageName, info.activityInfo.name);
            ((Activity) context).startActivityForResult(pick, REQUEST_PICK_WALLPAPER);
        }
    }

    private class WallpaperAdapter extends RecyclerView.Adapter<ViewHolder> {
        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new ViewHolder(LayoutInflater.from(getContext())
                    .inflate(R.layout.edit_mode_layer_textview, parent, false)) {
            };
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            final WallpaperItem2 item = items.get(position);
            TextView view = (TextView) holder.itemView;
            Drawable picture;
            if (item instanceof ResolveItem) {
                ResolveInfo info = ((ResolveItem) item).getResolveInfo();
                picture = info.loadIcon(getContext().getPackageManager());
                view.setText(info.loadLabel(getContext().getPackageManager()));
            } else {
                // The thumbnail is decoded again on every bind; nothing keeps it between binds.
                Bitmap thumb = decodeThumbnail(item);
                picture = thumb == null ? null : new BitmapDrawable(getResources(), thumb);
                // Assets show only their last path segment, so "wallpaper/a.jpg" reads "a.jpg".
                view.setText(item instanceof FileItem ? ((FileItem) item).getFile().getName()
                        : new File(((NameItem) item).getName()).getName());
            }
            // setCompoundDrawables draws nothing without bounds; every picture and icon is fitted
            // into a thumbSize square whatever its aspect.
            if (picture != null) {
                picture.setBounds(0, 0, thumbSize, thumbSize);
            }
            view.setCompoundDrawables(null, picture, null, null);
            // The final item is captured so the click applies the item bound at this moment.
            view.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    apply(item);
                }
            });
        }

        @Override
        public int getItemCount() {
            return items.size();
        }
    }
}
