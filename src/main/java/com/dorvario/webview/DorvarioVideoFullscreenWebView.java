package com.dorvario.webview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.webkit.WebChromeClient;

/**
 * Used for fullscreen videos. Loads a defined html template and fills it with the video content.
 */
public class DorvarioVideoFullscreenWebView extends DorvarioWebView {
	private static final String LOG_TAG = DorvarioVideoFullscreenWebView.class.getSimpleName();
	private static final String TEMPLATE = "file:///android_asset/html_fullscreen_template.html";

	public DorvarioVideoFullscreenWebView(Context context) {
		super(context);
	}

	public DorvarioVideoFullscreenWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public DorvarioVideoFullscreenWebView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	/**
	 * Set up the webview's properties
	 */
	@Override
	protected void setUpWebView() {
		super.setUpWebView();
		setMediaPlaybackRequiresUserGesture(false);
	}

	/**
	 * Make sure to have a transparent video poster before playback.
	 */
	@Override
	public void setWebChromeClient(WebChromeClient client) {
		super.setWebChromeClient(new WebChromeClient() {

			@Override
			public Bitmap getDefaultVideoPoster() {
				Bitmap bitmap = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_4444);
				Canvas canvas = new Canvas(bitmap);
				canvas.drawARGB(0x00, 0x00, 0x00, 0x00);
				return bitmap;
			}
		});
	}

	/**
	 * Load webview with template.
	 */
	@Override
	protected void loadTemplate() {
		loadUrl(TEMPLATE);
	}

	/**
	 * Construct raw content by setting the video source.
	 *
	 * @param src video source
	 */
	public void setVideoSource(String src) {
		if (src != null && !src.isEmpty()) {
			String content;
			if (src.contains("www.youtube.com")) {
				content = "<iframe " + src + " iframe>";
				content = replaceYoutubeIFrame(this, content);
			} else {
				content =
						"<video controls=\"controls\" autoplay=\"autoplay\"><source src=\"" + TextUtils.htmlEncode(src) + "\">No Video Support</video>";
			}
			setRawContent(content);
		}
	}

	/**
	 * Function not needed for videos.
	 */
	@Override
	protected void checkForAutoplay() {
		//Do nothing
	}
}
