/*
 * Shows the licenses resource in the base web view under its own title and leaves demo brand
 * visibility unchanged.
 */
package com.caltelin.tabgame;

public class Licenses extends BaseWebviewActivity {
    private static final String LOG_TAG = Licenses.class.getSimpleName();


    @Override
    protected String getActivityTitle() {
        return getString(R.string.activity_title_licenses);
    }

    @Override
    protected String getWebViewContent() {
        return getString(R.string.licenses_file_name);
    }

    @Override
    protected void updateDemoBrandVisibility() {
    }
}
