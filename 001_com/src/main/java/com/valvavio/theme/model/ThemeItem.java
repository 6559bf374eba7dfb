/*
 * Theme model that adds a theme id and a list of preview image paths to the shared item fields. It
 * can be built from an ArtistDescription, a Parcel, a database row or a server JSON object, and it
 * writes itself back to a Parcel or ContentValues. The preview list is stored as one ';'-joined
 * column and split again when read, so a path containing ';' does not survive the round trip.
 */
package com.valvavio.theme.model;

import android.content.ContentValues;
import android.database.Cursor;
import android.os.Parcel;

import com.valvavio.theme.util.Logger;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ThemeItem extends ArtistItem {

    /**
     * createFromParcel and newArray delegate to readFromParcel and createArray, which end in the
     * Parcel constructor below.
     */
    public static final Creator<ThemeItem> CREATOR = new Creator<ThemeItem>() {
        public ThemeItem readFromParcel(Parcel source) {
            return new ThemeItem(source);
        }

        public ThemeItem[] createArray(int size) {
            return new ThemeItem[size];
        }

        @Override
        public ThemeItem createFromParcel(Parcel source) {
            return readFromParcel(source);
        }

        @Override
        public ThemeItem[] newArray(int size) {
            return createArray(size);
        }
    };
    private final static Logger.LogTag logTag2 = new Logger.LogTag("ThemeItem");

    protected String themeId;
    private List<String> previews = new ArrayList<String>();

    public ThemeItem() {
    }

    public ThemeItem(ArtistDescription info) {
        super(info);
        setThemeId(info.getPhotoUrl());
    }

    /**
     * By the time this body runs, the field initializer has already created the previews list,
     * which readStringList fills. The two reads must follow the base fields in the same order that
     * writeToParcel uses.
     */
    public ThemeItem(Parcel source) {
        super(source);
        themeId = source.readString();
        source.readStringList(previews);
    }


    public String getThemeId() {
        return themeId;
    }

    public int getPreviewCount() {
        return previews.size();
    }

    public void setThemeId(String themeId) {
        this.themeId = themeId;
    }

    /**
     * Keeps the caller's list itself rather than a copy, so later changes made by either side are
     * shared. A null list would make getPreviewCount throw.
     */
    public void setPreviews(List<String> previews) {
        this.previews = previews;
    }

    public List<String> getPreviews() {
        return previews;
    }

    @Override
    public String toString() {
        return new StringBuffer().append(super.toString())
                .append("  ThemeId: ").append(getThemeId())
                .append("  isApply: ").append(isApplied())
                .append("  ThemeVersion: " + getVersionCode())
                .toString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(themeId);
        dest.writeStringList(previews);
    }

    /**
     * Puts ';' only between items: ["a", "b"] gives "a;b", a single item is stored alone, and an
     * empty list stores "".
     */
    public static ContentValues toContentValues(final ThemeItem item) {
        final ContentValues contentValues = ArtistItem.toContentValues(item);
        contentValues.put("_theme_id", item.getThemeId());
        final StringBuilder builder = new StringBuilder();
        final int count = item.getPreviewCount();
        List<String> previews = item.getPreviews();
        for (int i = 0; i < count; i++) {
            builder.append(previews.get(i));
            if (i != count - 1) {
                builder.append(';');
            }
        }
        contentValues.put("_previews_path", builder.toString());
        return contentValues;
    }

    public static ThemeItem fromCursor(Cursor cursor) {
        final ThemeItem theme = new ThemeItem();
        ArtistItem.fromCursor(cursor, theme);
        theme.setThemeId(cursor.getString(cursor
                .getColumnIndexOrThrow("_theme_id")));
        // The column must not be null, since trim is called on it. An empty string splits into one
        // empty element, so a theme saved with no previews reads back with a count of 1.
        final String[] previews = cursor.getString(
                cursor.getColumnIndexOrThrow("_previews_path")).trim()
                .split(";");
        List<String> previewPaths = new ArrayList<String>();
        for (int i = 0; i < previews.length; i++) {
            previewPaths.add(previews[i]);
        }
        theme.setPreviews(previewPaths);
        return theme;
    }

    /**
     * Every key must be present with a usable type, because any JSONException is logged and the
     * whole result becomes null rather than a partly filled theme. score and price are read as
     * strings and parsed as floats, and preview is split on ';' without trimming. id, tag and the
     * flags keep their defaults.
     */
    public static ThemeItem fromJson(final JSONObject json) {
        final ThemeItem theme = new ThemeItem();

        try {
            theme.setRemoteId(json.getLong("tid"));
            theme.setThemeId(json.getString("tname"));
            theme.setTitle(json.getString("title"));
            theme.setDescription(json.getString("description"));
            theme.setAuthorId(json.getString("author"));
            theme.setAuthorName(json.getString("author_name"));
            theme.setSize(json.getLong("size"));
            theme.setDownloadCount(json.getLong("download"));
            theme.setScore(Float.parseFloat(json.getString("score")));
            theme.setPrice(Float.parseFloat(json.getString("price")));
            theme.setUpdateTime(json.getLong("update_time"));
            theme.setGeneration(json.getInt("generation"));
            theme.setVersionCode(json.getString("version"));
            theme.setThumbnailPath(json.getString("thumbnail"));
            final String[] previews = json.getString("preview").split(";");
            final List<String> urls = new ArrayList<String>(previews.length);
            for (String string : previews) {
                urls.add(string);
            }
            theme.setPreviews(urls);
            theme.setVideo(json.getString("video"));
            theme.setFilePath(json.getString("file"));
        } catch (JSONException e) {
            Logger.logError(logTag2, "Parse json object error: " + e.getLocalizedMessage());
            return null;
        }

        return theme;
    }
}
