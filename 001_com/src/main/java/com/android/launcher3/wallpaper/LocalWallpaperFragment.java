/*
 * Shows the wallpaper images found by WallpaperFileManager as grid cells sized for two columns.
 * onCreateView installs a WallpaperAdapter only when the list is non-empty; otherwise the grid has
 * no adapter and stays blank. The adapter works out cell sizes once in its constructor, loads
 * thumbnails through BitmapCacheManager, and opens LocalWallpaperPreview with the file's absolute
 * path under "local_wallpaper_path" when a cell is tapped.
 */
package com.android.launcher3.wallpaper;

import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;

import com.android.launcher3.LauncherConstants;
import com.android.launcher3.R;
import com.valvavio.launcher.model.image.BitmapCacheManager;
import com.valvavio.launcher.model.image.ImageViewCallback;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.List;

public class LocalWallpaperFragment extends Fragment {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.local_wallpaper, container, false);
        GridView gridView = (GridView) root.findViewById(R.id.local_wallpaper_grid);
        List<File> wallpaperFiles = WallpaperFileManager.getInstance().getWallpaperFiles();
        if (wallpaperFiles != null && wallpaperFiles.size() > 0) {
            // The hosting activity is the adapter's context for inflation, resources and thumbnail
            // loading.
            gridView.setAdapter(new WallpaperAdapter(getActivity(), wallpaperFiles));
        }
        return root;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    private class WallpaperAdapter extends BaseAdapter {

        private List<File> files;
        private Context context;
        private LayoutInflater inflater;
        private int columnWidth;
        private int itemHeight;
        private int thumbWidth;
        private int thumbHeight;

        public WallpaperAdapter(Context context, List<File> files) {
            this.context = context;
            this.files = files;
            inflater = LayoutInflater.from(this.context);

            // Removes padding on both sides plus one spacing gap, then halves; each dimension is
            // cut to an int first. Example: width 1080, padding 16, spacing 8 gives (1080 - 32 -
            // 8) / 2 = 520.
            columnWidth = (getColumnWidth()
                    - (int) context.getResources().getDimension(R.dimen.local_wallpaper_grid_padding)
                    * 2 - (int) context.getResources().getDimension(
                    R.dimen.local_wallpaper_grid_spacing)) / 2;
            // Keeps a 1440:1280 width-to-height ratio, e.g. 520 * 1280 / 1440 = 462.2, stored as
            // 462.
            itemHeight = (int) (columnWidth * 1280 / 1440f);
            // Thumbnails are requested as a square of edit_wallpaper_size, independent of the cell
            // size.
            thumbWidth = thumbHeight = context.getResources().getDimensionPixelSize(
                    R.dimen.edit_wallpaper_size);
        }

        @Override
        public int getCount() {
            return files.size();
        }

        @Override
        public Object getItem(int position) {
            return files.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final File file = files.get(position);
            ViewHolder holder = null;

            if (convertView == null) {
                // Inflated without a parent, so the image's size comes from the layout params set
                // below rather than from the XML root.
                convertView = inflater.inflate(R.layout.local_wallpaper_item, null);
                holder = new ViewHolder();
                holder.image = (ImageView) convertView.findViewById(R.id.local_wallpaper_image);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // The tag marks which file this possibly recycled view now shows; the callback holds
            // the view only weakly, so a pending load does not keep it alive.
            holder.image.setTag(file.getAbsolutePath());
            holder.image.setLayoutParams(new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT, itemHeight));
            BitmapCacheManager.getInstance().loadFile(
                    context,
                    file.getAbsolutePath(),
                    0,
                    Bitmap.Config.ARGB_8888,
                    thumbWidth,
                    thumbHeight,
                    new ImageViewCallback(new WeakReference<ImageView>(holder.image), file
                            .getPath()));

            // A new listener is set on every bind, so a recycled view opens the file for its
            // current position.
            convertView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    startActivity(new Intent(getActivity(), LocalWallpaperPreview.class).putExtra(
                            "local_wallpaper_path", file.getAbsolutePath()));
                }
            });
            return convertView;
        }

        class ViewHolder {
            public ImageView image;
        }

        // Screen width for the current orientation, or a fallback dimension when unknown
        private int getColumnWidth() {
            int ret = 0;
            LauncherConstants lc = LauncherConstants.getInstance();
            int orientation = getResources().getConfiguration().orientation;
            if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
                // Uses the device profile width for the current orientation.
                ret = lc.getDeviceProfiles().landscape.widthPx;
            } else {
                ret = lc.getDeviceProfiles().portrait.widthPx;
            }
            // A profile width of zero or less falls back to the local_wallpaper_grid_item_height
            // dimension.
            if (ret <= 0) {
                ret = (int) context.getResources().getDimension(R.dimen.local_wallpaper_grid_item_height);
            }

            return ret;
        }
    }
}
