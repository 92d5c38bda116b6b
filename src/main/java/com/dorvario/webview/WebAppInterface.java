package com.dorvario.webview;

import android.util.Log;
import android.webkit.JavascriptInterface;

public class WebAppInterface
{
    private static final String LOG_TAG = WebAppInterface.class.getSimpleName();

    private DorvarioWebView webView;

    public WebAppInterface( DorvarioWebView webView ) {
        this.webView = webView;
    }

    /**
     * Called from the page with the last video that has autoplay set
     * @param newContent the source tag of that video
     */
    @JavascriptInterface
    public void onLastVideoWithAutoplayReceived( String newContent ) {

        Log.d( LOG_TAG, "onLastVideoWithAutoplayReceived: " + newContent );
        webView.startFullscreenOnce( newContent );

    }


}
