/*
 * Displays either a file: URL or an HTML fragment inside a WebView, and manages autoplay and
 * fullscreen video for that content. For text, setRawContent stores the content and calls
 * fillWebView. fillWebView picks the font size and the media gesture policy, then loads the asset
 * template while the view is invisible. When the page finishes, onWebViewPageFinished fades the
 * view in and pushes the content into the template through JavaScript, with YouTube iframes
 * resized. It can also ask the page for its last autoplay video, which comes back through the
 * Android interface into startFullscreenOnce. The listener supplies link handling, page-finished
 * notice and the activity that hosts fullscreen dialogs, and fullscreenFragment is shared state
 * that keeps only one fullscreen dialog open.
 */
package com.dorvario.webview;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Build;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.core.content.ContextCompat;

import com.dorvario.core.DorvarioCoreActivity;
import com.dorvario.core.DorvarioCoreApplication;
import com.dorvario.core.utils.StringHelper;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * This class allows some customization based on content
 * one can't tell the class that all videos are autoplay or anything alike
 */

public class DorvarioWebView extends WebView
{
    private static final String LOG_TAG = DorvarioWebView.class.getSimpleName();
    /**
     * Asset page used for text content; the JavaScript calls below expect it to define
     * replaceMedia, setBodyColor, setUseRtl, pauseMedia and getLastVideoWithAutoplay.
     */
    private static final String TEMPLATE = "file:///android_asset/html_template.html";

    /**
     * Size 22 is used for phones with short text and for tablets in the other cases; size 32 only
     * for tablets with short text when scaling is on.
     */
    private static final int WEBVIEW_TEXTSIZE = 22;
    private static final int WEBVIEW_TEXTSIZE_TABLET = 32;

    /**
     * May be null; every use below checks it, and without it fullscreen cannot open because the
     * activity comes from here.
     */
    private OnWebViewListener listener;
    /**
     * Starts as "" and is never set to null, because the setter ignores null, so the equals check
     * in setRawContent is safe.
     */
    private String rawContent = "";

    /**
     * An empty value leaves the template's body color unchanged.
     */
    private String textColor = "";
    private boolean useRTL = false;
    /**
     * One-shot flag: read by checkForAutoplay before the load and cleared by
     * checkIfShouldPlayFullscreen after the page finishes.
     */
    private boolean shouldPlayFullscreenOnce = false;
    private boolean scaleTextSizeWithStringLength;
    /**
     * Optional container whose visibility and scroll position mirror this view's.
     */
    private View parentView;
    /**
     * Non-null while a fullscreen dialog is open; both the chrome client and startFullscreenOnce
     * test it to avoid opening a second one.
     */
    private FullscreenFragment fullscreenFragment;

    /**
     * Exposed to page scripts under the name "Android", so the page can report its autoplay video
     * back.
     */
    private final WebAppInterface webAppInterface = new WebAppInterface( this );
    /**
     * A single instance is kept so getMyChromeClient always returns the same client unless a
     * subclass overrides it.
     */
    private final WebChromeClient chromeClient = new MyWebChromeClient();

    public DorvarioWebView( Context context) {
        // Every constructor wraps the context the same way and then runs setUpWebView, so the
        // settings do not depend on which constructor inflated the view.
        super(getFixedContext( context ));
        this.setUpWebView();
    }

    public DorvarioWebView( Context context, AttributeSet attrs) {
        super(getFixedContext( context ), attrs);
        this.setUpWebView();
    }

    public DorvarioWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(getFixedContext( context ), attrs, defStyleAttr);
        this.setUpWebView();
    }

    /**
     * Only on API 21 and 22 (at least Lollipop and below M) is a context built from an empty
     * Configuration returned; on any other level the caller's context passes through unchanged.
     */
    private static Context getFixedContext(Context context) {
        if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && Build.VERSION.SDK_INT < Build.VERSION_CODES.M ) {
            return context.createConfigurationContext(new Configuration());
        }
        return context;
    }

    /**
     * True for any "<iframe" substring, YouTube or not; a null argument throws
     * NullPointerException, so callers pass the never-null rawContent or a URL.
     */
    public static boolean hasYoutubeIframe( String rawContent )
    {
        return rawContent.contains( "<iframe" );
    }

    @Override
    public void onResume() {
        super.onResume();
    }
    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void setBackgroundColor( int color ) {
        super.setBackgroundColor( color );

    }

    /**
     * fillWebView hides and shows through this method, so empty content also hides parentView.
     */
    @Override
    public void setVisibility( int visibility ) {
        super.setVisibility( visibility );

        if ( parentView != null ){
            parentView.setVisibility( visibility );
        }
    }

    @Override
    public void scrollTo( int x, int y ) {
        super.scrollTo( x, y );

        if ( parentView != null ){
            parentView.scrollTo( x, y );
        }
    }

    public void setListener(OnWebViewListener listener) {
        this.listener = listener;
    }

    public OnWebViewListener getListener() {
        return listener;
    }



    public String getRawContent() {
        return rawContent;
    }


    /**
     * Null is ignored and identical content does not reload, so setting the same string twice
     * loads once. Setters such as setTextColor, setUseRTL and setShouldPlayFullscreenOnce never
     * load anything themselves; their values are read during the next fill or page finish.
     */
    public void setRawContent(String rawContent )
    {
        if ( rawContent == null ){
            return;
        }

        if ( !this.rawContent.equals( rawContent )  ){
            this.rawContent = rawContent;
            fillWebView();
        }
    }

    /**
     * The string is passed to the page's setBodyColor after JavaScript escaping, so quotes in it
     * cannot end the literal.
     */
    public void setTextColor(String hexTextColor) {
        this.textColor = hexTextColor;
    }

    public void setUseRTL(boolean RTL) {
        useRTL = RTL;
    }

    public void setParentView(View parentView) {
        this.parentView = parentView;
    }

    public void setScaleTextSizeWithStringLength(boolean scale) {
        this.scaleTextSizeWithStringLength = scale;
    }

    public void setShouldPlayFullscreenOnce(boolean shouldPlayFullscreenOnce) {
        this.shouldPlayFullscreenOnce = shouldPlayFullscreenOnce;
    }

    /**
     * The setting only applies on API 17 and above; on older levels the call does nothing.
     */
    public void setMediaPlaybackRequiresUserGesture(boolean mediaRequiresUserGesture ){
        if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && getSettings() != null ) {
            getSettings().setMediaPlaybackRequiresUserGesture( mediaRequiresUserGesture );
        }
    }

    /**
     * Called from every constructor. Below API 17 the JavaScript interface is not registered, so
     * the page cannot call back and startFullscreenOnce is then reached only by direct Java calls.
     */
    protected void setUpWebView()
    {
        this.setFocusable(false);
        this.setFocusableInTouchMode(false);

        this.getSettings().setJavaScriptEnabled(true);
        this.getSettings().setDomStorageEnabled(true);
        this.getSettings().setBuiltInZoomControls(true);
        this.getSettings().setDisplayZoomControls(false);
        this.getSettings().setSupportZoom(true);
        this.getSettings().setDefaultTextEncodingName("utf-8");

        if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1  ) {
            this.addJavascriptInterface( webAppInterface, "Android" );
        }

        // Goes through the overridable getter so a subclass can install its own chrome client.
        this.setWebChromeClient( getMyChromeClient() );

        this.setWebViewClient(new WebViewClient()
        {

            // The listener decides first. Then http, https, tel, sms, smsto, mms and mmsto URLs
            // open in another app through ACTION_VIEW, and mailto opens a send chooser. Returning
            // true for these means the WebView itself never navigates to them; any other scheme
            // returns false and the WebView handles it.
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url)
            {
                // the listener gets the first chance to handle the link
                boolean overrideUrlCalled = listener != null && listener.onLinkClicked(url);
                if( overrideUrlCalled )
                    return true;

                if ( url != null && ( url.startsWith( "http://" ) || url.startsWith( "https://" ) || url.startsWith( "tel:" ) ||
                        url.startsWith( "sms:" ) || url.startsWith( "smsto:" ) || url.startsWith( "mms:" ) ||  url.startsWith( "mmsto:" ) )) {
                    view.getContext().startActivity(
                            new Intent(Intent.ACTION_VIEW, Uri.parse( url )));
                    return true;
                } else if ( url != null && url.startsWith( "mailto:" ) ) {
                    Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse( url ));
                    // EXTRA_EMAIL receives the whole mailto URL string, not just the address part.
                    intent.putExtra(Intent.EXTRA_EMAIL, url);
                    view.getContext().startActivity(
                            Intent.createChooser(intent, ""));
                    return true;
                }
                return false;
            }

            @Override
            public void onPageFinished(WebView view, String url)
            {
                onWebViewPageFinished();
            }
        });

    }

    protected WebChromeClient getMyChromeClient() {
        return chromeClient;
    }

    /**
     * Content with no visible text and no iframe hides the view: "<p> </p>" becomes GONE, while
     * "<iframe src=...></iframe>" stays visible. A "file:" prefix selects the URL path; anything
     * else goes through the template.
     */
    public void fillWebView() {

        if( StringHelper.removeHtmlTags( rawContent ).trim().isEmpty() && !hasYoutubeIframe( rawContent ) ){
            setVisibility( View.GONE );
            return;
        }
        setVisibility( View.VISIBLE );

        if ( this.rawContent.startsWith("file:") ) {
            this.fillWebViewWithUrl( this.rawContent );
        }
        else{
            this.fillWebViewWithText();
        }
    }

    /**
     * Applies the same emptiness check to the URL itself. On tablets the default font is 22. The
     * view is made INVISIBLE right after loadUrl, and onWebViewPageFinished shows it again with
     * the fade.
     */
    public void fillWebViewWithUrl( String url ) {

        if( StringHelper.removeHtmlTags( url ).trim().length() <= 0 && !hasYoutubeIframe( url ) ){
            setVisibility( View.GONE );
            return;
        }
        setVisibility( View.VISIBLE );

        if ( url.trim().isEmpty() ){
            return;
        }

        if( DorvarioCoreApplication.isTablet() ){
            this.getSettings().setDefaultFontSize(WEBVIEW_TEXTSIZE);
        }

        this.loadUrl( url );
        setVisibility(View.INVISIBLE);
    }

    /**
     * Order: make visible and fade from transparent to opaque over 500 ms, then inject the
     * content, then color, RTL, the fullscreen request and finally the listener. The content is
     * passed through StringHelper.bbcode, then replaceYoutubeIFrame, then escaped to fit inside
     * the single-quoted JavaScript argument.
     */
    private void onWebViewPageFinished() {

        setVisibility( View.VISIBLE );
        Animation animation = new AlphaAnimation( 0f, 1f );
        animation.setDuration( 500 );
        this.startAnimation( animation );

        callJavascript("javascript:replaceMedia('loading_content', '" +
                escapeJavascriptString( replaceYoutubeIFrame(this, StringHelper.bbcode( rawContent ) ) ) + "')" );


        if ( textColor!= null && !textColor.isEmpty()) {
            callJavascript("javascript:setBodyColor('" + escapeJavascriptString( textColor ) + "')");
        }

        if ( useRTL ) {
            callJavascript("javascript:setUseRtl('rtl')");
        }

        checkIfShouldPlayFullscreen();

        if ( listener != null ) listener.onPageFinished( this );

    }

    /**
     * Null becomes "". Each character is escaped in one pass, so a backslash added for a quote is
     * never escaped again: It's "a" becomes It\'s \"a\". U+2028 and U+2029 are escaped because
     * they end a JavaScript string literal just as a newline does.
     */
    private static String escapeJavascriptString( String value ) {
        if ( value == null ) {
            return "";
        }
        StringBuilder sb = new StringBuilder( value.length() );
        for ( char c : value.toCharArray() ) {
            switch ( c ) {
                case '\\': sb.append( "\\\\" ); break;
                case '\'': sb.append( "\\'" ); break;
                case '"': sb.append( "\\\"" ); break;
                case '\n': sb.append( "\\n" ); break;
                case '\r': sb.append( "\\r" ); break;
                case '\u2028': sb.append( "\\u2028" ); break;
                case '\u2029': sb.append( "\\u2029" ); break;
                default: sb.append( c );
            }
        }
        return sb.toString();
    }

    /**
     * Null or empty input is ignored, and a missing "javascript:" prefix is added. On API 19+
     * evaluateJavascript receives the prefix too, which JavaScript parses as a statement label, so
     * the call still runs; its result is discarded. Older levels run it through loadUrl.
     */
    public void callJavascript( String functionWithoutPrefix ){
        if ( functionWithoutPrefix != null && !functionWithoutPrefix.isEmpty() ) {
            if ( !functionWithoutPrefix.startsWith("javascript:") ){
                functionWithoutPrefix = "javascript:" + functionWithoutPrefix;
            }

            if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT  ) {
                evaluateJavascript( functionWithoutPrefix , null );
            } else {
                loadUrl( functionWithoutPrefix );
            }

        }
    }

    /**
     * Media is paused while the page is still loaded, before the blank page replaces it. The
     * clients are then detached so no later callbacks reach this view or its listener, and history
     * is cleared.
     */
    public void clearWebView(){
        callJavascript("pauseMedia()" );
        loadUrl("about:blank");
        stopLoading();
        this.setWebChromeClient( null );
        this.setWebViewClient( null );
        this.removeAllViews();
        this.clearHistory();
    }

    /**
     * Handles HTML5 fullscreen requests from the page by showing the supplied view in a
     * FullscreenFragment dialog.
     */
    private class MyWebChromeClient extends WebChromeClient
    {

        private View mCustomView;
        private CustomViewCallback mCustomViewCallback;
        private int mOriginalSystemUiVisibility;
        /**
         * Returns a 1x1 fully transparent bitmap, so nothing visible is drawn as the poster before
         * playback.
         */
        @Override
        public Bitmap getDefaultVideoPoster() {

            Bitmap bitmap = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_4444);
            Canvas canvas = new Canvas(bitmap);
            canvas.drawARGB(0, 0, 0, 0);
            return bitmap;
        }

        /**
         * A second request while a dialog or custom view is showing closes it instead, acting as a
         * toggle. Without a listener there is no activity to host the dialog, so the WebView is
         * told at once that the view is hidden. Otherwise the view and callback are kept for
         * onHideCustomView.
         */
        @Override
        public void onShowCustomView(View view, CustomViewCallback callback)
        {
            Log.d( LOG_TAG, "--onShowCustomView" );
            // if a fullscreen view is already shown, hide instead of opening another one
            if ( fullscreenFragment != null ) {
                onHideCustomView();
                return;
            }
            if (mCustomView != null) {
                onHideCustomView();
                return;
            }
            if ( listener == null ) {
                callback.onCustomViewHidden();
                return;
            }
            mCustomView = view;
            view.setBackground( ContextCompat.getDrawable(getContext(), R.color.black) );
            mCustomViewCallback = callback;

            fullscreenFragment = new FullscreenFragment();
            fullscreenFragment.setCustomView( mCustomView );
            fullscreenFragment.show( listener.getCurrentActivity().getSupportFragmentManager(), "FULLSCREEN" );

        }

        /**
         * The callback is nulled after it is notified, so the WebView hears about the hide at most
         * once per shown view.
         */
        @Override
        public void onHideCustomView() {

            Log.d( LOG_TAG, "--onHideCustomView" );

            if( fullscreenFragment != null ){
                fullscreenFragment.dismiss();
                fullscreenFragment = null;
            }

            mCustomView = null;
            if (mCustomViewCallback != null) {
                mCustomViewCallback.onCustomViewHidden();
                mCustomViewCallback = null;
            }
        }
    }

    /**
     * Runs once per set flag: WebAppInterface.onLastVideoWithAutoplayReceived forwards what the
     * page sends back to startFullscreenOnce.
     */
    private void checkIfShouldPlayFullscreen() {
        if ( shouldPlayFullscreenOnce ) {
            shouldPlayFullscreenOnce = false;
            callJavascript("javascript:getLastVideoWithAutoplay()");
        }
    }

    /**
     * Acts only when no dialog is open, a listener exists and the trimmed text starts with
     * "<source ". The link is the text between the first two double quotes: <source src="a.mp4"
     * type="video/mp4"> gives a.mp4. With one quote or none, secondIndex is -1 and nothing
     * happens.
     */
    public void startFullscreenOnce( String src ){
        if ( src != null && !src.isEmpty() ) {
            if ( fullscreenFragment == null && listener != null && src.trim().startsWith("<source ") ) {
                int firstIndex = src.indexOf("\"");
                int secondIndex = src.indexOf("\"", firstIndex + 1);
                if ( firstIndex < secondIndex ) {
                    String link = src.substring( firstIndex + 1, secondIndex );

                    fullscreenFragment = new FullscreenFragment();
                    fullscreenFragment.setVideoSource( link );
                    fullscreenFragment.show( listener.getCurrentActivity().getSupportFragmentManager(), "FULLSCREEN" );
                    // Clearing the field on dismiss lets a later call open a new dialog.
                    fullscreenFragment.setListener(new FullscreenFragment.FullscreenListener() {
                        @Override
                        public void onDismiss() {
                            fullscreenFragment = null;
                        }
                    });
                }
            }
        }
    }

    /**
     * Font size and the media gesture policy are set before loadTemplate, so the new page is
     * created with them; scrolling to the top also resets parentView.
     */
    private void fillWebViewWithText()
    {
        setDefaultFontSize( rawContent );

        this.scrollTo(0,0);
        checkForAutoplay();
        loadTemplate();
    }


    /**
     * With the one-shot flag set, the gesture requirement is dropped only when an audio block has
     * autoplay="autoplay" and no video block does. Audio autoplay alone gives false; a video
     * match, or both, gives true. The attribute must match exactly, so a bare autoplay attribute
     * is not counted. Without the flag, playback always needs a gesture.
     */
    protected void checkForAutoplay() {
        if ( shouldPlayFullscreenOnce ) {
            boolean foundVideo = false;
            List<String> videos = StringHelper.findFromStartToEndString( rawContent, "<video ", "</video>" );
            for ( String vid : videos ) {
                if ( vid.contains("autoplay=\"autoplay\"") ) {
                    foundVideo = true;
                }
            }
            boolean foundAudio = false;
            if (!foundVideo) {
                List<String> audios = StringHelper.findFromStartToEndString(rawContent, "<audio ", "</audio>");
                for (String aud : audios) {
                    if (aud.contains("autoplay=\"autoplay\"")) {
                        foundAudio = true;
                    }
                }
            }

            //strangely enough we DON'T have to set the mediaPlaybackRequiresUserGesture as false...
            setMediaPlaybackRequiresUserGesture( !foundAudio );

        } else {
            //we prevent all media from starting on its own
            setMediaPlaybackRequiresUserGesture( true );
        }
    }

    /**
     * Stays hidden until onWebViewPageFinished fades the page in with its content.
     */
    protected void loadTemplate(){
        setVisibility( View.INVISIBLE );
        loadUrl( TEMPLATE );
    }

    /**
     * With scaling on and at most 100 visible characters, tablets get 32 and phones 22. Otherwise
     * tablets get 22 and phones keep the current setting, which persists from earlier loads; for
     * example, a phone that showed "Hello" stays at 22 for later long texts.
     */
    private void setDefaultFontSize( String contentToFill ){

        boolean isTablet =DorvarioCoreApplication.isTablet();

        if( contentToFill != null && !contentToFill.isEmpty() && scaleTextSizeWithStringLength) {
            if( StringHelper.removeHtmlTags( contentToFill ).trim().length() <= 100 ){
                if( isTablet ){
                    this.getSettings().setDefaultFontSize(WEBVIEW_TEXTSIZE_TABLET);
                } else {
                    this.getSettings().setDefaultFontSize( WEBVIEW_TEXTSIZE );
                }
            }
            else {
                if( isTablet  ){
                    this.getSettings().setDefaultFontSize(WEBVIEW_TEXTSIZE);
                }
            }
        } else {
            if( isTablet ){
                this.getSettings().setDefaultFontSize( WEBVIEW_TEXTSIZE );
            }
        }
    }

    /**
     * After newlines are removed, "[Loading_media_...]" markers are deleted one by one until none
     * match. getMatch returns "" unless the text contains "youtube.com", so without it the loop
     * runs once as a no-op.
     */
    @Deprecated
    public static String removeScriptFunktion( String content) {
        String newContent = content.replace("function replace(id, newContent) { document.getElementById(id).innerHTML = newContent; }", "" );
        newContent = newContent.replace( "\n", "" );

        String match;
        if ( newContent.contains("[Loading_media") ) {
            do {
                match = getMatch( newContent, "\\[(Loading_media_.*?)\\]" );
                Log.d(LOG_TAG, "---match: " + match);
                newContent = newContent.replace(match, "");
            } while ( !match.isEmpty() );
        }
        return  newContent;
    }


    /**
     * Each "<iframe" up to the next "iframe>" is examined, and only spans that yield a YouTube id
     * are replaced. If both size attributes are present, the width becomes 95% of the measured
     * width in dp, keeping the aspect ratio. Example: 1080 px gives 1080/100=10 by integer
     * division, times 95 is 950, and at density 2.75 that is about 345.5; a 560x315 frame then
     * gets height about 194.3. A missing width gives 640x360; a missing height keeps the parsed
     * width with height 360.
     */
    protected static String replaceYoutubeIFrame( DorvarioWebView webView, String content ) {

        if ( webView == null || content == null || content.isEmpty() ) return content;

        // An unmeasured view gives 0 here, which makes both scaled dimensions 0.
        int maxWebViewWidth = webView.getMeasuredWidth();
        double deviceDensity = 1;

        try {
            // If the resources are unavailable, density stays 1 and pixels are used as dp.
            deviceDensity = DorvarioCoreApplication.getRes().getDisplayMetrics().density;
        } catch ( NullPointerException e) {
            Log.e( LOG_TAG, "", e );
        }

        int iFrameStartIndex = 0;
        String oldIFrame = "";
        String youtubeLink = "";
        String youtubeWidth = "";
        String youtubeHeight = "";
        int iFrameEndIndex = 0;
        double newHeight;
        double newWidth;

        while ( iFrameStartIndex != -1 )
        {
            iFrameStartIndex = content.indexOf("<iframe", iFrameStartIndex);
            if ( iFrameStartIndex != -1 )
            {
                // Matches the closing "</iframe>"; adding 7 includes it in the span. With no
                // closing tag the iframe is left as it is.
                iFrameEndIndex = content.indexOf("iframe>", iFrameStartIndex);
                if ( iFrameEndIndex != -1 )
                {
                    iFrameEndIndex += 7;
                    oldIFrame = content.substring( iFrameStartIndex, iFrameEndIndex );
                    youtubeLink = getYoutubeLink( oldIFrame );
                    if ( !youtubeLink.isEmpty() )
                    {

                        youtubeWidth = getYoutubeWidth( oldIFrame );
                        youtubeHeight = getYoutubeHeight( oldIFrame );
                        newWidth = 640;
                        try {
                            newWidth = Double.parseDouble(youtubeWidth);
                            newHeight = Double.parseDouble( youtubeHeight );
                        } catch ( NumberFormatException e ) {
                            Log.e( LOG_TAG, "iframe wrong format: " + oldIFrame, e );
                            newHeight = 360;
                        }

                        if ( !youtubeWidth.isEmpty()
                            && !youtubeHeight.isEmpty() ) {
                            //scale to 95% of the view width, keeping the aspect ratio
                            double widthDouble = maxWebViewWidth / 100 * 95;
                            widthDouble = widthDouble / deviceDensity;
                            newHeight = widthDouble / ( newWidth / newHeight );
                            newWidth = widthDouble ;
                        }


                        content = content.replace( oldIFrame, getNewYoutubeIFrame(youtubeLink, newWidth , newHeight));
                    }
                }
                // Moving past the current "<iframe" also skips a replacement, which starts at the
                // same index.
                iFrameStartIndex += 7;
            }
        }
        return content;
    }

    /**
     * Takes the text after watch?v=, /videos/ or embed/ up to #, & or ?: ".../embed/abc123?rel=0"
     * gives "abc123".
     */
    private static String getYoutubeLink( String getIframeLink ) {
        return getMatch( getIframeLink, "(?<=watch\\?v=|/videos/|embed\\/)[^#\\&\\?]*" );
    }

    //expects the form height="<digits>"
    private static String getYoutubeHeight( String oldIframe  ) {
        // Lazily matches digits up to the closing quote; substring drops the 8-character height="
        // prefix and the final quote, so height="315" gives "315". Single-quoted or unquoted
        // values give "".
        String match = getMatch( oldIframe, "height=(\")(\\d)*?\\1" );
        if ( !match.isEmpty() ) {
            return match.substring(8, match.length() - 1);
        }
        return "";
    }

    //expects the form width="<digits>"
    protected static String getYoutubeWidth( String oldIframe  ) {
        // Same as the height case with the 7-character width=" prefix: width="560" gives "560".
        String match = getMatch( oldIframe, "width=(\")(\\d)*?\\1" );
        if ( !match.isEmpty() ) {
            return match.substring(7, match.length() - 1);
        }
        return "";
    }

    /**
     * Returns the first match, or "" when the text lacks "youtube.com" or nothing matches; the
     * pattern is compiled on every call.
     */
    private static String getMatch( String content, String regex ) {
        if ( content.contains("youtube.com") ) {
            Pattern pattern = Pattern.compile(regex);
            Matcher matcher = pattern.matcher( content );

            if ( matcher.find() ) {
                return matcher.group();
            }
        }
        return "";
    }

    /**
     * Width and height are doubles, so they appear with decimals, such as width="640.0".
     */
    protected static String getNewYoutubeIFrame( String youtubeLink, double width, double height ) {
        return "<iframe src=\"https://www.youtube.com/embed/"+ youtubeLink +"?enablejsapi=1&amp;autoplay=1\" type=\"text/html\" allowfullscreen=\"\" frameborder=\"0\" width=\""+ width +"\" height=\""+ height +"\"></iframe>";
    }

    /**
     * For each "base64," the enclosing tag runs from the "<" before the preceding '="data:' to the
     * first ">" after the value's closing quote. A <source tag is widened to the previous tag and
     * the next ">", so <video controls><source src="data:...base64,xyz"></video> is returned
     * whole.
     */
    public static ArrayList<String> findMediaStrings( String rawContent ) {

        ArrayList<String> all = new ArrayList<>();
        String small = "";
        int startIndex = 0;
        int beginIndex ;
        int imgSrcIndex ;
        int iframeSrcIndex ;
        int lastLessThanIndex ;
        int lastSourceLessThanIndex ;

        //find the tags holding base64 data
        while ( startIndex != -1 && startIndex < rawContent.length() ) {
            imgSrcIndex = rawContent.indexOf( "base64,", startIndex );
            if ( imgSrcIndex != -1 ) {
                iframeSrcIndex = rawContent.lastIndexOf( "=\"data:", imgSrcIndex);
                beginIndex = rawContent.indexOf( "\"", imgSrcIndex ); //end of the attribute value
                lastLessThanIndex = rawContent.lastIndexOf( "<", iframeSrcIndex );
                startIndex = rawContent.indexOf( ">", beginIndex ); //end of the tag
                if ( lastLessThanIndex != -1 && startIndex != rawContent.length() ){
                    small = rawContent.substring( lastLessThanIndex, startIndex + 1 );
                    if ( small.startsWith( "<source " ) ) {
                        //include the surrounding media tag
                        lastSourceLessThanIndex = rawContent.lastIndexOf("<", lastLessThanIndex - 1);
                        startIndex = rawContent.indexOf(">", startIndex + 1);
                        if (lastSourceLessThanIndex != -1 && startIndex != rawContent.length()) {
                            small = rawContent.substring(lastSourceLessThanIndex, startIndex + 1);
                        }
                    }
                    all.add( small );
                }
                startIndex = startIndex + 1;
            } else {
                startIndex = -1;
            }
        }

        return all;
    }

    /**
     * Returns the text after "base64," up to the next ">" or the end, so
     * src="data:image/png;base64,AAAA"> gives AAAA" with the quote included.
     */
    private static String getOnlyBase64String( String rawBase64 ) {
        String test = rawBase64;
        String base64 = "base64,";
        int startIndex = test.indexOf( base64 );
        int endIndex = test.indexOf( ">", startIndex ); //finds ' '>'
        if ( endIndex <= startIndex ) {
            endIndex = test.length();
        }
        return test.substring(startIndex + base64.length(), endIndex);
    }

    /**
     * Lines are joined without line breaks. On an IOException, whatever was read so far is
     * returned, which is "" if the asset cannot be opened.
     */
    protected String readAssetsTemplate( String templateFileName ) {
        String myreadline = "";
        BufferedReader br = null;
        try {
            br = new BufferedReader( new InputStreamReader( this.getContext().getAssets().open( templateFileName ), "UTF-8") );
            String temp;
            while ((temp = br.readLine()) != null) {
                myreadline += temp;
            }
        } catch ( IOException e ) {

        } finally {

            if ( br != null ) {
                try {
                    br.close();
                } catch ( IOException e ) {

                }
            }

        }

        return myreadline;
    }

    /**
     * Interface used to notify an DorvarioWebView user when onPageFinished is called and if a link has been clicked
     */
    public interface OnWebViewListener{
        /**
         * whenever a link is clicked first we want to check in the implementing activity if we need to maybe
         * redirect to an external browser or open an inapp browser or anything
         * @return whether the click was handled
         */
        boolean onLinkClicked( String url );

        String addToHtmlHeader();

        /**
         * whenever on page finished is called
         */
        void onPageFinished(DorvarioWebView www);

        /**
         * Supplies the fragment manager for fullscreen dialogs; it is called without a null check
         * once a listener exists.
         */
        DorvarioCoreActivity getCurrentActivity();
    }

}
