package com.android.launcher3.animation;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import com.android.launcher3.blur.gl.BlurRenderer;

/**
 * Stand-in for the GL texture view with its render thread: no GL here (none under Robolectric).
 * A requested frame is the renderer's blurred bitmap, drawn on this view's canvas; once it is
 * made, the frame listener hears of it on the UI thread, as after a GL frame.
 */
public class GLTextureView extends View {

    /** Told after each frame drawn. */
    public interface FrameAvailableListener {
        void onFrameAvailable();
    }

    private BlurRenderer renderer;
    private FrameAvailableListener frameListener;
    private boolean resumed;
    private final Rect bounds = new Rect();

    public GLTextureView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setRenderer(BlurRenderer renderer) {
        this.renderer = renderer;
    }

    /** 0: a frame only when one is requested (the only mode of the stand-in). */
    public void setRenderMode(int mode) {
    }

    public void setOnFrameAvailableListener(FrameAvailableListener listener) {
        frameListener = listener;
    }

    public void requestRender() {
        // No frame is made while paused, after destroy, or without a renderer. A request made then
        // is dropped, not queued.
        if (!resumed || renderer == null) {
            return;
        }
        // The work is posted, so the listener runs later on the UI thread, never inside this call.
        post(new Runnable() {
            @Override
            public void run() {
                // invalidate only schedules onDraw, so the listener is told before the bitmap is
                // actually drawn.
                invalidate();
                if (frameListener != null) {
                    frameListener.onFrameAvailable();
                }
            }
        });
    }

    /** Resuming draws a frame, as the GL surface does when it comes back. */
    public void resume() {
        resumed = true;
        // resumed must be set first, or this request would be dropped.
        requestRender();
    }

    public void pause() {
        resumed = false;
    }

    public void destroy() {
        resumed = false;
        renderer = null;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The bitmap is scaled to fill the view whatever its size; with no bitmap, the view stays
        // blank.
        Bitmap frame = renderer == null ? null : renderer.getBlurBitmap();
        if (frame != null) {
            bounds.set(0, 0, getWidth(), getHeight());
            canvas.drawBitmap(frame, null, bounds, null);
        }
    }
}
