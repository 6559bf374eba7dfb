/*
 * Supplies the view for a 1x1 launcher desktop widget; tapping the widget opens AdFolderActivity.
 */
package com.obvitix.ad.ui;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;

import com.android.launcher3.plugin.supportlib.WidgetViewProvider;
import com.valvavio.plugin.adwidget.R;

public class WidgetActivity extends WidgetViewProvider {

    @Override
    protected View onCreateView() {
	View view=LayoutInflater.from(getBaseContext()).inflate(R.layout.ad_widget_1x1, null);
	view.setOnClickListener(new View.OnClickListener() {
	    
	    @Override
	    public void onClick(View v) {
		startActivity(new Intent(WidgetActivity.this, AdFolderActivity.class));
	    }
	});
	return view;
    }

    /**
     * The attach, detach, update and destroy hooks do nothing, so the view stays as created.
     */
    @Override
    protected void onAttachedToDestopWindow() {
    }

    @Override
    protected void onDetachedFromDestopWindow() {
    }

    @Override
    protected void updateView() {
    }

    @Override
    protected void onDestoryView() {
    }

}
