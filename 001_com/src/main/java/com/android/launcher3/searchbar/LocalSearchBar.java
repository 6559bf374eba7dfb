/*
 * A search bar with a separate voice button that launches the web search intent, while every other
 * click opens the component set by the factory. The voice button is hidden when nothing resolves
 * the web search intent.
 */
package com.android.launcher3.searchbar;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.android.launcher3.R;
import com.valvavio.launcher.model.external.ImageHelper;
import com.valvavio.launcher.model.external.Logger;

public class LocalSearchBar extends AbstractSearchBar {
    private static final Logger.LogTag logger = new Logger.LogTag("LocalSearchBar");
    private ImageView voiceButton;

    public LocalSearchBar(Context context) {
        super(context);
    }

    public LocalSearchBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LocalSearchBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @SuppressWarnings("RestrictedApi")
    @Override
    protected void onFinishInflate() {
        // This must run before super.onFinishInflate, because the superclass calls the overridden
        // bindClickListeners, which sets a listener on voiceButton.
        voiceButton = findViewById(R.id.search_bar_voice);
        super.onFinishInflate();
        // check whether voice search is available
        if(!ImageHelper.canResolveIntent(getContext(), webSearchIntent)){
            voiceButton.setVisibility(GONE);
        }
    }

    @Override
    public void bindClickListeners() {
        super.bindClickListeners();
        // The voice button shares defaultClickListener, so a listener given to setListener also
        // takes voice clicks.
        voiceButton.setOnClickListener(defaultClickListener);
    }

    @Override
    protected void onSearchClick(View v){
        // Without a component, even the voice button does nothing beyond logging an error.
        if (searchComponent != null) {
            if(v == voiceButton){
                getContext().startActivity(webSearchIntent);
            }else{
                Intent searchIntent = new Intent();
                searchIntent.setComponent(searchComponent);
                getContext().startActivity(searchIntent);
            }
        } else {
            Logger.error(logger, "Provider can't be null");
        }
    }

}
