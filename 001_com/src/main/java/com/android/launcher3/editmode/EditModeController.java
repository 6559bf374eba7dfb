package com.android.launcher3.editmode;

import android.content.Context;
import android.view.View;

/**
 * Moves the edit-mode layer from one of its views to another: the button row (overview), the
 * wallpaper, widget and effect lists, and the progress shown while the widgets load.
 */
public class EditModeController {
    private static final long DURATION = 200;

    private final Context context;
    private final EditModeLayer layer;

    public EditModeController(Context context, EditModeLayer layer) {
        this.context = context;
        this.layer = layer;
    }

    /** The view that stands for the state, or null for NONE and FLOATING. */
    private View viewOf(EditModeLayer.EditState state) {
        switch (state) {
            case OVERVIEW:
                return layer.getOverviewPanel();
            case LOADING:
                return layer.getProgressBar();
            case WALLPAPER:
                return layer.getWallpaperList();
            case WIDGETS:
                return layer.getWidgetsList();
            case EFFECTS:
                return layer.getTransitionEffectsList();
            default:
                return null;
        }
    }

    /** Hides the view of from (the overview when from is NONE) and shows the view of to. */
    public void switchState(EditModeLayer.EditState from, EditModeLayer.EditState to, boolean animate) {
        // NONE has no view of its own, so the overview is hidden instead and only the target is
        // left shown.
        hide(viewOf(from == EditModeLayer.EditState.NONE ? EditModeLayer.EditState.OVERVIEW : from));
        show(viewOf(to), animate);
    }

    /** Leaves the list of state for the button row. */
    public void exitToOverview(EditModeLayer.EditState state, boolean animate) {
        switchState(state, EditModeLayer.EditState.OVERVIEW, animate);
    }

    private void hide(View v) {
        // The progress bar gets its own hide as well as the visibility change below.
        if (v == layer.getProgressBar()) {
            layer.getProgressBar().hide();
        }
        if (v != null) {
            // Stops a fade-in still running from show.
            v.animate().cancel();
            v.setVisibility(View.INVISIBLE);
        }
    }

    private void show(View v, boolean animate) {
        // NONE and FLOATING have no view, so nothing is shown.
        if (v == null) {
            return;
        }
        if (v == layer.getProgressBar()) {
            layer.getProgressBar().show();
        }
        v.setVisibility(View.VISIBLE);
        if (animate) {
            // Fades in from transparent over DURATION (200 ms).
            v.setAlpha(0f);
            v.animate().alpha(1f).setDuration(DURATION).start();
        } else {
            // Alpha goes back to 1, since a fade cancelled by hide may have left it lower.
            v.setAlpha(1f);
        }
    }
}
