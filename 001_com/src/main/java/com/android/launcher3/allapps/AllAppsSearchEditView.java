/*
 * Passes a released Back key to an optional OnBackKeyListener before the input method handles it,
 * so the search field can react to Back while the keyboard is open. All other keys take the normal
 * EditText pre-IME path.
 */
package com.android.launcher3.allapps;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.EditText;

public class AllAppsSearchEditView extends EditText {

    private OnBackKeyListener backKeyListener;

    public AllAppsSearchEditView(Context context) {
        this(context, null);
    }

    public AllAppsSearchEditView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AllAppsSearchEditView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setOnBackKeyListener(OnBackKeyListener listener) {
        backKeyListener = listener;
    }

    @Override
    public boolean onKeyPreIme(int keyCode, KeyEvent event) {
        boolean result;
        // Only ACTION_UP calls onBack, so one press calls it once, and returning false lets the
        // event carry on through normal dispatch.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
            if (backKeyListener != null) backKeyListener.onBack();
            result = false;
        } else {
            result = super.onKeyPreIme(keyCode, event);
        }
        return result;
    }

	public interface OnBackKeyListener{
        void onBack();
    }
}
