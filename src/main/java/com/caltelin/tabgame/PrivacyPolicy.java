/*
 * Shows the privacy policy as web view content named by a string resource, and intercepts two
 * kinds of link. A link equal to the imprint file name opens the Imprint screen. A "mailto:" link
 * opens a chooser for apps that handle ACTION_SENDTO. Every other URL, and null, is reported as
 * not handled.
 */
package com.caltelin.tabgame;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

public class PrivacyPolicy extends BaseWebviewActivity {

    private static final String LOG_TAG = PrivacyPolicy.class.getSimpleName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTextColor(getString(R.string.app_webview_text_color));
    }

    @Override
    protected String getWebViewContent() {
        return getString(R.string.privacy_policy_file_name);
    }

    @Override
    protected void updateDemoBrandVisibility() {
    }

    @Override
    protected String getActivityTitle() {
        return getString(R.string.privacy_policy);
    }

    @Override
    public boolean onLinkClicked(String url) {
        boolean urlHandled = false;
        if (url != null) {
            // This needs an exact string match, so an imprint link with any prefix or query does
            // not match.
            if (url.equals(getString(R.string.imprint_file_name))) {
                Intent intent = new Intent(this, Imprint.class);
                startActivity(intent);
                urlHandled = true;
            } else if (url.startsWith("mailto:")) {
                Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse(url));
                // The full URL, including the "mailto:" scheme, is passed as the recipient extra.
                intent.putExtra(Intent.EXTRA_EMAIL, url);
                startActivity(Intent.createChooser(intent, ""));
                urlHandled = true;
            }
        }
        // false tells the caller that this activity did not consume the link.
        return urlHandled;
    }
}
