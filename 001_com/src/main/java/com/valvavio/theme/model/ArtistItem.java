/*
 * Base model for downloadable themes and wallpapers that moves one set of fields between four
 * forms: an ArtistDescription, an Android Parcel, database ContentValues and Cursor rows, and
 * plain getters and setters. ThemeItem and WallpaperItem each add an id field, write it after the
 * base fields in writeToParcel and their Parcel constructor, and extend toContentValues and
 * fromCursor by calling the static base versions first. Per-language entries live in a list that
 * is flattened to a ';'-joined string for both the Parcel and the database, then parsed back
 * through setCountries. The localized getters pick the entry matching the device locale and fall
 * back to the plain field.
 */
package com.valvavio.theme.model;

import android.content.ContentValues;
import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;

import com.valvavio.theme.model.ArtistDescription.LanguageEntry;
import com.valvavio.theme.util.Logger;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public abstract class ArtistItem implements Parcelable {
    private final static Logger.LogTag logTag = new Logger.LogTag("ArtistItem");

    /**
     * -1 marks an item that has no row id yet; setId and fromCursor replace it.
     */
    protected long id = -1;
    protected String authorId;
    protected String authorName;
    protected long size;
    protected long updateTime;
    protected String filePath;
    protected String thumbnailPath;
    protected String title;
    protected String versionName;
    protected String versionCode;
    protected String tag;
    protected String description;
    protected long remoteId;
    protected long downloadCount;
    protected float score;
    protected float price;
    protected int generation;
    protected String video;

    protected boolean applied;
    protected boolean isDefault;
    protected boolean online;
    protected boolean system;

    /**
     * Order matters because findLocalizedInfo returns the first match. setCountries skips
     * duplicates by equals, while setLocalizedInfos copies whatever it is given.
     */
    protected List<LanguageEntry> localizedInfos = new ArrayList();

    /**
     * Only the ArtistDescription constructor sets this, and neither writeToParcel nor
     * toContentValues stores it, so items rebuilt from a Parcel or a Cursor have it null.
     */
    protected ArtistDescription info;

    protected String displayName;

    public ArtistItem() {
    }

    /**
     * Copies the description's values into fields through the setters and stamps updateTime with
     * the current clock. Every item built this way starts as not applied and not system, whatever
     * the description holds. The tag goes through addTag, which on a fresh item simply sets it.
     */
    public ArtistItem(ArtistDescription info) {
        this.info = info;
        setTitle(info.getLocation());
        setAuthorId(info.getWebsite());
        setAuthorName(info.getEmail());
        setVersionCode(info.getName());
        setVersionName(info.getBio());
        setUpdateTime(System.currentTimeMillis());
        addTag(info.getPhotoPath());
        setLocalizedInfos(info.getLanguages());
        setDescription(info.getExtra());

        setDefault(info.isDefault());

        setApplied(false);
        setSystem(false);
    }

    /**
     * Puts a ';' after every non-null entry, so two entries give "A;B;" and an empty list gives
     * "". The trailing separator does no harm to setCountries because String.split drops trailing
     * empty strings.
     */
    public String getCountries() {
        StringBuilder builder = new StringBuilder();
        for (LanguageEntry info : localizedInfos) {
            if (info != null)
                builder.append(info.toString()).append(";");
        }
        return builder.toString();
    }

    private void addLocalizedInfo(LanguageEntry info) {
        if (info != null) {
            if (!localizedInfos.contains(info))
                localizedInfos.add(info);
        }
    }

    /**
     * Null or empty input returns early and leaves the current list as it was instead of clearing
     * it. Otherwise the list is cleared and each slice goes to LanguageEntry.parse; null results
     * and entries already present are skipped.
     */
    public void setCountries(String countries) {
        if (countries == null || countries.equals(""))
            return;
        String[] slices
                = countries.split(";");
        localizedInfos.clear();
        for (String slice : slices) {
            LanguageEntry info = LanguageEntry.parse(slice);
            if (info != null) {
                addLocalizedInfo(info);
            }
        }
    }

    /**
     * Replaces the contents with the given entries in their given order and keeps this list
     * object. infos must not be null, because ArrayList.addAll throws on a null collection.
     */
    public void setLocalizedInfos(List<LanguageEntry> infos) {
        localizedInfos.clear();
        localizedInfos.addAll(infos);
    }

    public long getId() {
        return id;
    }

    public String getAuthorId() {
        return authorId;
    }

    public boolean isDefault() {
        return isDefault;
    }

    public void setDefault(boolean b) {
        this.isDefault = b;
    }

    public String getAuthorName() {
        return authorName;
    }

    public long getSize() {
        return size;
    }

    public long getUpdateTime() {
        return updateTime;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getTitle() {
        return title;
    }

    public void setVersionName(String versionName) {
        this.versionName = versionName;
    }

    public String getVersionName() {
        return versionName;
    }

    public void setVersionCode(String versionCode) {
        this.versionCode = versionCode;
    }

    public String getVersionCode() {
        return versionCode;
    }

    public void setApplied(boolean isApplied) {
        this.applied = isApplied;
    }

    public boolean isApplied() {
        return applied;
    }

    /**
     * Accumulates tags as a ';'-separated string: with tag "a", addTag("b") yields "a;b".
     * fromCursor also goes through here, so loading into an item that already has a tag appends to
     * it.
     */
    public void addTag(String tag) {
        if (this.tag == null || "".equals(this.tag)) {
            this.tag = tag;
        } else {
            this.tag = this.tag + ";" + tag;
        }
    }

    public void setSystem(boolean isSystem) {
        this.system = isSystem;
    }

    public boolean isSystem() {
        return system;
    }

    public String getTag() {
        return tag;
    }

    public boolean isOnline() {
        return online;
    }

    public void setOnline(boolean isOnline) {
        this.online = isOnline;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setRemoteId(long remoteId) {
        this.remoteId = remoteId;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getDescription() {
        return description;
    }

    public void setDownloadCount(long downloadCount) {
        this.downloadCount = downloadCount;
    }

    public void setScore(float score) {
        this.score = score;
    }

    public float getScore() {
        return score;
    }

    public void setPrice(float price) {
        this.price = price;
    }

    public float getPrice() {
        return price;
    }

    public void setGeneration(int generation) {
        this.generation = generation;
    }

    public int getGeneration() {
        return generation;
    }

    public void setVideo(String video) {
        this.video = video;
    }

    public String getVideo() {
        return video;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(id);
        dest.writeString(authorId);
        dest.writeString(authorName);
        dest.writeLong(size);
        dest.writeLong(updateTime);
        dest.writeString(filePath);
        dest.writeString(thumbnailPath);
        dest.writeString(title);
        dest.writeString(tag);
        dest.writeString(versionCode);
        dest.writeString(versionName);
        dest.writeBooleanArray(new boolean[]{applied, isDefault, online, system});
        dest.writeLong(remoteId);
        dest.writeString(description);
        dest.writeLong(downloadCount);
        dest.writeFloat(score);
        dest.writeFloat(price);
        dest.writeInt(generation);
        dest.writeString(video);
        dest.writeString(getCountries());
    }

    /**
     * Reads in exactly the order writeToParcel wrote. The flag array is allocated with four slots
     * to match the written length and is unpacked by position: applied, isDefault, online, system.
     */
    protected ArtistItem(Parcel in) {
        id = in.readLong();
        authorId = in.readString();
        authorName = in.readString();
        size = in.readLong();
        updateTime = in.readLong();
        filePath = in.readString();
        thumbnailPath = in.readString();
        title = in.readString();
        tag = in.readString();
        versionCode = in.readString();
        versionName = in.readString();
        boolean[] flags = new boolean[4];
        in.readBooleanArray(flags);
        applied = flags[0];
        isDefault = flags[1];
        online = flags[2];
        system = flags[3];
        remoteId = in.readLong();
        description = in.readString();
        downloadCount = in.readLong();
        score = in.readFloat();
        price = in.readFloat();
        generation = in.readInt();
        video = in.readString();
        String countries = in.readString();
        setCountries(countries);
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setAuthorId(String authorId) {
        this.authorId = authorId;
    }

    public void setAuthorName(String author) {
        this.authorName = author;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public void setUpdateTime(long updateTime) {
        this.updateTime = updateTime;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public String getThumbnailPath() {
        return thumbnailPath;
    }

    public void setThumbnailPath(String thumbnailPath) {
        this.thumbnailPath = thumbnailPath;
    }

    /**
     * Builds a tag such as "en-US" from the default locale, lowercases both sides, and returns the
     * first entry whose language code is a prefix of it. An entry "en" matches "en-us", an entry
     * "en-GB" does not, and an "en" listed before "en-US" wins. Returns null when no entry
     * matches.
     */
    private LanguageEntry findLocalizedInfo() {
        Locale current = Locale.getDefault();
        String lang = current.getLanguage() + "-" + current.getCountry();
        for (LanguageEntry entry : localizedInfos) {
            if (entry == null)
                continue;
            if (lang.toLowerCase().startsWith(entry.getLanguageCode().toLowerCase())) {
                return entry;
            }
        }
        return null;
    }

    /**
     * Uses the matched entry's display name unless it is null or only whitespace, and otherwise
     * the plain title. The author and description getters below follow the same fallback with
     * their own fields.
     */
    public String getLocalizedTitle() {
        LanguageEntry info = findLocalizedInfo();
        String value;
        if (info != null) {
            value = info.getDisplayName();
            if (value == null || value.trim().equals("")) {
                value = getTitle();
            }
        } else {
            value = getTitle();
        }
        return value;
    }

    public String getLocalizedAuthorName() {
        LanguageEntry info = findLocalizedInfo();
        String value;
        if (info != null) {
            value = info.getTranslation();
            if (value == null || value.trim().equals("")) {
                value = getAuthorName();
            }
        } else {
            value = getAuthorName();
        }
        return value;
    }

    public String getLocalizedDescription() {
        LanguageEntry entry = findLocalizedInfo();
        String value;
        if (entry != null) {
            value = entry.getFallback();
            if (value == null || value.trim().equals("")) {
                value = getDescription();
            }
        } else {
            value = getDescription();
        }
        return value;
    }

    @Override
    public String toString() {
        return new StringBuffer().append("ID: ").append(getId()).append(" Title: ")
                .append(getLocalizedTitle()).append(" IsOnline: ")
                .append(isOnline()).append(" Desc: ")
                .append(getLocalizedDescription()).append("  AuthorId: ")
                .append(getAuthorId()).append("  AuthorName: ")
                .append(getAuthorName()).append("  DownloadPath: ")
                .append(getFilePath()).append("  UpdateTime: ")
                .append(getUpdateTime()).append("  ThumbnailPath: ")
                .append(getThumbnailPath()).toString();
    }

    /**
     * Booleans are stored as SQLite integers, which fromCursor turns back with a non-zero test. id
     * is not written here, and fromCursor reads it back from the "_id" column. remoteId,
     * downloadCount and online have no column, so a database round trip resets them.
     */
    public static ContentValues toContentValues(ArtistItem item) {
        ContentValues cv = new ContentValues();
        cv.put("_title", item.getTitle());
        cv.put("_tag", item.getTag());
        cv.put("_author_id", item.getAuthorId());
        cv.put("_author_name", item.getAuthorName());
        cv.put("_file_path", item.getFilePath());
        cv.put("_is_apply", item.isApplied());
        cv.put("_is_default", item.isDefault());
        cv.put("_is_system", item.isSystem());
        cv.put("_size", item.getSize());
        cv.put("_update_time", item.getUpdateTime());
        cv.put("_version_code", item.getVersionCode());
        cv.put("_version_name", item.getVersionName());
        cv.put("_thumbnail_path", item.getThumbnailPath());
        cv.put("_desc", item.getDescription());
        cv.put("_countries", item.getCountries());
        cv.put("_score", item.getScore());
        cv.put("_price", item.getPrice());
        cv.put("_generator", item.getGeneration());
        cv.put("_video", item.getVideo());

        return cv;
    }

    /**
     * The cursor must already sit on a row, and every listed column must exist, because
     * getColumnIndexOrThrow throws IllegalArgumentException for a missing name. The item is filled
     * in place so that a subclass can create its own type and then read its extra columns.
     */
    public static void fromCursor(Cursor cursor, ArtistItem item) {
        item.setId(cursor.getLong(cursor.getColumnIndexOrThrow("_id")));
        item.setTitle(cursor.getString(cursor.getColumnIndexOrThrow("_title")));
        item.addTag(cursor.getString(cursor.getColumnIndexOrThrow("_tag")));
        item.setAuthorId(cursor.getString(cursor.getColumnIndexOrThrow("_author_id")));
        item.setAuthorName(cursor.getString(cursor.getColumnIndexOrThrow("_author_name")));
        item.setFilePath(cursor.getString(cursor.getColumnIndexOrThrow("_file_path")));
        item.setThumbnailPath(cursor.getString(cursor.getColumnIndexOrThrow("_thumbnail_path")));
        item.setApplied(cursor.getInt(cursor.getColumnIndexOrThrow("_is_apply")) == 0 ? false : true);
        item.setDefault(cursor.getInt(cursor.getColumnIndexOrThrow("_is_default")) == 0 ? false : true);
        item.setSystem(cursor.getInt(cursor.getColumnIndexOrThrow("_is_system")) == 0 ? false : true);
        item.setSize(cursor.getLong(cursor.getColumnIndexOrThrow("_size")));
        item.setVersionCode(cursor.getString(cursor.getColumnIndexOrThrow("_version_code")));
        item.setVersionName(cursor.getString(cursor.getColumnIndexOrThrow("_version_name")));
        item.setUpdateTime(cursor.getLong(cursor.getColumnIndexOrThrow("_update_time")));
        item.setDescription(cursor.getString(cursor.getColumnIndexOrThrow("_desc")));
        item.setCountries(cursor.getString(cursor.getColumnIndexOrThrow("_countries")));
        item.setScore(cursor.getFloat(cursor.getColumnIndexOrThrow("_score")));
        item.setPrice(cursor.getFloat(cursor.getColumnIndexOrThrow("_price")));
        item.setGeneration(cursor.getInt(cursor.getColumnIndexOrThrow("_generator")));
        item.setVideo(cursor.getString(cursor.getColumnIndexOrThrow("_video")));
    }

    /**
     * Each path is deleted only when it is set and the file exists. The result of each delete is
     * ignored, so a failed delete is not reported.
     */
    public void deleteFiles() {
        String filePath = getFilePath();
        if (filePath != null) {
            File file = new File(filePath);
            if (file.exists()) {
                file.delete();
            }
        }

        String thumbnailPath = getThumbnailPath();

        if (thumbnailPath != null) {
            File file = new File(thumbnailPath);
            if (file.exists()) {
                file.delete();
            }
        }
    }

    protected static String toHttp(String uri) {
        return uri != null ? uri.replaceFirst("https", "http") : uri;
    }
}
