/*
 * Wallpaper model that adds only a wallpaper id to the shared item fields. The id travels after
 * the base fields in a Parcel and as the "_wallpaper_id" column after the base columns in the
 * database.
 */
package com.valvavio.theme.model;

import android.content.ContentValues;
import android.database.Cursor;
import android.os.Parcel;

public class WallpaperItem extends ArtistItem {

    public static final Creator<WallpaperItem> CREATOR = new Creator<WallpaperItem>() {
        public WallpaperItem readFromParcel(Parcel source) {
            return new WallpaperItem(source);
        }

        public WallpaperItem[] createArray(int size) {
            return new WallpaperItem[size];
        }

        @Override
        public WallpaperItem createFromParcel(Parcel source) {
            return readFromParcel(source);
        }

        @Override
        public WallpaperItem[] newArray(int size) {
            return createArray(size);
        }
    };

    protected String wallpaperId;

    public WallpaperItem() {
    }

    /**
     * Takes the id from the description's getPhotoUrl, the same source ThemeItem uses for its
     * theme id.
     */
    public WallpaperItem(ArtistDescription info) {
        super(info);
        wallpaperId = info.getPhotoUrl();
    }

    public void setWallpaperId(String wallpaperId) {
        this.wallpaperId = wallpaperId;
    }

    public String getWallpaperId() {
        return wallpaperId;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(wallpaperId);
    }

    /**
     * Must read wallpaperId after the base fields, because writeToParcel writes it last.
     */
    public WallpaperItem(Parcel in) {
        super(in);
        wallpaperId = in.readString();
    }

    public static ContentValues toContentValues(WallpaperItem item) {
        final ContentValues contentValues = ArtistItem.toContentValues(item);
        contentValues.put("_wallpaper_id", item.getWallpaperId());
        return contentValues;
    }

    public static WallpaperItem fromCursor(Cursor cursor) {
        final WallpaperItem wallpaper = new WallpaperItem();
        ArtistItem.fromCursor(cursor, wallpaper);
        wallpaper.setWallpaperId(cursor.getString(cursor.getColumnIndexOrThrow("_wallpaper_id")));
        return wallpaper;
    }
}
