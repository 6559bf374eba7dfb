/*
 * Base for presenters that hold one view of a ThemeView subtype, offer empty lifecycle hooks for
 * subclasses to override, and post work to the main thread through one handler shared by all
 * instances.
 */
package com.valvavio.theme.presenter;

import android.os.Handler;
import android.os.Looper;

public class BasePresenter<T extends ThemeView> {
    protected T view;
    private static Handler mainHandler = new Handler(Looper.getMainLooper());

    public void attachView(T view) {
        // Passing the view already held, or null when none is held, leaves the field unchanged.
        if (this.view != view) {
            if (this.view == null && view != null) {
                this.view = view;
            } else if (this.view != null && view == null) {
                this.view = null;
            } else {
                // Replacing one view with another: detach first, then attach.
                attachView(null);
                attachView(view);
            }
        }
    }

    public void onStart() {

    }

    public void onCreate() {

    }

    public void onResume() {

    }

    public void onPause() {

    }

    public void onDestroy() {

    }

    public void onStop() {

    }

    public T getView() {
        return view;
    }

    /**
     * The runnable runs on the main looper's thread, so it may touch views.
     */
    public void postDelayed(Runnable runnable, long delayMillis) {
        mainHandler.postDelayed(runnable, delayMillis);
    }
}
