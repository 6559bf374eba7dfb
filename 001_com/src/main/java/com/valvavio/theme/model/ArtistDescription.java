/*
 * Holds an artist's profile as plain mutable fields, plus two lists that reject repeats: language
 * entries and tags. LanguageEntry is a five-field record that round-trips through a single
 * ampersand-separated string, which toString writes and the static parse reads back. Apart from
 * parse, nothing here checks input, and setters store values as given.
 */
package com.valvavio.theme.model;

import com.valvavio.theme.util.Logger;

import java.util.ArrayList;
import java.util.List;

public class ArtistDescription {
    /**
     * Shared by the nested LanguageEntry, whose static parse logs its errors under this tag.
     */
    private static final Logger.LogTag TAG = new Logger.LogTag("ArtistDescription");

    private String name;
    private String bio;
    private String website;
    private String email;
    private String location;
    private String photoUrl;
    private String photoPath;
    private long updateTime;
    private int count;
    /**
     * Both lists start empty, never null, so the add methods can call contains without a null
     * check.
     */
    private List<LanguageEntry> languages = new ArrayList<>();
    private List<String> tags = new ArrayList<>();

    private String extra;
    private boolean isDefault;



    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getBio() {
        return bio;
    }

    public void setBio(String bio) {
        this.bio = bio;
    }

    public String getWebsite() {
        return website;
    }

    public void setWebsite(String website) {
        this.website = website;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    /**
     * Null entries are ignored. contains relies on equals, which LanguageEntry does not override,
     * so only the very same instance is rejected; two separate entries with identical fields are
     * both kept.
     */
    public void addLanguage(LanguageEntry languageEntry) {
        if (languageEntry != null && !languages.contains(languageEntry))
            languages.add(languageEntry);
    }

    /**
     * Unlike addLanguage there is no null check: a null tag is added once, since ArrayList accepts
     * and finds null.
     */
    public void addTag(String tag) {
        if (!tags.contains(tag))
            tags.add(tag);
    }

    /**
     * Returns the live list, so entries added through it skip the duplicate check in addLanguage.
     */
    public List<LanguageEntry> getLanguages() {
        return languages;
    }

    public void setPhotoPath(String photo) {
        this.photoPath = photo;
    }

    public String getPhotoPath() {
        return photoPath;
    }

    /**
     * Nothing in this class assigns updateTime, so a new instance reports 0.
     */
    public long getUpdateTime() {
        return updateTime;
    }

    public void setPhotoUrl(String photoUrl) {
        this.photoUrl = photoUrl;
    }

    public String getPhotoUrl() {
        return photoUrl;
    }


    public void setExtra(String extra) {
        this.extra = extra;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public int getCount() {
        return count;
    }

    public String getExtra() {
        return extra;
    }

    public boolean isDefault() {
        return isDefault;
    }

    public static class LanguageEntry {
        /**
         * Fields start as a single space, the same placeholder toString writes for null or empty
         * values, so an untouched entry serializes as five space cells.
         */
        String languageCode = " ";
        String languageName = " ";
        String translation = " ";
        String displayName = " ";
        String fallback = " ";

        public String getLanguageCode() {
            return languageCode;
        }

        public void setLanguageCode(String languageCode) {
            this.languageCode = languageCode;
        }

        public void setLanguageName(String languageName) {
            this.languageName = languageName;
        }

        public String getDisplayName() {
            return displayName;
        }

        public void setDisplayName(String displayName) {
            this.displayName = displayName;
        }

        public void setTranslation(String translation) {
            this.translation = translation;
        }

        public String getTranslation() {
            return translation;
        }

        public void setFallback(String fallback) {
            this.fallback = fallback;
        }

        public String getFallback() {
            return fallback;
        }

        /**
         * Parses an ampersand-separated record as toString writes it: code, name, translation,
         * displayName, fallback. Returns null for null or empty input, and also (after logging)
         * when fewer than five cells are present.
         */
        public static LanguageEntry parse(String s) {
            LanguageEntry entry = null;
            if (s == null || s.equals(""))
                return null;
            // split drops trailing empty strings, so the ampersand that toString puts after the
            // last field does not create a sixth cell; empty cells in the middle are kept.
            String[] cells = s.split("&");
            // For example "en&English" yields two cells and is rejected; when there are more than
            // five cells, only the first five are read.
            if (cells.length < 5) {
                Logger.logError(TAG, "Parse Language Error: " + s);
                return entry;
            }
            entry = new LanguageEntry();
            entry.setLanguageCode(cells[0]);
            entry.setLanguageName(cells[1]);
            entry.setTranslation(cells[2]);
            entry.setDisplayName(cells[3]);
            entry.setFallback(cells[4]);
            return entry;
        }

        @Override
        public String toString() {
            StringBuilder sb = new StringBuilder();
            // An empty value is written as a space so every cell is non-empty; otherwise an empty
            // fallback would leave a trailing empty cell that split discards, and parse would see
            // only four cells.
            if (this.languageCode == null || "".equals(this.languageCode))
                sb.append(' ').append("&");
            else
                sb.append(this.languageCode).append("&");

            if (this.languageName == null || "".equals(this.languageName))
                sb.append(' ').append("&");
            else
                sb.append(this.languageName).append("&");

            if (this.translation == null || "".equals(this.translation))
                sb.append(' ').append("&");
            else
                sb.append(this.translation).append("&");

            if (this.displayName == null || "".equals(this.displayName))
                sb.append(' ').append("&");
            else
                sb.append(this.displayName).append("&");

            if (this.fallback == null || "".equals(this.fallback))
                sb.append(' ').append("&");
            else
                sb.append(this.fallback).append("&");

            // Example: code "en", name null, translation "Hi", displayName "English", fallback ""
            // gives "en& &Hi&English& &", which parse splits into five cells with spaces in place
            // of the missing values.
            return sb.toString();
        }
    }
}
