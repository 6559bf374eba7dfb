/*
 * When the animation ends, collects each selected view's tagged child and passes it to
 * access$1700. All their ShortcutInfo tags are then added to the target folder in a single
 * addItems call.
 */
package com.obvitix.launcher;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

import java.util.ArrayList;
import java.util.Iterator;

class FloatingLayer$6 extends AnimatorListenerAdapter {
    final FloatingLayer layer;

    FloatingLayer$6(FloatingLayer layer) {
        this.layer = layer;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        ArrayList<ShortcutInfo> infos = new ArrayList<>();
        Iterator it = this.layer.selectedViews.iterator();
        while (it.hasNext()) {
            View view = (View) ((View) it.next()).getTag();
            FloatingLayer.access$1700(view);
            infos.add((ShortcutInfo) view.getTag());
        }
        // Each selected view's tag must be a View whose own tag is a ShortcutInfo, and
        // targetFolder must be non-null here.
        this.layer.targetFolder.info.addItems(infos);
        // The selection is emptied only after the folder has received the items.
        this.layer.selectedViews.clear();
        this.layer.expandLayer.indicatorVisible = true;
    }
}
