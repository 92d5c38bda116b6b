/*
 * A WebView subclass that sets up JavaScript, storage, cache and zoom options, exposes a "vdarsdk"
 * JavaScript bridge, and routes page navigation through its own WebViewClient. Navigation URLs
 * pass through checkUpdateURLAndLayout, which sends "external"-prefixed URLs to an outside viewer,
 * drops "js-frame" calls, resolves relative paths under internalBrowserPath and hands PDFs to
 * PlatformHelper. A client given to setWebViewClient is stored and receives forwarded callbacks
 * instead of replacing the internal client. When htmlAnnot is set, movie, URL and script requests
 * go to it; otherwise PlatformHelper handles them on the UI thread.
 */
package com.ixtanix.android.vdarsdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.ViewConfiguration;
import android.webkit.CookieSyncManager;
import android.webkit.DownloadListener;
import android.webkit.MimeTypeMap;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.io.File;
import java.net.URL;

public class VDARWebView extends WebView {
	
	static private final String TAG = "VDARWebView";
	 /**
	  * The system zoom-controls timeout plus one extra second; destroy() waits this long before
	  * the real destruction runs.
	  */
	 private final long ZOOM_CONTROLS_TIMEOUT =
         ViewConfiguration.getZoomControlsTimeout() + 1000;
	 /**
	  * Bound to the looper of the thread that constructs the view; it runs the delayed destroy.
	  */
	 private final Handler mPrivateHandler = new Handler();
	 private Runnable mZoomControlRunnable;

	/**
	 * When non-null, the view belongs to an annotation: playMovie, openInternalURL and
	 * evalAnnotationJS go to it, and closeBrowser does nothing.
	 */
	private VDARHTMLAnnotation htmlAnnot = null;

	/**
	 * Set once a page finishes loading or a PDF is opened; while false, opening a PDF finishes the
	 * host Activity, since no page was shown.
	 */
	private boolean firstPageOpened = false;
	/**
	 * Base folder for resolving relative URLs and for PlatformHelper calls; empty when the view is
	 * built without an Intent.
	 */
	private String internalBrowserPath;
	public VDARWebView(Context context, AttributeSet attrs) {
		this((Intent) null, context, attrs);
	}
	
	public VDARWebView(Context context) {
		this((Intent) null, context);
	}


	/**
	 * htmlAnnot is assigned after delegating because the private constructor resets it to null.
	 */
	VDARWebView(Context context, VDARHTMLAnnotation annot) {
		this((Intent) null, context);
		htmlAnnot = annot;
	}

	public VDARWebView(Intent intent, Context context) {
		this(intent, context, null);
	}

	private VDARWebView(Intent intent, Context context, AttributeSet attrs) {
		super(context, attrs);
		htmlAnnot = null;
		// getInstance throws if no instance exists yet, so the catch creates one and starts
		// syncing.
		try {
			CookieSyncManager.getInstance();
		} catch (Exception e) {
			CookieSyncManager.createInstance(context);
			CookieSyncManager.getInstance().startSync();
		}

		if (intent != null) {
			// The intent must carry extras; the path is read from the "internalBrowserPath" key
			// and is null if that key is absent.
			Bundle bundle = intent.getExtras();
			internalBrowserPath = bundle.getString("internalBrowserPath");
		} else {
			internalBrowserPath = "";
		}

		this.getSettings().setJavaScriptEnabled(true);
		this.getSettings().setAllowFileAccess(true);
		this.getSettings().setLoadWithOverviewMode(true);
		this.getSettings().setUseWideViewPort(true);
		this.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
		this.setScrollbarFadingEnabled(true);
		this.getSettings().setAppCacheEnabled(true);
		this.getSettings().setBuiltInZoomControls(true);
		this.getSettings().setDisplayZoomControls(false);
		this.getSettings().setSupportZoom(true);
		this.getSettings().setDomStorageEnabled(true);
		this.getSettings().setAllowFileAccess(true);
		this.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
		if (Build.VERSION.SDK_INT >= 16) {
			//Scripts of pages loaded from a file URL may not read other local files or other origins.
			this.getSettings().setAllowFileAccessFromFileURLs(false);
			this.getSettings().setAllowUniversalAccessFromFileURLs(false);
		}
		if (Build.VERSION.SDK_INT >= 17) {
			// And now allowing to play video without user interaction.
			this.getSettings().setMediaPlaybackRequiresUserGesture(false);
		}
		
		/* enable HTML5 application cache */

		File appCacheDir = new File(PlatformHelper.getCachePathForModel(null) + "/appCache");
		if (!appCacheDir.exists()) {
			appCacheDir.mkdirs();
		}

		// Both cache folders sit under the same PlatformHelper cache path and are created before
		// being given to the settings.
		File dbCacheDir = new File(PlatformHelper.getCachePathForModel(null) + "/dbCache");
		if (!dbCacheDir.exists()) {
			dbCacheDir.mkdirs();
		}

		this.getSettings().setDatabaseEnabled(true);
		this.getSettings().setDatabasePath(dbCacheDir.getAbsolutePath());
		this.getSettings().setAppCacheEnabled(true);
		this.getSettings().setAppCachePath(appCacheDir.getAbsolutePath());
		this.getSettings().setDomStorageEnabled(true); 	
				
		// Pages see VDARJavascriptInterface as the global "vdarsdk"; onPageFinished adds helper
		// functions to it, and destroy and closeBrowser remove it.
		this.addJavascriptInterface(new VDARJavascriptInterface(this), "vdarsdk");

		this.clearSslPreferences();
		
		this.setDownloadListener(new DownloadListener() {
			
			@Override
			public void onDownloadStart(String url, String userAgent,
					String contentDisposition, String mimetype,
					long contentLength) {
				// Only PDF downloads are handled: loading stops and PlatformHelper opens the file.
				// Other MIME types are ignored.
				if ("application/pdf".equals(mimetype)) {
					VDARWebView.this.stopLoading();
					PlatformHelper.openPDF(url, VDARWebView.this.internalBrowserPath);
					if (!VDARWebView.this.firstPageOpened) {
						VDARWebView.this.closeBrowser();
					}
					firstPageOpened = true;
                    return;
                }

			}
		});

		// Calls the superclass directly because the overridden setWebViewClient only stores an
		// external client.
		super.setWebViewClient(new InternalCustomWebViewClient());
	}
	
	/**
	 * Returns the URL to load, or null when the URL was handled elsewhere. A match needs more than
	 * the 8-character prefix: "external" followed by an absolute URL loses those 8 characters and
	 * opens in a view intent.
	 */
	public String checkUpdateURLAndLayout(String newURL, Boolean doLoad) {
		if (newURL == null) return newURL;

		if (newURL.length() > 8 && (newURL.substring(0, 8).toLowerCase().equals("external"))) {
			if (this.getContext() instanceof Activity) {
				((Activity)this.getContext()).finish();
			}
			newURL = newURL.substring(8,newURL.length());

			Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(newURL));
			VDARSDKController.getAndroidActivity().startActivity(browserIntent);
			return null;
		}
		if (newURL.length() > 8 && (newURL.substring(0, 8).toLowerCase().equals("js-frame"))) {
			VDARSDKController.log(Log.VERBOSE,TAG,"JS call successfully aborted by browser");
			return null;
		}
		// The URL constructor throws for strings without a known protocol, leaving anURL null,
		// which marks the string as a relative path.
		URL anURL = null;
		try {
			anURL = new URL(newURL);
		}
		catch (Exception e) {}
		if (anURL == null) {
			try {
				newURL = "file://" + this.internalBrowserPath + "/" + newURL;
				anURL = new URL(newURL);
				
				String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(MimeTypeMap.getFileExtensionFromUrl(newURL));
				if ("application/pdf".equals(mimeType)) {
					PlatformHelper.openPDF(newURL, this.internalBrowserPath);
					if (!this.firstPageOpened) {
						this.closeBrowser();
					}
					firstPageOpened = true;
					return null;
				}
			}
			catch (Exception e) {}
		}
		
		// doLoad is unboxed here, so it must not be null.
		if (doLoad) {
			this.loadUrl(newURL);
        }
		return newURL;
	}
	
	private WebViewClient externalWebClient = null;
	
	@Override
	public void setWebViewClient(WebViewClient ext) {
		externalWebClient = ext;
	}
	
	public void playMovie(final String url) {		
		if (htmlAnnot != null) {
			htmlAnnot.playMovie(url);
		}
		else {
			// PlatformHelper is called on the main thread; calls from other threads are posted
			// there through VDARSDKController.
			if (!Looper.getMainLooper().equals(Looper.myLooper())) {
				final VDARWebView self = this;
				VDARSDKController.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						PlatformHelper.playMovie(url, self.internalBrowserPath, true, 0);
					}					
				});
			}
			else {	
				PlatformHelper.playMovie(url, this.internalBrowserPath, true, 0);
			}
		}
	}



	void evalAnnotationJS(final String js) {
		if (htmlAnnot != null) htmlAnnot.evalAnnotationJS(js);
	}
	
	void openInternalURL(final String url) {	
		if (htmlAnnot != null) {
			htmlAnnot.openInternalURL(url);
		}
		else {
			if (!Looper.getMainLooper().equals(Looper.myLooper())) {
				VDARSDKController.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						PlatformHelper.openURL(url, true, true,true, VDARWebView.this.internalBrowserPath);
					}					
				});
			}
			else {			
				PlatformHelper.openURL(url, true, true,true, this.internalBrowserPath);
			}		
		}
	}
	


	private class InternalCustomWebViewClient extends WebViewClient {	
		/**
		 * The URL is processed and loaded (doLoad true) before delegation; the check's result is
		 * discarded, and the return value comes from the external or default client.
		 */
		public boolean shouldOverrideUrlLoading(WebView view, String url){
			checkUpdateURLAndLayout(url, true);
			if (externalWebClient != null) {
				return externalWebClient.shouldOverrideUrlLoading(view, url);
			}
			else {
				return super.shouldOverrideUrlLoading(view,url);
			}
		}
		
		public void onPageFinished(WebView view, String url) {
			// Reset after every page load. Each helper stores its callback and passes the bridge a
			// string naming that slot, e.g. the first call passes
			// 'window.vdarsdkcallbacks_android[0]'.
			String jsLine = "window.vdarsdkcallbacks_android=[];";
			jsLine+="vdarsdk.getPhoneLanguage = function(callback) {window.vdarsdkcallbacks_android.push(callback); vdarsdk.getPhoneLanguageCallbackString('window.vdarsdkcallbacks_android['+(window.vdarsdkcallbacks_android.length-1)+']');};";
			jsLine+="vdarsdk.getUserLocalization = function(callback) {window.vdarsdkcallbacks_android.push(callback); vdarsdk.getUserLocalizationCallbackString('window.vdarsdkcallbacks_android['+(window.vdarsdkcallbacks_android.length-1)+']');};";
			executeJS(jsLine);
			// Must be set before delegating, so later PDF openings no longer close the browser.
			firstPageOpened = true;
			
			if (externalWebClient != null) {
				externalWebClient.onPageFinished(view, url);
			}
			else {
				super.onPageFinished(view, url);
			}
		}
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			if (externalWebClient != null) {
				externalWebClient.onPageStarted(view, url, favicon);
			}
			else {
				super.onPageStarted(view, url, favicon);
			}
		}
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl){
			if (externalWebClient != null) {
				externalWebClient.onReceivedError(view, errorCode, description, failingUrl);
			}
			else {
				super.onReceivedError(view, errorCode, description, failingUrl);
			}
		}
		
	}
	
	@Override
	protected void onDetachedFromWindow() {
		getSettings().setBuiltInZoomControls(true);
		super.onDetachedFromWindow();
	}
	
	/**
	 * On API 19 and above evaluateJavascript is used; older versions load a "javascript:" URL. Off
	 * the UI thread the work is posted to the view's queue, otherwise it runs at once.
	 */
	public void executeJS(final String js) {
		final Runnable r = new Runnable() {
			@Override
			public void run() {
				if (Build.VERSION.SDK_INT >= 19) {
					evaluateJavascript(js, null);
				}
				else {
					loadUrl("javascript:"+js);
				}
			}
		};
		if (Thread.currentThread() != Looper.getMainLooper().getThread()) {
			// we are not executing on UI thread we must post
			this.post(r);
		} else {
			// we are executing on UI thread
			r.run();
		}
	}
	
	@Override
	public void destroy() {
		// The bridge is removed and cookies flushed right away, while super.destroy waits for the
		// zoom timeout. A pending delayed destroy is cancelled first, so repeated calls schedule
		// only one.
		this.removeJavascriptInterface("vdarsdk");
		
		CookieSyncManager.getInstance().sync();
		
		// The actual destruction is delayed until the zoom controls have timed out
		if (mZoomControlRunnable != null) {
			mPrivateHandler.removeCallbacks(mZoomControlRunnable);
		}
		mZoomControlRunnable = new Runnable() {
			@Override
			public void run() {
				VDARWebView.super.destroy();
			}
		};
		mPrivateHandler.postDelayed(mZoomControlRunnable, ZOOM_CONTROLS_TIMEOUT);
	}
	public void closeBrowser(){
		// Acts only without htmlAnnot and only when the context is an Activity, which is then
		// finished.
		Runnable r = new Runnable() {
			@Override
			public void run() {				
				// We only close this if we are in a browser application. (if htmlAnno is null)
				if (htmlAnnot == null) {
					VDARWebView.this.removeJavascriptInterface("vdarsdk");
					if (VDARWebView.this.getContext() instanceof Activity) {
						((Activity)VDARWebView.this.getContext()).finish();
					}
				}
			}
		};
		
		if (Thread.currentThread() != Looper.getMainLooper().getThread()) {
		    // we are not executing on UI thread we must post
			this.post(r);
		} else {			
			r.run();
		}
	}
}
