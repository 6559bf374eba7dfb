/*
 * A search bar that opens an explicit activity in another app. The inherited search button serves
 * as the voice button and launches the web search intent; any other click launches a global search
 * intent aimed at the same activity. If starting it throws, the click falls back to the component
 * set by the factory. The voice button is hidden when no activity resolves the web search intent.
 */
package com.android.launcher3.searchbar;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.valvavio.launcher.model.external.ImageHelper;
import com.valvavio.launcher.model.external.Logger;

public class GoogleSearchBar extends AbstractSearchBar {
    private static Logger.LogTag logger = new Logger.LogTag("GoogleSearchBar");
    private ImageView voiceButton;

    public GoogleSearchBar(Context context) {
        super(context);
    }

    public GoogleSearchBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GoogleSearchBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initWebSearchIntent();
    }

    @SuppressWarnings("RestrictedApi")
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The voice button is the same view as searchButton, so a click on the search button
        // counts as a voice search.
        voiceButton = searchButton;
        // check whether voice search is available
        if(!ImageHelper.canResolveIntent(getContext(), webSearchIntent)){
            voiceButton.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onSearchClick(View v){
        boolean voice = v == voiceButton;
        Intent searchIntent = voice ? webSearchIntent :
                new Intent("android.search.action.GLOBAL_SEARCH");
        // For voice clicks this mutates the shared webSearchIntent itself, so the stored intent
        // keeps this explicit target afterwards.
        searchIntent.setClassName("com.google.android.googlequicksearchbox",
                "com.google.android.googlequicksearchbox.SearchActivity");
        try {
            Logger.debug(logger, "Start Google search provider");
            getContext().startActivity(searchIntent);
        }
        catch (Exception exception)
        {
            Logger.error(logger, "Can not use google search provider: " + exception.getLocalizedMessage() + " !!!! now start a normal search intent : " + searchComponent);
            // With no component set, a failed launch only logs.
            if (searchComponent != null)
            {
                Intent searchIntent2 = new Intent();
                searchIntent2.setComponent(searchComponent);
                getContext().startActivity(searchIntent2);
            }
        }
    }
}
