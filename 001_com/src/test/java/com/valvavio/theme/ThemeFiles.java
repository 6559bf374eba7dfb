/*
 * Builds theme packages and view helpers for the Robolectric tests. The three-argument lwt writes
 * a description.xml with one English language entry and hands it to the two-argument lwt. That
 * overload zips the XML together with the same PNG bytes, used as thumbnail, preview and
 * wallpaper, and an empty JSON config. await runs the main looper until a condition holds or about
 * 200 rounds pass, and find searches a view tree for visible text.
 */
package com.valvavio.theme;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/** Makes theme packages (.lwt) as the store reads them, for the tests. */
public final class ThemeFiles {

    /** A small PNG, for thumbnail, preview and wallpaper entries. */
    public static byte[] png() throws IOException {
        // 8 by 8 pixels keeps every image entry small; the pixels are left as created, since any
        // valid PNG serves.
        java.awt.image.BufferedImage image = new java.awt.image.BufferedImage(8, 8, java.awt.image.BufferedImage.TYPE_INT_RGB);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        javax.imageio.ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    /** A complete theme package with id, title and an English display name. */
    public static File lwt(File file, String id, String title) throws IOException {
        // Creates any missing parent folders so that the FileOutputStream in the other overload
        // can open the file; the two-argument overload does not do this, so its callers need an
        // existing folder.
        file.getParentFile().mkdirs();
        // id and title are inserted without XML escaping, so they must not contain characters such
        // as & or <. The theme's Title is the bare title and the en entry's Title adds " EN":
        // lwt(f, "ocean", "Ocean") gives "Ocean" and "Ocean EN", which lets tests tell the two
        // apart.
        String xml = "<?xml version=\"1.0\" encoding=\"utf-8\"?><Theme><ID>" + id + "</ID>"
                + "<VersionCode>2</VersionCode><AuthorID>a1</AuthorID><Title>" + title + "</Title>"
                + "<AuthorName>Ann</AuthorName><VersionName>2.0</VersionName><Desc>d</Desc>"
                + "<Languages><Language><LanguageCode>en</LanguageCode><VersionName>2.0</VersionName>"
                + "<AuthorName>Ann</AuthorName><Title>" + title + " EN</Title><Desc>English</Desc>"
                + "</Language></Languages></Theme>";
        return lwt(file, xml);
    }

    /** A theme package with that description.xml. */
    public static File lwt(File file, String xml) throws IOException {
        // Encoded once and written into all three image entries.
        byte[] png = png();
        // Closing the zip through try-with-resources writes its central directory; without that
        // the file would not read back as a zip.
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(file))) {
            // UTF-8 matches the encoding named in the XML declaration of the three-argument
            // overload.
            put(zip, "description.xml", xml.getBytes("UTF-8"));
            put(zip, "com.valvavio.launcher/thumbnail/thumbnail.png", png);
            put(zip, "com.valvavio.launcher/preview/preview_1.png", png);
            put(zip, "com.valvavio.launcher/wallpaper/wallpaper.png", png);
            put(zip, "com.valvavio.launcher/config.json", "{}".getBytes("UTF-8"));
        }
        return file;
    }

    private static void put(ZipOutputStream zip, String name, byte[] data) throws IOException {
        zip.putNextEntry(new ZipEntry(name));
        zip.write(data);
        zip.closeEntry();
    }

    /** Runs the main looper until the condition holds (answers come from other threads). */
    public static void await(java.util.function.BooleanSupplier condition) throws InterruptedException {
        // Up to 200 rounds, each adding 50 ms of real sleep, so the wait lasts about 10 seconds of
        // wall time before it fails.
        for (int i = 0; i < 200; i++) {
            // idleFor moves the main looper's clock forward 50 ms and runs the tasks that are due,
            // so answers posted to the main thread are delivered before the condition is checked.
            org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
            if (condition.getAsBoolean()) return;
            Thread.sleep(50);
        }
        throw new AssertionError("timed out");
    }

    /** The shown view under root whose text is that text, or null. */
    public static android.widget.TextView find(android.view.View root, String text) {
        // isShown needs the view and all its ancestors to be visible, so hidden views with the
        // same text are skipped; contentEquals compares against any CharSequence, including styled
        // text.
        if (root instanceof android.widget.TextView && root.isShown()
                && text.contentEquals(((android.widget.TextView) root).getText())) {
            return (android.widget.TextView) root;
        }
        // Children are searched in index order and the first hit is returned, so the result is the
        // first visible match in a depth-first, pre-order walk.
        if (root instanceof android.view.ViewGroup) {
            android.view.ViewGroup g = (android.view.ViewGroup) root;
            for (int i = 0; i < g.getChildCount(); i++) {
                android.widget.TextView v = find(g.getChildAt(i), text);
                if (v != null) return v;
            }
        }
        return null;
    }
}
