/*
 * Produces launcher icon bitmaps by looking up icon-pack images under candidate file names built
 * from package and class names plus aliases. When no pack image is found, it composes the app's
 * own icon with a pack mask, a random background and a cover. init must run first: it stores the
 * context and renderer, loads aliases and the pack, reads IconConfig, and caches the mask,
 * background, cover and theme bitmaps in static fields that the composing methods read. The public
 * getters lock on a shared object and pass their candidate lists to resolveIcon, which picks a
 * pack bitmap, a fallback bitmap or the composed default. composeIcon sizes the art with
 * computeFitScale, which samples alpha edges at 48x48 so the art fills the mask.
 */
package com.valvavio.launcher.model;

import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Camera;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import com.valvavio.launcher.R;
import com.valvavio.launcher.model.external.ImageHelper;
import com.valvavio.launcher.model.external.Logger;
import com.valvavio.launcher.model.render.IconRequest;
import com.valvavio.launcher.model.render.LauncherItem;
import com.valvavio.launcher.model.render.UserCompat;

import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public class IconCustomizer {
    public static final Logger.LogTag logTag = new Logger.LogTag("IconCustomizer");
    private static Context appContext;
    /**
     * First of icon_mask.png or icon_background.png found in the pack, scaled to the renderer
     * size. composeIcon cuts icons to it, and computeAdaptiveScale measures it as the reference
     * shape.
     */
    private static Bitmap maskBitmap;
    /**
     * Set to the background list size at the end of init; randomBackground picks from the list
     * only while the list size still equals this count.
     */
    private static int backgroundCount;
    private static Paint coverPaint;
    /**
     * One buffer shared by every name builder. getScratchBuffer empties it on each call, so each
     * string must be taken with toString before the next call.
     */
    private static StringBuffer scratchBuffer;
    private static int iconWidth;
    private static int iconHeight;
    private static final Object lock = new Object();
    /**
     * Maps an icon file name, class name or package name to alternative names;
     * IconPackLoader.loadAliases fills it, and addAliases reads it.
     */
    private static HashMap<String, String[]> iconAliases = new HashMap<String, String[]>();
    /**
     * Theme mask, background and cover, used instead of the plain set only when
     * IconConfig.composeThemeIcon is true.
     */
    private static Bitmap maskThemeBitmap;
    private static Bitmap backgroundThemeBitmap;
    private static Bitmap coverThemeBitmap;
    private static List<Bitmap> backgroundBitmaps;
    private static Paint drawPaint;
    private static Paint maskPaint;
    private static Bitmap coverBitmap;
    private static IconRenderer renderer;
    /**
     * Cached crop scale and edge coverage of maskBitmap. The static block sets offset 0 and scale
     * 1, which computeAdaptiveScale treats as not yet measured.
     */
    private static float brightnessOffset;
    private static float brightnessScale;
    /**
     * Used as the adaptive scale multiplier only when no mask bitmap exists.
     */
    private static float defaultScale;
    private static IconConfig iconConfig;

    /**
     * Order matters: aliases, then the pack, then IconConfig, which reads from that pack, and only
     * then the bitmaps. The Paint transfer modes must be set before any composeIcon call.
     */
    public static void init(Context appContext,IconRenderer renderer) {
        if(IconCustomizer.appContext != null) {
            Logger.warn(logTag, "setContext called twice! old=" + IconCustomizer.appContext + " new=" + appContext);
        }

        IconCustomizer.appContext = appContext;
        IconCustomizer.renderer = renderer;
        // Width and height both come from one dimension. scaleToIconSize uses this size, while
        // composeIcon uses IconRenderer.getSize.
        IconCustomizer.iconWidth = IconCustomizer.iconHeight = (int)IconCustomizer.appContext.getResources().getDimension(R.dimen.app_icon_size);
        loadIconAliases(appContext);
        if(IconLoader.getInstance().needsRefresh(IconCustomizer.appContext)) {
            refresh();
        }

        // Every load below reads from the pack opened here, so it must precede them.
        IconLoader.getInstance().loadPack(IconCustomizer.appContext);
        // icon_transform.config is read from the pack just loaded.
        IconCustomizer.iconConfig = new IconConfig(IconLoader.getInstance());
        maskBitmap = loadMaskedBitmap(new String[]{"icon_mask.png", "icon_background.png"});
        backgroundBitmaps = loadBackgroundList("icon_background");
        coverBitmap = loadMaskedBitmap(new String[]{"icon_cover.png", "icon_accessory.png"});
        maskThemeBitmap = loadThemeBitmap("icon_mask_theme.png");
        backgroundThemeBitmap = loadThemeBitmap("icon_background_theme.png");
        coverThemeBitmap = loadThemeBitmap("icon_cover_theme.png");
        // DST_IN keeps already drawn pixels only where the mask has alpha. DST_OVER paints the
        // background behind existing pixels instead of over them.
        maskPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
        coverPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OVER));
        backgroundCount = backgroundBitmaps.size();
    }

    public static void setContext(Context context) {
        // Replaces the context stored by init with the application context, so later lookups no
        // longer use the original object.
        appContext = context.getApplicationContext();
    }

    public static void refresh() {
        // Does nothing until init has stored a renderer.
        if(renderer != null) {
            renderer.invalidate();
        }

    }

    public static void loadIconAliases(Context context) {
        // Merges aliases from the default pack directory into the shared map. loadAliasFor below
        // merges those of a single package into the same map.
        IconPackLoader.loadAliases(context, iconAliases, ImageHelper.defaultIconPackDir);
    }

    public static void loadAliasFor(Context context, String packageName) {
        IconPackLoader.loadAliases(context, iconAliases, packageName);
    }

    public static int getRendererIconSize() {
        return IconRenderer.getSize();
    }

    public static int getIconSize() {
        // Returns the same renderer size, so the width and height checks below compare against
        // equal numbers and produce square bitmaps.
        return getRendererIconSize();
    }

    /**
     * Returns null when the pack has no such image; otherwise it returns the image resized to the
     * square renderer size unless it already matches.
     */
    private static Bitmap loadThemeBitmap(String name) {
        Bitmap bitmap = IconLoader.getInstance().loadBitmap(name);
        if(bitmap != null && (bitmap.getWidth() != getRendererIconSize() || bitmap.getHeight() != getIconSize())) {
            bitmap = Bitmap.createScaledBitmap(bitmap, getRendererIconSize(), getIconSize(), true);
        }

        return bitmap;
    }

    private static Bitmap loadMaskedBitmap(String ... names) {
        // The second argument is passed to the loader as given; the first name in the list that
        // the loader finds supplies the bitmap.
        Bitmap mask = IconLoader.getInstance().findBitmap(Arrays.asList(names), true);
        if(mask!=null && (mask.getWidth() != getRendererIconSize() || mask.getHeight() != getIconSize())) {
            mask = Bitmap.createScaledBitmap(mask, getRendererIconSize(), getIconSize(), true);
        }
        return mask;
    }

    /**
     * Null entries are dropped, so the result can be shorter than the list the loader returned.
     */
    private static List<Bitmap> loadBackgroundList(String name) {
        List<Bitmap> backBitmaps = IconLoader.getInstance().loadBitmapList(name);
        List<Bitmap> result = new ArrayList<>();

        for(Bitmap backBitmap : backBitmaps) {
            if(backBitmap == null) {
                continue;
            }
            if(backBitmap.getWidth() != getRendererIconSize() || backBitmap.getHeight() != getIconSize()) {
                result.add(Bitmap.createScaledBitmap(backBitmap,getRendererIconSize(), getIconSize(), true));
            } else {
                result.add(backBitmap);
            }
        }
        return result;
    }

    public static Bitmap getIconForAppInfo(ApplicationInfo info,IconRequest request) {
        Bitmap d = null;
        synchronized(lock) {
            if(info != null) {
                // Candidate order is lookup priority; when info.icon is 0, meaning no icon
                // resource, lewa.png is tried last.
                List<String> resourceNames = buildCandidateNames(info.packageName, info.className, true);
                if(info.icon==0) {
                    resourceNames.add("lewa.png") ;
                }
                // The app's own icon is badged for the request's user before conversion, so the
                // composed default keeps the badge.
                Drawable src=UserCompat.create(appContext).getBadgedIcon(info.loadIcon(appContext.getPackageManager()),request);
                if(src != null) {
                    d = IconRenderer.toBitmap(src,appContext);
                }
                // Replaces the loaded icon with a pack icon or a composed one while a theme is
                // active; otherwise it returns the loaded icon as is.
                d = resolveIcon(resourceNames, d,request);
            }

            return d;
        }
    }

    public static Bitmap getIconForItem(LauncherItem item,int iconDpi) {
        Bitmap result = null;
        synchronized(lock) {
            if(item!=null) {
                // Same path as getIconForAppInfo, but the name comes from the item's component and
                // the icon is loaded at the given density.
                List<String> candidates = buildCandidateNames(item.getComponentName().getPackageName(),item.getComponentName().getClassName(),true);
                if(item.getApplicationInfo().icon==0) {
                    candidates.add("lewa.png");
                }
                Drawable draw=item.loadIcon(iconDpi);
                if(draw!=null) {
                    result=IconRenderer.toBitmap(draw,appContext);
                }
                result = resolveIcon(candidates, result,item.getRequest());
            }
            return result;
        }
    }

    public static Bitmap getIconForComponent(ComponentName componentName) {
        // Builds the same candidate list as the locked getters, with aliases included.
        List<String> resourceNames = buildCandidateNames(componentName.getPackageName(), componentName.getClassName(), true);
        // Returns null while no theme is active, and a raw, uncomposed pack bitmap otherwise. No
        // lock is taken here.
        return !IconLoader.getInstance().isThemeActive()?null : IconLoader.getInstance().findFirstBitmap(resourceNames);
    }

    public static Bitmap getIconForPackage(String packageName) {
        Bitmap result = null;
        synchronized(lock) {
            // Null or empty names give null without touching the loader.
            if(packageName != null && !packageName.equals("")) {
                ArrayList<String> aliases = new ArrayList<>();
                // Candidates are the bare package name plus its aliases, without a .png suffix.
                aliases.add(packageName);
                addAliases(aliases, packageName);
                // No default icon and transform false: a plain pack match keeps its own size, and
                // with no match the composed default is null, so the result is null.
                result = resolveIcon(aliases, null, null, false);
            }

            return result;
        }
    }

    /**
     * With no theme active, the source is returned without mask or background; null input gives
     * null.
     */
    public static Bitmap applyMask(Bitmap sourceBmp) {
        Bitmap maskedIcon = sourceBmp;
        if(sourceBmp == null) {
            maskedIcon = null;
        } else if(IconLoader.getInstance().isThemeActive()) {
            // The background is picked at random on each call, so two calls for the same bitmap
            // can differ.
            maskedIcon = composeIcon(sourceBmp, maskBitmap, randomBackground(), coverBitmap);
        }
        return maskedIcon;
    }

    /**
     * Builds the usual candidate list and asks the loader which name the pack knows, after
     * trimming class-name candidates.
     */
    public static String getIconKey(ComponentName cn) {
        List<String> candidates = buildCandidateNames(cn.getPackageName(), cn.getClassName(), true);
        ArrayList<String> resolvedNames = new ArrayList<>();

        for(String candidate : candidates) {
            if(ImageHelper.isClassName(candidate)) {
                // lastIndexOf(46) finds the last '.', so a candidate such as "a.b.C.png" that
                // ImageHelper.isClassName accepts becomes "a.b.C".
                int iconName = candidate.lastIndexOf(46);
                resolvedNames.add(candidate.substring(0, iconName));
            } else {
                resolvedNames.add(candidate);
            }
        }

        return IconLoader.getInstance().findIconName(resolvedNames);
    }

    public static Bitmap getCachedIcon(String ComponentName) {
        return IconLoader.getInstance().getBitmap(ComponentName);
    }

    /**
     * Composes or resizes the bitmap, badges it for the user when a request is given, then builds
     * renderer ContentValues for the component. The icon is returned even when the package lookup
     * fails.
     */
    public static Bitmap cacheIcon(String ComponentNameString, Bitmap iconBitmap,IconRequest request) {
        Bitmap finalIcon;
        if(iconBitmap == null) {
            finalIcon = null;
        } else {
            // The theme mask set is used only when ComposeThemeIcon is on; otherwise the bitmap is
            // just resized to the dimension-based icon size.
            if(iconConfig.composeThemeIcon) {
                finalIcon = composeIcon(iconBitmap, maskThemeBitmap, backgroundThemeBitmap, coverThemeBitmap);
            } else {
                finalIcon = scaleToIconSize(iconBitmap);
            }

            if(request!=null) {
                BitmapDrawable drawable = new BitmapDrawable(finalIcon);
                DisplayMetrics metrics = appContext.getResources().getDisplayMetrics();
                // Setting the target density before badging makes the badge sized for the screen
                // density, not the bitmap's default density.
                drawable.setTargetDensity(metrics.densityDpi);
                finalIcon = ((BitmapDrawable)UserCompat.create(appContext).getBadgedIcon(drawable,request)).getBitmap();
            }

            long user = UserCompat.create(appContext).getSerialNumber(request);
            ContentValues values = renderer.renderToValues(finalIcon, null, appContext.getResources().getColor(R.color.quantum_panel_bg_color_dark));
            // unflattenFromString returns null for a malformed string; then the package values are
            // skipped.
            ComponentName cn = ComponentName.unflattenFromString(ComponentNameString);
            if(cn != null) {
                try {
                    PackageInfo packageInfo = appContext.getPackageManager().getPackageInfo(cn.getPackageName(), 8192);
                    renderer.putPackageValues(values, ComponentNameString, packageInfo, user);
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }
            }
        }

        return finalIcon;
    }

    private static Bitmap resolveIcon(List<String> names, Bitmap defaultIcon, IconRequest request) {
        // Callers that pass a default icon always allow resizing of pack matches.
        return resolveIcon(names, defaultIcon,request, true);
    }

    /**
     * With no theme active, the default icon is returned unchanged. Otherwise the order is: a pack
     * bitmap (theme-composed or resized), then with UseModIcon a fallback bitmap with mask and
     * background, then the default icon with mask and background. The user badge is added only to
     * found icons, not to the composed default.
     */
    private static Bitmap resolveIcon(List<String> resourceNames, Bitmap defaultIcon,IconRequest request, boolean transform) {
        if(IconLoader.getInstance().isThemeActive()) {
            // The first candidate that the pack holds wins, so buildCandidateNames' order decides
            // which image is used.
            Bitmap finalIcon = IconLoader.getInstance().findFirstBitmap(resourceNames);
            if(finalIcon != null) {
                if(iconConfig.composeThemeIcon) {
                    finalIcon = composeIcon(finalIcon, maskThemeBitmap, backgroundThemeBitmap, coverThemeBitmap);
                } else if(transform) {
                    finalIcon = scaleToIconSize(finalIcon);
                }
            }

            if(finalIcon == null && iconConfig.useModIcon) {
                finalIcon = IconLoader.getInstance().findFallbackBitmap(resourceNames);
                if(finalIcon != null) {
                    // A fallback image is treated like an app icon, with the plain mask, a random
                    // background and the cover, not the theme set.
                    finalIcon = composeIcon(finalIcon, maskBitmap, randomBackground(), coverBitmap);
                }
            }

            if(finalIcon == null) {
                // A null default yields null here, because composeIcon returns null for null
                // input.
                finalIcon = composeIcon(defaultIcon, maskBitmap, randomBackground(), coverBitmap);
            } else if(request != null) {
                BitmapDrawable drawable = new BitmapDrawable(finalIcon);
                DisplayMetrics metrics = appContext.getResources().getDisplayMetrics();
                drawable.setTargetDensity(metrics.densityDpi);
                finalIcon = ((BitmapDrawable) UserCompat.create(appContext).getBadgedIcon(drawable, request)).getBitmap();
            }

            defaultIcon = finalIcon;
        }

        return defaultIcon;
    }

    /**
     * Uses iconWidth and iconHeight from the dimension resource, not the renderer size used by
     * composeIcon.
     */
    private static Bitmap scaleToIconSize(Bitmap sourceBmp) {
        return sourceBmp == null?null:Bitmap.createScaledBitmap(sourceBmp, iconWidth, iconHeight, true);
    }

    /**
     * Draws the source centred and scaled onto a new canvas the size of the renderer icon, then
     * cuts it with the mask, puts the background behind it and the cover on top.
     */
    private static Bitmap composeIcon(Bitmap bitmap, Bitmap mask, Bitmap background, Bitmap cover) {
        if(bitmap == null) {
            return null;
        } else {
            // A mask without an alpha channel is replaced by the background, which then serves as
            // the cut shape.
            if(mask != null && !mask.hasAlpha()) {
                mask = background;
            }

            int iconSizeW = getRendererIconSize();
            int iconSizeH = getIconSize();
            int sourceW = bitmap.getWidth();
            int sourceH = bitmap.getHeight();

            try {
                Bitmap newIcon = Bitmap.createBitmap(iconSizeW, iconSizeH, Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(newIcon);
                canvas.save();
                float scale = computeFitScale(bitmap);
                // Centres the scaled source: with a 192 icon, a 100 px source and scale 1.5, the
                // offset is (192 - 150) * 0.5 = 21 on each axis.
                canvas.translate(((float)iconSizeW - (float)sourceW * scale) * 0.5F, ((float)iconSizeH - (float)sourceH * scale) * 0.5F);
                canvas.scale(scale, scale);
                canvas.drawBitmap(bitmap, 0.0F, 0.0F, drawPaint);
                // Restores the identity transform so the mask, background and cover are drawn
                // unscaled at the origin, matching their renderer-sized bitmaps.
                canvas.restore();
                if(mask != null) {
                    canvas.drawBitmap(mask, 0.0F, 0.0F, maskPaint);
                }
                if(background != null) {
                    // dominantColor returns 0 when no opaque, saturated sample exists; then any
                    // color filter on coverPaint is cleared before drawing.
                    if(dominantColor(bitmap) == 0) {
                        coverPaint.setColorFilter(null);
                    }
                    canvas.drawBitmap(background, 0.0F, 0.0F, coverPaint);
                }
                if(cover != null) {
                    // The cover is drawn with the normal paint, so it sits on top of the masked
                    // icon and the background.
                    canvas.drawBitmap(cover, 0.0F, 0.0F, drawPaint);
                }
                // Detaches the canvas from the new bitmap before that bitmap replaces the source.
                canvas.setBitmap(null);
                bitmap = newIcon;
            } catch (Exception e) {
                // keep the source bitmap if composing fails
            }
            return bitmap;
        }
    }

    /**
     * Builds lookup names in priority order. For package "com.a" and class "com.a.Main" it gives
     * the aliases of "com.a.Main.png", "com.a.Main.png", "com_a_main.png", the aliases of
     * "com.a.Main", "com.a.png", "com_a.png", and the aliases of "com.a.png".
     */
    private static List<String> buildCandidateNames(String packageName, String className, boolean isComponent) {
        ArrayList<String> names = new ArrayList<>();
        if(packageName != null) {
            // toString copies the buffer content, so the string stays valid while later builders
            // reuse the buffer.
            String iconFileName = buildIconFileName(packageName, className);
            addAliases(names, iconFileName);
            names.add(iconFileName);
            if(className != null) {
                // The bare class-name file is added only when the class lies outside the package;
                // otherwise the first name already has that form.
                if(!className.startsWith(packageName)) {
                    names.add(getScratchBuffer().append(className).append(".png").toString());
                }

                names.add(lowercaseIconName(className));
                addAliases(names, className);
            }

            if(isComponent) {
                names.add(getScratchBuffer().append(packageName).append(".png").toString());
                addAliases(names, getScratchBuffer().append(packageName).append(".png").toString());
                names.add(lowercaseIconName(packageName));
                addAliases(names, getScratchBuffer().append(packageName).append(".png").toString());
            }
        }

        return names;
    }

    private static StringBuffer getScratchBuffer() {
        // Created lazily on first use and then reused; the buffer is emptied before each return.
        if(scratchBuffer == null) {
            scratchBuffer = new StringBuffer();
        }

        scratchBuffer.delete(0, scratchBuffer.length());
        return scratchBuffer;
    }

    /**
     * Examples for package "com.a": class null gives "com.a.png", "com.a.Main" gives
     * "com.a.Main.png", and "org.b.X" gives "com.a#org.b.X.png".
     */
    public static String buildIconFileName(String packageName, String className) {
        StringBuffer sb = getScratchBuffer();
        String fileName = null;
        if(className == null) {
            fileName = sb.append(packageName).append(".png").toString();
        } else if(className.startsWith(packageName)) {
            fileName = sb.append(className).append(".png").toString();
        } else {
            fileName = sb.append(packageName).append('#').append(className).append(".png").toString();
        }

        return fileName;
    }

    private static String lowercaseIconName(String packageName) {
        // Locale.US keeps case mapping independent of the device language; for example
        // "Com.A.Main" becomes "com_a_main.png".
        return getScratchBuffer().append(packageName.toLowerCase(Locale.US).replace('.', '_')).append(".png").toString();
    }

    private static void addAliases(List<String> names, String iconName) {
        // Unknown keys add nothing. Known keys append their non-empty aliases in stored order
        // after whatever the list already holds.
        String[] aliases = iconAliases.get(iconName);
        if(aliases != null) {
            for(String alias : aliases) {
                if(!TextUtils.isEmpty(alias)) {
                    names.add(alias);
                }
            }
        }

    }

    private static Bitmap randomBackground() {
        Bitmap bk = null;
        // Uniform index in [0, backgroundCount): with 3 backgrounds and Math.random 0.7,
        // floor(2.1) gives 2. With 0 backgrounds the index is always 0.
        int index = (int) Math.floor(Math.random() * (double)backgroundCount);
        if(backgroundBitmaps != null && backgroundCount > 0 && backgroundBitmaps.size() == backgroundCount) {
            bk = backgroundBitmaps.get(index);
        }
        // With no usable list entry, index 0 loads icon_background.png, and any other index loads
        // icon_background_<index>.png directly from the pack.
        if(bk == null) {
            if(index == 0) {
                bk = loadThemeBitmap("icon_background.png");
            } else {
                bk = loadThemeBitmap("icon_background_" + index + ".png");
            }
        }
        return bk;
    }

    /**
     * Returns the icon's crop scale divided by the mask's crop scale. Only when the icon's edge
     * coverage (base) is above 0.68 and below the mask's (maskCoverage) does it grow: threshold
     * 1.2, mask scale 1.0, base 0.8 and mask coverage 0.9 give 1.2 * 1.075 = 1.29.
     */
    private static float computeScale(float threshold, float base, float maskScale, float maskCoverage) {
        float scaleRate = threshold / maskScale;
        if(maskCoverage > base) {
            if(base <= 0.5F) {
                return scaleRate * 1.0F;
            } else if(base <= 0.68F) {
                return scaleRate * 1.0F;
            } else {
                return scaleRate * (1.0F + 0.75F * (maskCoverage - base));
            }
        } else {
            if(base < 0.5F) {
                return scaleRate * 1.0F;
            }

            if(base < 0.68F) {
                return scaleRate * 1.0F;
            }
        }
        return scaleRate * 1.0F;
    }

    /**
     * Multiplies the scale that fits the bitmap inside the icon box by the adaptive scale and
     * BaseScale. For example, a 96x48 bitmap in a 192 box fits at min(2, 4) = 2.
     */
    private static float computeFitScale(Bitmap bitmap) {
        float scale = 1.0F;
        float fitscale = 1.0F;
        int bWidth = bitmap.getWidth();
        int bHeight = bitmap.getHeight();

        scale = computeAdaptiveScale(bitmap);
        // For a zero-sized bitmap the fit part stays 1.
        if(bWidth > 0 && bHeight > 0) {
            float iconSizeW = (float)getRendererIconSize();
            float iconSizeH = (float)getIconSize();
            float scaleW = iconSizeW / (float)bWidth;
            float scaleH = iconSizeH / (float)bHeight;
            fitscale = Math.min(scaleW, scaleH);
        }
        return fitscale * scale * iconConfig.baseScale;
    }

    /**
     * Finds the first visible column or row from each side within the outer third, and turns each
     * margin into the fraction of the half-size that the content fills. The scale is 1 over the
     * largest fraction, clamped to [1, 2]. For a 48 sample with content starting 6 px from each
     * edge, 1 - 6/24 = 0.75 gives 1.33.
     */
    private static float computeCropScale(Bitmap sourceBitmap, int sourceW, int sourceH) {
        int pixels[] = new int[sourceW * sourceH];
        sourceBitmap.getPixels(pixels, 0, sourceW, 0, 0, sourceW, sourceH);
        int leftPos = findEdge(pixels, sourceW, sourceW, sourceH, false, false);
        int topPos = findEdge(pixels, sourceW, sourceW, sourceH, true, false);
        int rightPos = findEdge(pixels, sourceW, sourceW, sourceH, false, true);
        int bottomPos = findEdge(pixels, sourceW, sourceW, sourceH, true, true);
        Rect containRect = new Rect(leftPos, topPos, rightPos, bottomPos);

        float fitScale = 1.0F;
        float tWidth = 1.0F;
        float bWidth = 1.0F;
        float lWidth = 1.0F;
        float rWidth = 1.0F;
        tWidth = 1.0F - (float)containRect.top / ((float)sourceH * 0.5F);
        bWidth = 1.0F - (float)(sourceH - containRect.bottom) / ((float)sourceH * 0.5F);
        lWidth = 1.0F - (float)containRect.left / ((float)sourceW * 0.5F);
        rWidth = 1.0F - (float)(sourceW - containRect.right) / ((float)sourceW * 0.5F);
        // Taking the largest fill fraction lets the side closest to the edge limit the zoom, so no
        // side is pushed past the frame.
        tWidth = Math.max(tWidth, bWidth);
        lWidth = Math.max(lWidth, rWidth);
        tWidth = Math.max(tWidth, lWidth);
        fitScale = 1.0F / tWidth;
        fitScale = fitScale < 1.0F ? 1.0F : fitScale;
        fitScale = fitScale > 2.0F ? 2.0F : fitScale;
        return fitScale;
    }

    /**
     * Works on 48x48 copies so the measurements are cheap and on a common scale for icon and mask.
     */
    private static float computeAdaptiveScale(Bitmap scaleSample) {
        int adjust = 48;
        Bitmap sampleMask;
        float result = 1.0F;
        float maxScale = 1.0F;
        scaleSample = Bitmap.createScaledBitmap(scaleSample, adjust, adjust, true);
        maxScale = computeCropScale(scaleSample, adjust, adjust);
        if(maskBitmap != null) {
            // The mask is measured once and cached in the static fields. A mask that actually
            // measures offset 0 and scale 1 matches the sentinel and is measured again on each
            // call.
            if(brightnessOffset == 0.0F && brightnessScale == 1.0F) {
                //--- compute maskBitmap scale
                sampleMask = Bitmap.createScaledBitmap(maskBitmap, adjust, adjust, true);
                brightnessScale = computeCropScale(sampleMask, adjust, adjust);
                brightnessOffset = measureCoverageScaled(sampleMask, adjust, adjust, brightnessScale);
            }
            //---compute scale
            float flag = measureCoverageScaled(scaleSample, adjust, adjust, maxScale);
            // Argument order: the icon crop scale, the icon edge coverage, the mask crop scale and
            // the mask edge coverage.
            result = computeScale(maxScale, flag, brightnessScale, brightnessOffset);
        } else {
            result = maxScale * defaultScale;
        }
        return result;
    }

    /**
     * Measures the fraction of the sample's one-pixel frame that the bitmap covers after scaling
     * about the centre.
     */
    public static float measureCoverage(Bitmap cropBmp, int sourceW, int sourceH, float scale) {
        Bitmap workBitmap = Bitmap.createBitmap(sourceW, sourceH, Bitmap.Config.ARGB_8888);
        Canvas workCanvas = new Canvas(workBitmap);
        Paint workPaint = new Paint();
        workPaint.setColor(Color.BLACK);
        // The black rectangle covers all but the outer one-pixel ring. SRC_OUT keeps source pixels
        // only where the destination is transparent, so only source pixels landing on that ring
        // remain visible.
        workCanvas.drawRect(1.0F, 1.0F, (float)(sourceW - 1), (float)(sourceH - 1), workPaint);
        workPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_OUT));
        workCanvas.scale(scale, scale, (float)sourceW * 0.5F, (float)sourceH * 0.5F);
        workCanvas.drawBitmap(cropBmp, 0.0F, 0.0F, workPaint);
        int pixels[] = new int[sourceW * sourceH];
        workBitmap.getPixels(pixels, 0, sourceW, 0, 0, sourceW, sourceH);
        float result = edgeRatio(pixels, sourceW, sourceW, sourceH);
        return result;
    }

    public static float measureCoverageScaled(Bitmap scaledBitmap, int sourceW, int sourceH, float scale) {
        float result1 = measureCoverage(scaledBitmap, sourceW, sourceH, scale);
        return result1;
    }

    /**
     * direction true scans rows and false scans columns; isRrevert starts from the far side. Only
     * the outer third is searched, and the method returns the first index holding any visible
     * pixel.
     */
    private static int findEdge(int[] pixels, int lineLen, int sourceW, int sourceH, boolean direction, boolean isRrevert) {
        int result = 0;
        int i, j;
        int pixel;

        if(direction) {
            if(isRrevert) {
                // For a 48 sample the reverse scan stops above index 16, so the bottom or right
                // third covers rows or columns 47 down to 17.
                for(i = sourceH - 1; i > sourceH / 3; --i) {
                    for(j = sourceW - 1; j >= 0; --j) {
                        pixel = pixels[i * lineLen + j];
                        if(Color.alpha(pixel) > 0) {
                            return i;
                        }
                    }
                }
                // With no visible row in range, the far edge counts as fully filled (sourceH),
                // just as the near side falls back to 0 below.
                return sourceH;
            }
            for(i = 0; i < sourceH / 3; ++i) {
                for(j = 0; j < sourceW; ++j) {
                    pixel = pixels[i * lineLen + j];
                    if(Color.alpha(pixel) > 0) {
                        return i;
                    }
                }
            }
        } else {
            if(isRrevert) {
                for(j = sourceW - 1; j > sourceW / 3; --j) {
                    for(i = sourceH - 1; i >= 0; --i) {
                        pixel = pixels[i * lineLen + j];
                        if(Color.alpha(pixel) > 0) {
                            return j;
                        }
                    }
                }
                return sourceW;
            }
            for(j = 0; j < sourceW / 3; ++j) {
                for(i = 0; i < sourceH; ++i) {
                    pixel = pixels[i * lineLen + j];
                    if(Color.alpha(pixel) > 0) {
                        return j;
                    }
                }
            }
        }
        return result;
    }

    /**
     * Counts the visible pixels (top) and transparent pixels (bottom) along all four borders and
     * returns the visible share. Corners are counted twice, so a 48x48 sample gives 192 samples in
     * total.
     */
    private static float edgeRatio(int[] pixels, int lineLen, int sourceW, int sourceH) {
        int pixel;
        int top = 0;
        int bottom = 0;

        for(int row = 0; row < sourceH; ++row) {
            pixel = pixels[row * lineLen + 0];
            if(Color.alpha(pixel) > 0) {
                ++top;
            } else {
                ++bottom;
            }
            pixel = pixels[row * lineLen + sourceW - 1];
            if(Color.alpha(pixel) > 0) {
                ++top;
            } else {
                ++bottom;
            }
        }
        for(int col = 0; col < sourceW; ++col) {
            pixel = pixels[col];
            if(Color.alpha(pixel) > 0) {
                ++top;
            } else {
                ++bottom;
            }
            pixel = pixels[(sourceH - 1) * lineLen + col];
            if(Color.alpha(pixel) > 0) {
                ++top;
            } else {
                ++bottom;
            }
        }

        return (float)top / (float)(top + bottom);
    }

    /**
     * Averages hue, saturation and value over the pixels of an 8x8 copy that have alpha above 230
     * and saturation of at least 0.2. It returns that color with alpha 150, or 0 when no pixel
     * qualifies.
     */
    private static int dominantColor(Bitmap bitmap) {
        final int sampleSize = 8;
        Bitmap iconSample = Bitmap.createScaledBitmap(bitmap, sampleSize, sampleSize, true);
        int pixels[] = new int[sampleSize * sampleSize];
        iconSample.getPixels(pixels, 0, 8, 0, 0, sampleSize, sampleSize);
        int sampleColor = 0;
        int sampleCount = 0;
        float hsv[] = new float[3];
        float temp[] = new float[3];
        temp[0] = 0.0F;
        temp[1] = 0.0F;
        temp[2] = 0.0F;
        for(int y = 0; y < sampleSize; ++y) {
            for(int x = 0; x < sampleSize; ++x) {
                int color = pixels[y * sampleSize + x];
                if(Color.alpha(color) > 230) {
                    Color.colorToHSV(color, hsv);
                    if(hsv[1] >= 0.2F) {
                        sampleCount++;
                        temp[0] += hsv[0];   //hue
                        temp[1] += hsv[1];   //saturation
                        temp[2] += hsv[2];   //value or brightness
                    }
                }
            }
        }
        if(sampleCount != 0) {
            temp[0] /= (float) sampleCount;
            temp[1] /= (float) sampleCount;
            temp[2] /= (float) sampleCount;
            sampleColor = Color.HSVToColor(150, temp);
        }
        return sampleColor;
    }

    static {
        maskPaint = new Paint(3);
        coverPaint = new Paint(3);
        drawPaint = new Paint(3);
        // Sentinel values that make computeAdaptiveScale measure the mask on first use. The empty
        // list keeps the background count at 0 before init.
        brightnessOffset = 0.0F;
        brightnessScale = 1.0F;
        defaultScale = 0.95F;
        backgroundBitmaps = new ArrayList<>();
    }

    /**
     * Transform and composing settings read from the pack's icon_transform.config; the field
     * defaults apply whenever the file or a tag is absent.
     */
    public static class IconConfig {
        public boolean useModIcon = true;
        public boolean composeThemeIcon = false;

        public float baseScale = 1.0f;
        private int screenDensityDpi;
        /**
         * Interleaved x, y pairs in density pixels; both arrays have equal length because each
         * Point adds to both.
         */
        public float pointsFrom[];
        public float pointsTo[];
        public float transX;
        public float transY;
        /**
         * Built once at the end of the constructor, so later changes to the public fields do not
         * update it.
         */
        public Matrix transformMatrix;
        public float rotateX;
        public float rotateY;
        public float rotateZ;
        public float scaleX = 1.0f;
        public float scaleY = 1.0f;
        public float skewX;
        public float skewY;
        public float cameraX;
        public float cameraY;
        public float shadowRadius;
        public int shadowColor;

        private IconConfig(IconLoader iconLoader) {
            screenDensityDpi = Resources.getSystem().getDisplayMetrics().densityDpi;
            // Default shadow radius of 5 dp in pixels; an IconShadow radius replaces it.
            shadowRadius = 5f * Resources.getSystem().getDisplayMetrics().density;
            shadowColor = 0x60000000;
            // When the pack has no such file, only the defaults are used, and the matrix is still
            // built.
            InputStream inputStream = iconLoader.openAsset("icon_transform.config");
            if(inputStream != null) {
                try {
                    DocumentBuilderFactory docBuilderFactory = DocumentBuilderFactory.newInstance();
                    DocumentBuilder docBuilder = docBuilderFactory.newDocumentBuilder();
                    // external entities resolve to nothing
                    docBuilder.setEntityResolver((publicId, systemId) -> new InputSource(new StringReader("")));
                    Document doc = docBuilder.parse(inputStream);
                    Element root = doc.getDocumentElement();
                    NodeList nodes = root.getChildNodes();
                    // Only direct children of the root element are read; unknown tags are ignored.
                    for(int i = 0, len = nodes.getLength(); i < len; i++) {
                        Node n = nodes.item(i);
                        if(n.getNodeType() == Node.ELEMENT_NODE) {
                            Element e = (Element) n;
                            String tagName = e.getTagName();

                            if("IconShadow".equals(tagName)) {
                                String radius = e.getAttribute("radius");
                                String hexColor = e.getAttribute("color");
                                if(radius != null) {
                                    // The radius is a whole number of dp converted with the system
                                    // density; for example radius "4" at density 2.0 gives 8 px.
                                    shadowRadius =
                                        Integer.parseInt(radius) * Resources
                                        .getSystem().getDisplayMetrics().density;
                                }

                                // A color is accepted only in '#' form and parsed by
                                // Color.parseColor.
                                if(hexColor != null && hexColor.startsWith("#")) {
                                    shadowColor = Color.parseColor(hexColor);
                                }
                            } else if("Config".equals(tagName)) {
                                String name = e.getAttribute("name");
                                String value = e.getAttribute("value");
                                if(name != null && value != null) {
                                    // Config names are matched ignoring case, unlike tag names,
                                    // which must match exactly.
                                    if("UseModIcon".equalsIgnoreCase(name)) {
                                        useModIcon = Boolean.parseBoolean(value);
                                    } else if("ComposeThemeIcon".equalsIgnoreCase(name)) {
                                        composeThemeIcon = Boolean.parseBoolean(value);
                                    } else if("BaseScale".equalsIgnoreCase(name)) {
                                        // BaseScale multiplies the final scale in computeFitScale.
                                        baseScale = Float.parseFloat(value);
                                    }
                                }
                            } else if("PointsMapping".equals(tagName)) {
                                ArrayList<Float> fromPoints = new ArrayList<Float>();
                                ArrayList<Float> toPoints = new ArrayList<Float>();

                                NodeList points = e.getChildNodes();
                                for(int j = 0, pointLen = points.getLength(); j < pointLen; j++) {
                                    Node pn = points.item(j);
                                    if(pn.getNodeType() == Node.ELEMENT_NODE) {
                                        Element pe = (Element) pn;
                                        String pTagName = pe.getTagName();
                                        if("Point".equals(pTagName)) {
                                            fromPoints.add(toDensityPixels(Float.parseFloat(pe.getAttribute("fromX"))));
                                            fromPoints.add(toDensityPixels(Float.parseFloat(pe.getAttribute("fromY"))));
                                            toPoints.add(toDensityPixels(Float.parseFloat(pe.getAttribute("toX"))));
                                            toPoints.add(toDensityPixels(Float.parseFloat(pe.getAttribute("toY"))));
                                        }
                                    }
                                }

                                // The lists are copied into float arrays for Matrix.setPolyToPoly;
                                // a later PointsMapping element replaces an earlier one.
                                pointsFrom = new float[fromPoints.size()];
                                for(int j = fromPoints.size() - 1; j >= 0; j--) {
                                    pointsFrom[j] = fromPoints.get(j);
                                }
                                pointsTo = new float[toPoints.size()];
                                for(int j = toPoints.size() - 1; j >= 0; j--) {
                                    pointsTo[j] = toPoints.get(j);
                                }
                            } else if("ScaleX".equals(tagName)) {
                                scaleX = Float.parseFloat(e.getAttribute("value"));
                            } else if("ScaleY".equals(tagName)) {
                                scaleY = Float.parseFloat(e.getAttribute("value"));
                            } else if("ScaleX".equals(tagName)) {
                                scaleX = Float.parseFloat(e.getAttribute("value"));
                            } else if("SkewX".equals(tagName)) {
                                skewX = Float.parseFloat(e.getAttribute("value"));
                            } else if("SkewY".equals(tagName)) {
                                skewY = Float.parseFloat(e.getAttribute("value"));
                            } else if("TransX".equals(tagName)) {
                                transX = toDensityPixels(Float.parseFloat(e.getAttribute("value")));
                            } else if("TransY".equals(tagName)) {
                                transY = toDensityPixels(Float.parseFloat(e.getAttribute("value")));
                            } else if("RotateX".equals(tagName)) {
                                rotateX = Float.parseFloat(e.getAttribute("value"));
                            } else if("RotateY".equals(tagName)) {
                                rotateY = Float.parseFloat(e.getAttribute("value"));
                            } else if("RotateZ".equals(tagName)) {
                                rotateZ = Float.parseFloat(e.getAttribute("value"));
                            } else if("CameraX".equals(tagName)) {
                                cameraX = toDensityPixels(Float.parseFloat(e.getAttribute("value")));
                            } else if("CameraY".equals(tagName)) {
                                cameraY = toDensityPixels(Float.parseFloat(e.getAttribute("value")));
                            }
                        }
                    }
                } catch (Exception e) {
                    Logger.error(logTag, "IconConfig Error: " + e.getLocalizedMessage());
                } finally {
                    // The stream is closed on both the success and the error path.
                    try {
                        inputStream.close();
                    } catch (IOException e) {
                        Logger.error(logTag, "IconConfig: Close Error:  " + e.getLocalizedMessage());
                    }
                }
            }
            transformMatrix = buildMatrix();
        }

        /**
         * Config values assume 240 dpi: at 480 dpi, a value of 10 becomes 20 pixels.
         */
        private float toDensityPixels(float value) {
            return screenDensityDpi / 240.0f * value;
        }

        private Matrix buildMatrix() {
            Matrix matrix = new Matrix();

            // A points mapping takes precedence over every rotate, scale and skew setting;
            // setPolyToPoly uses the number of x, y pairs as the point count.
            if(pointsFrom != null) {
                matrix.setPolyToPoly(pointsFrom, 0, pointsTo, 0, pointsFrom.length / 2);
            } else {
                Camera camera = new Camera();
                camera.rotateX(rotateX);
                camera.rotateY(rotateY);
                camera.rotateZ(rotateZ);
                camera.getMatrix(matrix);

                // The pre- and post-translations move the pivot of the camera rotation to the icon
                // centre shifted by cameraX and cameraY. Scale and skew are applied afterwards
                // about the origin.
                matrix.preTranslate(-getRendererIconSize() / 2f - cameraX, -getIconSize() / 2f - cameraY);
                matrix.postTranslate(getRendererIconSize() / 2f + cameraX, getIconSize() / 2f + cameraY);
                matrix.postScale(scaleX, scaleY);
                matrix.postSkew(skewX, skewY);
            }

            return matrix;
        }
    }
}
