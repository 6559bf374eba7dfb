/*
 * Shows a promotion web page in a window sized to 95% of the screen width and 85% of its height.
 * The page URL comes from the "promotion_url" intent extra or, if that is absent or empty, from
 * the remote config value of the same name, with the size and language appended as query
 * parameters. Links starting with "http" are opened outside the WebView. A load error or the close
 * button ends the activity.
 */
package com.android.launcher3.firebase;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.android.launcher3.R;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import java.util.Locale;

/**
 * A promotion activity that shows the promotion page in a WebView.
 */
public class MyFirebaseActivity extends Activity {

    @Override
    protected void onCreate( Bundle savedInstanceState ) {
        super.onCreate( savedInstanceState );

        // Stays empty when the launching intent has no extras, as with the launch from
        // PromotionManager.checkPromotion, so the remote config value is used below.
        String promotionUrl = "";
        if (getIntent().getExtras() != null) {
            promotionUrl = getIntent().getExtras().getString("promotion_url", "");
        }
        
        // On a 1080x1920 screen this gives 1026 by 1632 pixels. The cast truncates any fraction.
        int width = (int) (getResources().getDisplayMetrics().widthPixels * 0.95F);
        int height = (int) (getResources().getDisplayMetrics().heightPixels * 0.85F);

        setContentView(R.layout.my_firebase);
        WebView webView = (WebView) findViewById(R.id.web);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading( WebView view, String url ) {
                // Returning true cancels the WebView's own load after handing the URL to an
                // ACTION_VIEW activity. This covers https too, since it also starts with "http".
                // Other schemes return false and load in the WebView.
                if (url != null && url.startsWith("http")) {
                    Intent intent = new Intent( Intent.ACTION_VIEW, Uri.parse( url ) );
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK
                            | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    view.getContext().startActivity( intent );
                    return true;
                }
                return false;
            }

            @Override public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                Toast.makeText(MyFirebaseActivity.this,
                        "Oh no! " + description,
                        Toast.LENGTH_SHORT).show();
                // Any reported load error closes the activity, so a broken page is never left on
                // screen.
                finish();
            }
        });

        FirebaseRemoteConfig remoteConfig = FirebaseRemoteConfig.getInstance();

        int imgWidth = width - webView.getPaddingLeft() + webView.getPaddingRight();
        int imgHeight = height - webView.getPaddingTop() + webView.getPaddingBottom();
        // The empty check picks the source: a push-supplied URL wins, otherwise remote config. The
        // size and language are added as w, h and lang query parameters.
        String url = String.format("%s?w=%s&h=%s&lang=%s",
                promotionUrl.equals("") ? remoteConfig.getString("promotion_url") : promotionUrl,
                imgWidth, imgHeight, Locale.getDefault().getLanguage());
        webView.loadUrl(url);
        Log.d("MyFirebaseActivity", "load url: " + url);
        
        findViewById(R.id. close).setOnClickListener( new View.OnClickListener() {
            @Override public void onClick(View v) {
                finish();
            }
        });

        // Resizes the activity window to the same width and height computed above.
        WindowManager.LayoutParams params =  getWindow().getAttributes();
        params.width = width;
        params.height = height;
        getWindow().setAttributes(params);
    }
}
