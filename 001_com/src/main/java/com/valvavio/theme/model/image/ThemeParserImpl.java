/*
 * Turns theme and wallpaper package files into ThemeItem and WallpaperItem objects. A theme is a
 * zip that must hold description.xml plus thumbnail and preview entries. Its description.xml is
 * pull-parsed by readDescription into an ArtistDescription, which then wraps into the item. The
 * caller adds the file path, size and system flag from the File or ZipFile. A wallpaper is either
 * a plain image, which gets a synthetic item without any parsing, or a zip whose name ends in
 * "lww", which goes through the same description parser. The zip-loading methods close the ZipFile
 * they are given.
 */
package com.valvavio.theme.model.image;

import android.content.Context;

import com.valvavio.theme.model.ArtistDescription;
import com.valvavio.theme.model.ImageLoader2;
import com.valvavio.theme.model.ItemParser;
import com.valvavio.theme.model.ThemeItem;
import com.valvavio.theme.model.WallpaperItem;
import com.valvavio.theme.util.BitmapUtils;
import com.valvavio.theme.util.Logger;
import com.valvavio.theme.util.ThemeResourceUtil;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class ThemeParserImpl implements ItemParser {
    private static final Logger.LogTag log = new Logger.LogTag("ThemeParseImpl");

    /**
     * Context from the first getInstance call; it is used only to load theme previews.
     */
    private Context context;
    private ThemeParserImpl(Context context) {
        this.context = context;
    }

    private static ThemeParserImpl instance = null;
    /**
     * Lazily creates the shared instance; later calls return it and ignore their argument, so the
     * first caller's context is the one kept.
     */
    public static ThemeParserImpl getInstance(final Context context) {
        if (instance == null) {
            instance = new ThemeParserImpl(context);
        }
        return instance;
    }

    /**
     * A package qualifies only if description.xml exists and the thumbnail and preview entry names
     * both resolve; the first missing one is logged and rejects the package.
     */
    private boolean hasRequiredEntries(ZipFile zipPkg) {
        ZipEntry entry;

        entry = zipPkg.getEntry("description.xml");
        if (entry == null) {
            Logger.logDebug(log, "ThemePackage no description : " + zipPkg.getName());
            return false;
        }

        if (LocalImageLoader.getZipEntryName(zipPkg, ImageLoader2.ImageType.THUMBNAIL, false) == null) {
            Logger.logDebug(log, "ThemePackage no thumbnail : " + zipPkg.getName());
            return false;
        }

        if (LocalImageLoader.getZipEntryName(zipPkg, ImageLoader2.ImageType.PREVIEW, false) == null) {
            Logger.logDebug(log, "ThemePackage no preview : " + zipPkg.getName());
            return false;
        }

        return true;
    }

    /**
     * Returns null when the entry check fails, when description.xml doesn't parse, or on an IO
     * error. The early return comes before the try, so only the later paths close the zip here.
     */
    public ThemeItem loadThemeFromZip(ZipFile zipFile) {
        if (!hasRequiredEntries(zipFile)) {
            Logger.logDebug(log, "Not support theme package: " + zipFile.getName());
            return null;
        }
        ThemeItem themeItem = null;
        try {
            ZipEntry descriptionEntry = zipFile.getEntry("description.xml");
            themeItem = readThemeItem(zipFile.getInputStream(descriptionEntry));
            if (themeItem != null) {
                themeItem.setFilePath(zipFile.getName());

                // Only the name's suffix is checked, e.g. "/themes/Default.lwt" and
                // "/themes/MyDefault.lwt" both give true and "/themes/Default.zip" gives false.
                boolean isDefault = zipFile.getName().endsWith("Default.lwt");
                themeItem.setDefault(isDefault);

                // Reached only for a parsed item, after its path and default flag have been set.
                ThemeResourceUtil.loadThemePreviews(this.context, themeItem);
            }
        } catch (IOException e) {
            Logger.logError(log, "parseThemeItem IO error: " + e.getLocalizedMessage());
        } finally {
            if (zipFile != null) {
                try {
                    zipFile.close();
                } catch (IOException e) {
                }
            }
        }
        return themeItem;
    }

    @Override
    public ThemeItem parseTheme(File theme) {
        ZipFile zipFile = null;
        try {
            zipFile = new ZipFile(theme);
            ThemeItem themeItem = loadThemeFromZip(zipFile);
            if (themeItem != null) {
                themeItem.setSize(theme.length());
                // A file this process can't write is marked as a system theme.
                themeItem.setSystem(!theme.canWrite());
            }
            return themeItem;
        } catch (IOException e) {
            Logger.logError(log, "parseThemeItem Theme Error: " + e.getLocalizedMessage() + "  " + theme.getAbsolutePath() + " " + theme.exists());
        } finally {
            // Also covers the case where the entry check returned null before loadThemeFromZip
            // reached its own finally block.
            if (zipFile != null) {
                try {
                    zipFile.close();
                } catch (IOException e) {
                    Logger.logError(log, "Close ZipFile: Error" + zipFile);
                }
            }
        }
        return null;
    }

    /**
     * Wraps the parsed description in a ThemeItem. Passing a null encoding lets the pull parser
     * detect it from the stream. The stream is closed here whether parsing succeeds or fails.
     */
    private ThemeItem readThemeItem(InputStream inputStream) {
        ThemeItem themeItem = null;
        try {
            XmlPullParser parser = XmlPullParserFactory.newInstance().newPullParser();
            parser.setInput(inputStream, null);

            ArtistDescription description = readDescription(parser);
            if (description != null) {
                themeItem = new ThemeItem(description);
            }
        } catch (XmlPullParserException e) {
            Logger.logError(log, "parseThemeItem parse error: " + e.getLocalizedMessage());
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    Logger.logDebug(log, "Desc input close error");
                }
            }
        }
        return themeItem;
    }

    /**
     * Unlike loadThemeFromZip, there is no required-entry check here. If description.xml is
     * absent, null is returned.
     */
    public WallpaperItem loadWallpaperFromZip(ZipFile zipFile){
        WallpaperItem wallpaperItem = null;
        try {
            ZipEntry descriptionEntry = zipFile.getEntry("description.xml");
            if (descriptionEntry == null) {
                return null;
            }
            // readWallpaperItem closes the entry stream. The finally block closes the zip on every
            // path, including the early return for a missing description.
            wallpaperItem = readWallpaperItem(zipFile.getInputStream(descriptionEntry));
            if (wallpaperItem != null) {
                wallpaperItem.setFilePath(zipFile.getName());
            }
        }catch (IOException e){
            Logger.logError(log, "parseThemeItem IO error: " + e.getLocalizedMessage());
        }finally {
            if (zipFile != null) {
                try {
                    zipFile.close();
                } catch (IOException e) {
                }
            }
        }
        return wallpaperItem;
    }

    /**
     * A parse failure (readDescription returns null) yields no item, as in readThemeItem.
     */
    private WallpaperItem readWallpaperItem(InputStream inputStream) {
        WallpaperItem wallpaperItem = null;
        try {
            XmlPullParser parser = XmlPullParserFactory.newInstance().newPullParser();
            parser.setInput(inputStream, null);

            ArtistDescription description = readDescription(parser);
            if (description != null) {
                // Same parse path as readThemeItem; only the wrapping type differs.
                wallpaperItem = new WallpaperItem(description);
            }
        } catch (XmlPullParserException e) {
            Logger.logError(log, "parseThemeItem parse error: " + e.getLocalizedMessage());
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                }
            }
        }
        return wallpaperItem;
    }

    /**
     * Returns null on XML or IO errors, never a partial description. A non-numeric Engine value
     * also yields null.
     */
    private ArtistDescription readDescription(XmlPullParser parser) {
        // Filled in as matching tags are met, and tags that never appear leave their fields unset.
        // nextText() reads to the element's end tag, so the loop's next() resumes after that
        // element.
        ArtistDescription description = new ArtistDescription();
        try {
            int event = parser.getEventType();
            while (event != XmlPullParser.END_DOCUMENT) {
                switch (event) {
                    case XmlPullParser.START_DOCUMENT:
                        break;
                    case XmlPullParser.START_TAG:
                        // Tag names map to setters exactly as written, e.g. VersionCode to setName
                        // and Title to setLocation. Changing a tag or a setter means changing its
                        // pair here.
                        String tagName = parser.getName();
                        if ("ID".equals(tagName)) {
                            description.setPhotoUrl(parser.nextText());
                        }else if ("VersionCode".equals(tagName)){
                            description.setName(parser.nextText());
                        }else if ("AuthorID".equals(tagName)){
                            description.setWebsite(parser.nextText());
                        }else if ("Title".equals(tagName)){
                            description.setLocation(parser.nextText());
                        }else if ("AuthorName".equals(tagName)){
                            description.setEmail(parser.nextText());
                        }else if ("VersionName".equals(tagName)){
                            description.setBio(parser.nextText());
                        }else if ("Tag".equals(tagName)){
                            description.setPhotoPath(parser.nextText());
                        }else if ("Desc".equals(tagName)) {
                            description.setExtra(parser.nextText());
                        } else if("Engine".equals(tagName)){
                            // Surrounding whitespace is trimmed, so " 3 " gives 3. "abc" throws
                            // NumberFormatException, which discards the whole description.
                            description.setCount(Integer.parseInt(parser.nextText().trim()));
                        }else if ("ApplyPackages".equals(tagName)){
                            // "a;b" adds tags "a" and "b", and "a;;b" also adds an empty tag. A
                            // trailing ";" adds nothing because String.split drops trailing empty
                            // strings.
                            for(String applyPackage:parser.nextText().split(";")){
                                description.addTag(applyPackage);
                            }
                        }else if ("Language".equals(tagName)) {
                            // Hands over the current START_TAG event. readLanguage may return
                            // null, for example on an error, and that value is passed to
                            // addLanguage unchanged.
                            description.addLanguage(readLanguage(parser, event));
                        } else if ("ID".equals(tagName)) {
                            description.setPhotoUrl(parser.nextText());
                        }
                        break;
                    case XmlPullParser.END_TAG:
                        break;
                    default:
                        break;
                }
                // When readLanguage has returned on </Language>, this call steps past that end
                // tag.
                event = parser.next();
            }
        } catch (XmlPullParserException e) {
            Logger.logError(log, "parseDescription parse error: " + e.getLocalizedMessage());
            e.printStackTrace();
            // Nulled so callers get no item at all, never one with only some fields filled.
            description = null;
        } catch (IOException e) {
            Logger.logError(log, "parseDescription IO error: " + e.getLocalizedMessage());
            description = null;
        } catch (NumberFormatException e) {
            Logger.logError(log, "parseDescription number error: " + e.getLocalizedMessage());
            description = null;
        }
        return description;
    }

    /**
     * Starts on the <Language> start tag. The first pass finds no matching name there and moves
     * on, then fills the entry from child tags. The event parameter is a local copy, so the
     * caller's event variable is not changed.
     */
    private ArtistDescription.LanguageEntry readLanguage(XmlPullParser parser, int event) {
        ArtistDescription.LanguageEntry entry = new ArtistDescription.LanguageEntry();
        try {
            while (event != XmlPullParser.END_DOCUMENT) {
                switch (event) {
                    case XmlPullParser.START_DOCUMENT:
                        break;
                    case XmlPullParser.START_TAG:
                        String name = parser.getName();
                        if ("LanguageCode".equals(name)) {
                            entry.setLanguageCode(parser.nextText());
                        } else if ("VersionName".equals(name)) {
                            entry.setLanguageName(parser.nextText());
                        } else if ("AuthorName".equals(name)) {
                            entry.setTranslation(parser.nextText());
                        } else if ("Title".equals(name)) {
                            entry.setDisplayName(parser.nextText());
                        } else if ("Desc".equals(name)) {
                            entry.setFallback(parser.nextText());
                        }
                        break;
                    case XmlPullParser.END_TAG:
                        // Returns while the parser still sits on </Language>.
                        if ("Language".equals(parser.getName())) {
                            return entry;
                        } else if ("Languages".equals(parser.getName())) {
                            // Moves the parser one event past </Languages> before returning null.
                            event = parser.next();
                            return null;
                        }
                        break;
                    default:
                        break;
                }
                event = parser.next();
            }
        } catch (XmlPullParserException e) {
            Logger.logError(log, "ParseCountry Parse error: " + e.getLocalizedMessage());
        } catch (IOException e) {
            Logger.logError(log, "ParseCountry IO error: " + e.getLocalizedMessage());
        }

        return null;
    }

    @Override
    public WallpaperItem parseWallpaper(File wallpaperFile) {
        if (BitmapUtils.isImageFile(wallpaperFile)) {
            return createDefaultWallpaper(wallpaperFile);
        }
        return loadLwwWallpaper(wallpaperFile);
    }

    private WallpaperItem loadLwwWallpaper(File wallpaperFile) {
        // Only the name's suffix is checked, so "sky.lww" and "skylww" both pass. Any other name
        // returns null without opening a zip.
        if(wallpaperFile.getName().endsWith("lww")){
            ZipFile zipFile = null;
            try {
                zipFile = new ZipFile(wallpaperFile);
                WallpaperItem wallpaperItem = loadWallpaperFromZip(zipFile);
                if (wallpaperItem != null) {
                    wallpaperItem.setSize(wallpaperFile.length());
                    // A file this process can't write is marked as a system wallpaper, as with
                    // themes.
                    wallpaperItem.setSystem(!wallpaperFile.canWrite());
                }
                return wallpaperItem;
            } catch (IOException e) {
                Logger.logError(log, "LoadInitData wallpaper Error: " + e.getLocalizedMessage());
            } finally {
                if (zipFile != null) {
                    try {
                        zipFile.close();
                    } catch (IOException e) {
                        Logger.logError(log, "Close ZipFile: Error" + zipFile);
                    }
                }
            }
        }

        return null;
    }

    /**
     * Builds the item from the File alone, with fixed author, version and id values, and reads no
     * description.
     */
    private WallpaperItem createDefaultWallpaper(File wallpaperFile) {
        WallpaperItem wallpaperItem = new WallpaperItem();
        wallpaperItem.setFilePath(wallpaperFile.getAbsolutePath());
        // The image itself serves as its thumbnail.
        wallpaperItem.setThumbnailPath(wallpaperItem.getFilePath());
        wallpaperItem.setTitle(wallpaperFile.getName());
        wallpaperItem.setDefault(false);
        // The update time is the moment of parsing, so each scan of the same file yields a new
        // value.
        wallpaperItem.setUpdateTime(System.currentTimeMillis());
        wallpaperItem.setApplied(false);
        wallpaperItem.setSystem(!wallpaperFile.canWrite());
        wallpaperItem.setAuthorId("acme");
        wallpaperItem.setAuthorName("ACME");
        wallpaperItem.setSize(wallpaperFile.length());
        wallpaperItem.setVersionCode("1.0");
        wallpaperItem.setVersionName("1.0");
        wallpaperItem.setWallpaperId("0");
        return wallpaperItem;
    }
}
