package com.valvavio.launcher.model;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.valvavio.launcher.model.external.ImageHelper;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * The files of the applied theme's icon pack: <files>/currentTheme/<package>/icons/, where the theme
 * store unpacks the launcher's part of a theme. Per-app icons, masks, backgrounds, covers and
 * icon_transform.config are looked up there by file name; the device's default pack
 * (ImageHelper.defaultIconPackDir) stands behind it.
 */
public class IconLoader {

    private static final String STAMP_KEY = "icon_pack_stamp";
    private static final IconLoader instance = new IconLoader();

    private File packDir;

    public static IconLoader getInstance() {
        return instance;
    }

    private static File themeIconDir(Context context) {
        return new File(context.getFilesDir(), "currentTheme" + File.separator + context.getPackageName()
                + File.separator + "icons");
    }

    /** True when the theme's icons changed since the pack was last loaded. */
    public boolean needsRefresh(Context context) {
        // A missing directory reads as modified at 0, stamp "0"; no stored stamp always counts as
        // changed.
        String stamp = String.valueOf(themeIconDir(context).lastModified());
        return !stamp.equals(ImageHelper.getString(context, STAMP_KEY, null));
    }

    public void loadPack(Context context) {
        File dir = themeIconDir(context);
        // A missing directory means no theme, yet its stamp is stored, so needsRefresh stays false
        // until the directory appears.
        packDir = dir.isDirectory() ? dir : null;
        ImageHelper.putString(context, STAMP_KEY, String.valueOf(dir.lastModified()));
    }

    /** True while an applied theme has an icon pack. */
    public boolean isThemeActive() {
        return packDir != null;
    }

    private static Bitmap decode(File dir, String name) {
        // Without a pack every lookup finds nothing.
        if (dir == null) {
            return null;
        }
        return decode(new File(dir, name));
    }

    private static Bitmap decode(File file) {
        if (!file.isFile()) {
            return null;
        }
        try (InputStream in = new FileInputStream(file)) {
            // decodeStream gives null for a file that is not an image; the stream is closed either
            // way.
            return BitmapFactory.decodeStream(in);
        } catch (IOException e) {
            return null;
        }
    }

    public Bitmap loadBitmap(String name) {
        return decode(packDir, name);
    }

    /** The first of the names in the theme's pack, then, with withDefault, in the default pack. */
    public Bitmap findBitmap(List<String> names, boolean withDefault) {
        Bitmap bitmap = findFirstBitmap(names);
        if (bitmap == null && withDefault) {
            // The default pack is searched only when the theme's pack has none of the names.
            bitmap = findFallbackBitmap(names);
        }
        return bitmap;
    }

    public Bitmap findFirstBitmap(List<String> names) {
        for (String name : names) {
            Bitmap bitmap = decode(packDir, name);
            if (bitmap != null) {
                return bitmap;
            }
        }
        return null;
    }

    public Bitmap findFallbackBitmap(List<String> names) {
        File dir = new File(ImageHelper.defaultIconPackDir);
        for (String name : names) {
            Bitmap bitmap = decode(dir, name);
            if (bitmap != null) {
                return bitmap;
            }
        }
        return null;
    }

    /** name.png, name_1.png, name_2.png ... as long as the pack has them. */
    public List<Bitmap> loadBitmapList(String name) {
        List<Bitmap> bitmaps = new ArrayList<>();
        // Stops at the first gap: with name.png and name_1.png but no name_2.png the list holds 2,
        // even if name_3.png exists. No pack gives an empty list, and an undecodable file adds a
        // null entry.
        for (int i = 0; packDir != null; i++) {
            File file = new File(packDir, i == 0 ? name + ".png" : name + "_" + i + ".png");
            if (!file.isFile()) {
                break;
            }
            bitmaps.add(decode(file));
        }
        return bitmaps;
    }

    /** The first name the pack holds, as given or with ".png"; null when it holds none. */
    public String findIconName(List<String> names) {
        for (String name : names) {
            // Returns the name as given, so getBitmap tries it bare and with ".png".
            if (packDir != null && (new File(packDir, name).isFile() || new File(packDir, name + ".png").isFile())) {
                return name;
            }
        }
        return null;
    }

    /** The pack's icon under a name from findIconName. */
    public Bitmap getBitmap(String name) {
        Bitmap bitmap = decode(packDir, name);
        // The exact name first, then with ".png".
        return bitmap != null ? bitmap : decode(packDir, name + ".png");
    }

    /** A file of the pack, or null when it is absent. */
    public InputStream openAsset(String name) {
        File file = packDir == null ? null : new File(packDir, name);
        try {
            // The caller must close the stream.
            return file != null && file.isFile() ? new FileInputStream(file) : null;
        } catch (IOException e) {
            return null;
        }
    }
}
