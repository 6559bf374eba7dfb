package com.valvavio.host;

import android.appwidget.AppWidgetHostView;
import android.appwidget.AppWidgetProviderInfo;
import android.widget.RemoteViews;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAppWidgetHostView;

/**
 * An app widget's view as a device shows it before the provider's first update: the provider's
 * initial layout (Robolectric's view stays empty until an update).
 */
@Implements(AppWidgetHostView.class)
public class ShadowWidgetLayout extends ShadowAppWidgetHostView {

  @Implementation
  @Override
  protected void setAppWidget(int appWidgetId, AppWidgetProviderInfo info) {
    // super runs first, so the view holds the id and info before the initial layout is applied.
    super.setAppWidget(appWidgetId, info);
    // info may be null. An initialLayout of 0 means no layout; Start.installProvider also gives 0
    // for a layout name it cannot find.
    if (info != null && info.initialLayout != 0) {
      // The RemoteViews is made in the provider's package, so the layout id is resolved there.
      updateAppWidget(new RemoteViews(info.provider.getPackageName(), info.initialLayout));
    }
  }
}
