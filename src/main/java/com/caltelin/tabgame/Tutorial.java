/*
 * Web view screen with the tutorial title, whose content is named by the tutorial_file_name string
 * resource.
 */
package com.caltelin.tabgame;

public class Tutorial extends BaseWebviewActivity {
	private static final String LOG_TAG = "Tutorial";

	@Override
	protected String getWebViewContent() {
		return getString(R.string.tutorial_file_name);
	}

	@Override
	protected String getActivityTitle() {
		return getString(R.string.activity_title_tutorial);
	}
}
