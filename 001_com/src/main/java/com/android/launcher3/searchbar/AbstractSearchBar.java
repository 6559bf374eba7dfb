/*
 * A base layout for launcher search bars, routing clicks on the button, the input field and the
 * bar itself through one listener. After inflation it finds the button and field by id and binds
 * them. A listener passed to setListener takes every click; without one, subclasses handle clicks
 * in onSearchClick. Each constructor prepares a web search intent used for voice search, and
 * setComponentName supplies the search activity subclasses fall back on.
 */
package com.android.launcher3.searchbar;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.android.launcher3.R;

public abstract class AbstractSearchBar extends RelativeLayout {
    protected View.OnClickListener clickListener;
    protected ComponentName searchComponent;
    protected ImageView searchButton;
    protected EditText inputField;
    protected Intent webSearchIntent;

    /**
     * clickListener is read at click time, so setListener takes effect even after the views are
     * bound.
     */
    protected View.OnClickListener defaultClickListener = new View.OnClickListener() {
        @Override public void onClick(View view) {
            if (clickListener != null) {
                clickListener.onClick(view);
            } else {
                onSearchClick(view);
            }
        }
    };

    public AbstractSearchBar(Context context) {
        super(context);
        initWebSearchIntent();
    }

    public AbstractSearchBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        initWebSearchIntent();
    }

    public AbstractSearchBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initWebSearchIntent();
    }

    protected void initWebSearchIntent(){
        webSearchIntent = new Intent("android.speech.action.WEB_SEARCH");
    }

    public void setListener(View.OnClickListener listener) {
        clickListener = listener;
    }

    @SuppressWarnings("RestrictedApi")
    protected void onFinishInflate() {
        super.onFinishInflate();
        searchButton = (ImageView)findViewById(R.id.search_bar_button);
        inputField = (EditText)findViewById(R.id.search_bar_input);
        inputField.setLongClickable(false);
        // bindClickListeners is overridable, so a subclass must find its own extra views before
        // calling super.onFinishInflate.
        bindClickListeners();
    }


    public void bindClickListeners() {
        searchButton.setOnClickListener(defaultClickListener);
        inputField.setOnClickListener(defaultClickListener);
        setOnClickListener(defaultClickListener);
    }

    /**
     * Empty by default: a bar with no override and no listener ignores clicks.
     */
    protected void onSearchClick(View v) {

    }

    public void setVoiceIntent(Intent intent){

    }

    public void setSearchIntent(Intent intent) {

    }

    public void setComponentName(ComponentName component) {
        searchComponent = component;
    }

}
