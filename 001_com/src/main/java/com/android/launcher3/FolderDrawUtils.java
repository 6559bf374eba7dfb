package com.android.launcher3;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

/**
 * Draws the small marks over icons.
 */
public final class FolderDrawUtils {

    /** Kinds of indicator. */
    public static final int BADGE = 0;
    public static final int UNREAD = 2;

    private static final Paint PAINT = new Paint(Paint.ANTI_ALIAS_FLAG);

    private FolderDrawUtils() {}

    /** A dot at the view's top right: red for a badge, blue for unread. */
    public static void drawIndicator(Canvas canvas, View view, int kind) {
        // Five density-independent pixels: at density 3 the radius is 15 px.
        float radius = view.getResources().getDisplayMetrics().density * 5;
        PAINT.setColor(kind == BADGE ? Color.RED : Color.rgb(33, 150, 243));
        // The centre sits two radii in from the right and top edges, shifted by the scroll so the
        // dot stays on the visible part of the view.
        canvas.drawCircle(view.getScrollX() + view.getWidth() - radius * 2,
                view.getScrollY() + radius * 2, radius, PAINT);
    }
}
