/*
 * Base for screens that show raw content from a subclass in a web view on a transparent
 * background. The view is built in onCreate and gets this activity as listener only between
 * onResume and onPause. In onDestroy it is cleared before the super call. The listener callbacks
 * default to doing nothing: onLinkClicked returns false, the default branding footer is visible
 * and nothing is added to the HTML header.
 */
package com.caltelin.tabgame;

import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;

import com.dorvario.pixcore.DorvarioPixCoreActivity;
import com.dorvario.webview.DorvarioWebView;
import com.caltelin.tabgame.activities.DefaultBackgroundActivity;

public abstract class BaseWebviewActivity extends DefaultBackgroundActivity implements DorvarioWebView.OnWebViewListener {

    private static final String LOG_TAG = BaseWebviewActivity.class.getSimpleName();
    private DorvarioWebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Hardware acceleration is requested only on API 16 and above.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED, WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
        }
        setContentView(R.layout.activity_webview);
        webView = (DorvarioWebView) findViewById(R.id.web_view);
        webView.setBackgroundColor(Color.TRANSPARENT);
        // The content is read inside onCreate, so it must not depend on state a subclass sets
        // after calling super.onCreate.
        webView.setRawContent(getWebViewContent());
    }

    @Override
    protected void onResume() {
        super.onResume();
        webView.onResume();
        webView.setListener(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        webView.onPause();
        // Removing the listener keeps web view callbacks from reaching a paused activity.
        webView.setListener(null);
    }

    @Override
    protected void onDestroy() {
        webView.clearWebView();
        super.onDestroy();
    }

    protected void setTextColor(String color) {
        webView.setTextColor(color);
    }

    @Override
    public boolean onLinkClicked(String url) {
        return false;
    }

    @Override
    public void onPageFinished(DorvarioWebView dorvarioWebView) {
        // do nothing
    }

    @Override
    public DorvarioPixCoreActivity getCurrentActivity() {
        return this;
    }

    @Override
    public int getVisibilityOfFooterForDefaultBranding() {
        return View.VISIBLE;
    }

    @Override
    public String addToHtmlHeader() {
        return "";
    }

    @Override
    protected abstract String getActivityTitle();

    protected abstract String getWebViewContent();

}
