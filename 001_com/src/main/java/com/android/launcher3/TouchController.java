package com.android.launcher3;

import android.view.MotionEvent;
import android.view.View;

/**
 * How the home screen's icons take touches: a long press drags them. Its touch listener gives a
 * folder icon its long press; the touch still goes on to the icon, whose tap opens the folder.
 */
public class TouchController {

    private final View.OnTouchListener touchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // Attach this listener only to BaseFolderIcon views; any other view fails this cast.
            ClickHandler handler = ((BaseFolderIcon) v).clickHandler;
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    handler.postCheckForLongPress();
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    handler.cancelLongPress();
                    break;
                default:
                    break;
            }
            // Returning false leaves the touch to the view itself, so its click still opens the
            // folder.
            return false;
        }
    };

    public boolean isLongPressEnabled() {
        return true;
    }

    public boolean isDragEnabled() {
        return true;
    }

    public View.OnTouchListener getTouchListener() {
        return touchListener;
    }
}
