/*
 * Shows a full-screen layer over the launcher: with blur enabled, a GL texture view draws a
 * blurred snapshot taken from the launcher, and without it, a plain background colour. show and
 * hide set the shown flag and either fade the view's alpha over 80 ms or set it at once. An
 * animated show with blur sets waitingForRender and fades in only when the renderer reports its
 * first frame, then notifies the ShowRenderListener. setupViews runs from onFinishInflate and must
 * finish before show or hide, since both use the animators it builds.
 */
package com.android.launcher3.animation;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.DecelerateInterpolator;

import com.android.launcher3.BlurSettings;
import com.android.launcher3.Launcher;
import com.android.launcher3.LauncherApplication;
import com.android.launcher3.LauncherBaseView;
import com.android.launcher3.R;
import com.android.launcher3.blur.gl.BlurRenderer;
import com.valvavio.launcher.model.external.Logger;

/**
 * This view is just a place-holder to show the animation blur.
 */
public class AnimationContainerView extends LauncherBaseView {

    private static final Logger.LogTag logTag = new Logger.LogTag("01iew");
    private AnimationContainerView.ShowRenderListener showRenderListener;
    private GLTextureView textureView;
    private BlurRenderer blurRenderer;

    public void setShowRenderListener(AnimationContainerView.ShowRenderListener showRenderListener) {
        if (this.showRenderListener != showRenderListener) {
            this.showRenderListener = showRenderListener;
        }
    }

    public interface ShowRenderListener{
        void onRendered();
    }

    private Animator fadeInAnimator;
    private Animator fadeOutAnimator;
    /**
     * Set on the UI thread by show and hide, and read and cleared in frameListener on the thread
     * that reports frames, so it is volatile.
     */
    private volatile boolean waitingForRender;
    /**
     * Turns the first frame after an animated show into one fade-in and one onRendered call.
     */
    private GLTextureView.FrameAvailableListener frameListener = new GLTextureView.FrameAvailableListener() {
        private Object lock = new Object();
        @Override
        public void onFrameAvailable() {
            Logger.debug(logTag, "onFrameAvailable WaitingForRender: " + waitingForRender);
            // The lock makes the test and the clear of waitingForRender one step, so two frames
            // arriving close together post only one fade-in.
            synchronized (lock) {
                if (waitingForRender && shown) {
                    launcher.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Checked again on the UI thread because hide may run between posting
                            // and running, and a fade-in then would undo the hide.
                            if (shown) {
                                fadeIn();
                                if (showRenderListener != null) {
                                    showRenderListener.onRendered();
                                }
                            }
                        }
                    });
                    waitingForRender = false;
                }
            }
        }
    };
    private boolean shown = false;
    private Launcher launcher;

    public AnimationContainerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs);
        // The context must be a Launcher, or this cast throws ClassCastException.
        launcher = (Launcher)context;
    }
    
    public AnimationContainerView(Context context) {
        this(context, null);
    }
    public AnimationContainerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // A new size with non-zero height means the snapshot no longer fits, so a fresh one is
        // rendered, and render mode 0 needs the explicit requestRender.
        if (changed && (bottom-top) != 0) {
            if (textureView != null && blurRenderer != null && isShowing()) {
                Bitmap hardwareBitmap = this.launcher.getHardwareBitmap();
                blurRenderer.setSourceBitmap(hardwareBitmap);
                textureView.requestRender();
            }
        }
    }

    public void show(boolean animated) {
        Logger.debug(logTag, "Show: " + animated);
        if (blurRenderer != null) {
            Bitmap hardwareBitmap = this.launcher.getHardwareBitmap();
            blurRenderer.setSourceBitmap(hardwareBitmap);
        }
        BlurSettings blurSettings = ((LauncherApplication) this.launcher.getApplication()).getCrashHandler();
        shown = true;
        if (animated) {
            // With blur, the fade-in waits for frameListener. Without blur, nothing renders, so it
            // fades in at once.
            waitingForRender = true;
            if (textureView != null) {
                textureView.resume();
            }
            if (!blurSettings.isBlurEnabled()) {
                fadeIn();
            }
        } else {
            if (textureView != null) {
                textureView.resume();
            }
            setAlpha(1.0f);
            if (textureView != null) {
                textureView.setAlpha(1.0f);
            }
        }
        // With blur, the listener is called only from frameListener, so a non-animated blurred
        // show does not notify it.
        if (!blurSettings.isBlurEnabled() && showRenderListener != null) {
            showRenderListener.onRendered();
        }
    }

    public boolean isShowing() {
        return shown;
    }

    public void hide(boolean animated) {
        Logger.debug(logTag, "Hide: " + animated);
        shown = false;
        // Cleared so that a frame arriving after hide does not fade the view back in.
        waitingForRender = false;
        if (animated) {
            fadeOut();
        } else {
            setAlpha(0);
            if (textureView != null) {
                textureView.setAlpha(0);
            }
        }
        if (textureView != null) {
            // Paused after the fade starts, so rendering stops while alpha moves from 1 to 0.
            textureView.pause();
        }
    }

    @Override protected void onFinishInflate() {
        super.onFinishInflate();
        setupViews();
    }

    private void setupViews() {
        BlurSettings blurSettings = ((LauncherApplication) this.launcher.getApplication()).getCrashHandler();
        if (blurSettings.isBlurEnabled()) {
            textureView = (GLTextureView) findViewById(R.id.id_gl_texture_view);
            blurRenderer = new BlurRenderer(this.launcher, textureView);
            // Fixed blur radius of 24, passed to the renderer before it is attached to the texture
            // view.
            blurRenderer.setBlurRadius(24);
            textureView.setRenderer(blurRenderer);
            // 0: render only when requested
            textureView.setRenderMode(0);
            textureView.setOnFrameAvailableListener(frameListener);
        } else {
            setBackgroundColor(getResources().getColor(R.color.no_blur_background_color));
        }

        // The animators are built only once, so a second setupViews keeps the existing ones.
        if (fadeInAnimator == null) {
            fadeInAnimator = ObjectAnimator.ofFloat(this, "alpha", 0, 1);
            fadeInAnimator.setDuration(80);
            fadeInAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
        }
        if (fadeOutAnimator == null) {
            fadeOutAnimator = ObjectAnimator.ofFloat(this, "alpha", 1, 0);
            fadeOutAnimator.setDuration(80);
            fadeOutAnimator.setInterpolator(new DecelerateInterpolator());
        }
    }

    private void fadeIn() {
        // end() jumps a running animator to its final value. For example, a running fade-out ends
        // at alpha 0, and the fade-in then runs cleanly from 0 to 1.
        if (fadeOutAnimator != null && fadeOutAnimator.isRunning()) {
            fadeOutAnimator.end();
        }
        if (fadeInAnimator != null && fadeInAnimator.isRunning()) {
            fadeInAnimator.end();
        }
        fadeInAnimator.start();
    }

    private void fadeOut() {
        if (fadeInAnimator != null && fadeInAnimator.isRunning()) {
            fadeInAnimator.end();
        }
        if (fadeOutAnimator.isRunning()) {
            fadeOutAnimator.end();
        }
        fadeOutAnimator.start();
    }

    public void applyBlurBitmap(Bitmap blur, boolean recycleOld) {
        BlurSettings blurSettings = ((LauncherApplication) this.launcher.getApplication()).getCrashHandler();
        // The bitmap is ignored when no renderer exists or blur is now disabled.
        if (blurRenderer != null && blurSettings.isBlurEnabled()) {
            blurRenderer.setBlurBitmap(blur, recycleOld);
        }
    }

    public boolean isRendererReady() {
        return blurRenderer != null && blurRenderer.isReady();
    }

    /**
     * Destroys the GL view and renderer and drops the launcher reference. With the views null,
     * later show and hide skip every GL call.
     */
    public void release() {
        if (textureView != null) {
            textureView.destroy();
            textureView = null;
        }
        if (blurRenderer != null) {
            blurRenderer.release();
            blurRenderer = null;
        }
        launcher = null;
    }

    @Override
    public void setLayoutParams(ViewGroup.LayoutParams params) {
        ((ViewGroup.MarginLayoutParams)params).topMargin = 0;
        ((ViewGroup.MarginLayoutParams)params).bottomMargin = 0;
        // The params must be MarginLayoutParams, or the casts above throw. Top and bottom margins
        // are forced to 0 before they are applied.
        super.setLayoutParams(params);
    }
}
