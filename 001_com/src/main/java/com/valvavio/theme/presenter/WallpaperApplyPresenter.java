/*
 * Applies a wallpaper item through the theme model and sets the lock screen wallpaper, reporting
 * each outcome by toast. Both apply success and apply failure close the hosting Activity. The lock
 * screen path goes out both as a launcher broadcast and through WallpaperManager by reflection.
 */
package com.valvavio.theme.presenter;

import android.app.Activity;
import android.app.WallpaperManager;
import android.content.Context;
import android.content.Intent;
import android.widget.ImageView;
import android.widget.Toast;

import com.valvavio.launcher.model.external.ExternalResources;
import com.valvavio.theme.AppResources;
import com.valvavio.theme.model.ThemeManager;
import com.valvavio.theme.model.WallpaperItem;
import com.valvavio.theme.model.image.ThemeModelImpl;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class WallpaperApplyPresenter extends BasePresenter<ThemeView.ArtistView> {
    private Context context;
    private ThemeManager themeModel;

    public WallpaperApplyPresenter(Context context, ThemeView.ArtistView view) {
        this.view = view;
        this.context = context;
        // context must be an Activity; any other Context throws ClassCastException here.
        this.themeModel = ThemeModelImpl.getInstance((Activity) context);
        attachView(view);
    }

    public void bindThumbnail(WallpaperItem wallpaperItem, int width, int height, ImageView imagePreview) {
        themeModel.loadArtistThumbnail(wallpaperItem, width, height, imagePreview);
    }

    public void applyWallpaper() {
        // Only failure and success are handled; each posts a toast and then finishes the Activity
        // when context is one.
        themeModel.applyArtist(view.getArtist(), new ThemeManager.ThemeOperationListener() {
            @Override
            public void onThemeDeleted(long requestId) {}
            @Override
            public void onProgress(long soFar, long total, int progress) {}
            @Override
            public void onFailed(String errMsg) {
                postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(context, ExternalResources.getLocalizedString(context,AppResources.StringRes.apply_wallpaper_error, "apply_wallpaper_error"), Toast.LENGTH_SHORT).show();
                        if (context instanceof Activity) {
                            Activity activity = (Activity) context;
                            activity.finish();
                        }
                    }
                },0);
            }
            @Override
            public void onThemeApplied(long requestId) {
                postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(context,ExternalResources.getLocalizedString(context,AppResources.StringRes.apply_wallpaper_success, "apply_wallpaper_success"), Toast.LENGTH_SHORT).show();
                        if (context instanceof Activity) {
                            Activity activity = (Activity) context;
                            activity.finish();
                        }
                    }
                }, 0);
            }
        });
    }

    public void setKeyguardWallpaper() {
        Intent intent = new Intent("launcher.intent.action.SET_KEYGUARD_WALLPAPER");
        // The same file path goes out in the broadcast extra keyguard_wallpaper_path and is then
        // opened as a stream for the reflective call.
        intent.putExtra("keyguard_wallpaper_path", view.getArtist().getFilePath());
        context.sendBroadcast(intent);
        setKeyguardStreamFromPath(view.getArtist().getFilePath());
    }

    /**
     * A missing method, a failing call, an access error or a missing file is only printed, so the
     * caller gets neither a result nor an exception.
     */
    private void setKeyguardStreamFromPath(String path){

        WallpaperManager wm = WallpaperManager.getInstance(context);
        try {
            // hidden framework API, looked up by reflection
            Method method = WallpaperManager.class.getDeclaredMethod("setKeyguardStream",new Class[]{InputStream.class});
            method.invoke(wm,new FileInputStream(path));
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
    }

}
