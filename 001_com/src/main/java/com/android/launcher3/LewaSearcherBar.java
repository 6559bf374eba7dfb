/*
 * Search bar whose click opens the activity named by searchComponent.
 */
package com.android.launcher3;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.View;

import com.android.launcher3.searchbar.AbstractSearchBar;

public class LewaSearcherBar extends AbstractSearchBar{

  public LewaSearcherBar(Context context, AttributeSet attrs) {
    super(context, attrs);
	}

  public LewaSearcherBar(Context context) {
    super(context);
	}

  @Override
  protected void onSearchClick(View v) {
    // With no component set, a click does nothing; otherwise an explicit intent starts that
    // activity from the view's context.
    if (searchComponent != null) {
      Intent intent = new Intent();
      intent.setComponent(searchComponent);
      getContext().startActivity(intent);
    }
  }
}
