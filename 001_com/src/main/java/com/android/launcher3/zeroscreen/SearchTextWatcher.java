/*
 * Switches the listener between search and normal screen modes as the search text changes, and
 * reports presses on the search field. Non-empty text selects Search; empty or null text selects
 * Normal. The latest text is kept for getText.
 */
package com.android.launcher3.zeroscreen;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;

public class SearchTextWatcher implements TextWatcher, View.OnFocusChangeListener, View.OnTouchListener {
    CharSequence text;
    public interface SearchListener {
        void onModeChanged(LauncherCustomScreen.ScreenMode mode);
        void onSearchTouched();
        void setScrollingAllowed(boolean isAllow);
    }
    SearchListener listener;

    public SearchTextWatcher(SearchListener listener) {
        this.listener = listener;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Called on every edit, so onModeChanged repeats with the same mode while the user keeps
        // typing.
        text = s;
        if(listener != null) {
            if(text != null && !text.toString().equals("")) {
                listener.onModeChanged(LauncherCustomScreen.ScreenMode.Search);
            } else {
                listener.onModeChanged(LauncherCustomScreen.ScreenMode.Normal);
            }
        }
    }

    @Override
    public void afterTextChanged(Editable editable) {

    }

    @Override
    public void onFocusChange(View view, boolean hasFocus) {

    }

    public CharSequence getText() {
        return text;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Only the initial press is reported. Returning false lets the view still handle the touch
        // itself, for example to take focus.
        if(event.getAction() == MotionEvent.ACTION_DOWN) {
            listener.onSearchTouched();
        }
        return false;
    }
}
