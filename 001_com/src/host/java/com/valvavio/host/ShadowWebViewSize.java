package com.valvavio.host;

import static org.robolectric.util.reflector.Reflector.reflector;

import android.view.View;
import android.webkit.WebView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

/**
 * Stand-in for the WebView renderer's measuring and placing, which Robolectric's WebView leaves out
 * (it lay at 0x0): the view takes the size and place its parent gives, as on a device. It draws no page.
 */
@Implements(WebView.class)
public class ShadowWebViewSize extends ShadowWebView {

  @RealObject private WebView webView;

  @Implementation
  protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    // @Direct runs View's own onMeasure, skipping ShadowWebView's. The measure spec then sets the
    // measured size as for any plain view.
    reflector(ViewReflector.class, webView).onMeasure(widthMeasureSpec, heightMeasureSpec);
  }

  @Implementation
  protected boolean setFrame(int left, int top, int right, int bottom) {
    // View's own setFrame, so the bounds from layout are kept and getWidth and getHeight are no
    // longer 0.
    return reflector(ViewReflector.class, webView).setFrame(left, top, right, bottom);
  }

  /**
   * The reflector reaches View's real methods. Calling them through webView would come back into
   * this shadow.
   */
  @ForType(View.class)
  interface ViewReflector {
    @Direct
    void onMeasure(int widthMeasureSpec, int heightMeasureSpec);

    @Direct
    boolean setFrame(int left, int top, int right, int bottom);
  }
}
