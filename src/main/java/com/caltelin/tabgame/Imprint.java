/*
 * Shows the imprint resource in the base web view and intercepts two link kinds. Privacy policy
 * links open the PrivacyPolicy screen and mailto links open an email chooser. Every other link
 * returns false.
 */
package com.caltelin.tabgame;

import android.content.Intent;
import android.net.Uri;

public class Imprint extends BaseWebviewActivity {
    private static final String LOG_TAG = Imprint.class.getSimpleName();

    @Override
    protected String getActivityTitle() {
        return getString(R.string.activity_menu_imprint);
    }

    @Override
    protected String getWebViewContent() {
        return getString(R.string.imprint_file_name);
    }

    @Override
    public boolean onLinkClicked(String url) {
        if(url != null) {
            // Matches either the local privacy policy file name or any URL under the given privacy
            // policy prefix.
            if(url.equals(getString(R.string.privacy_policy_file_name)) ||
                    url.startsWith("https://privacypolicy.appvendor.example/privacypolicy/game/")) {
                Intent intent = new Intent(this, PrivacyPolicy.class);
                startActivity(intent);
                // Returning true marks the link as handled here.
                return true;
            } else if (url.startsWith("mailto:")) {
                Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse(url));
                intent.putExtra(Intent.EXTRA_EMAIL, url);
                startActivity(Intent.createChooser(intent, ""));
                return true;
            }
        }

        return false;
    }

    /**
     * Left empty, so this screen changes nothing about demo brand visibility.
     */
    @Override
    protected void updateDemoBrandVisibility() {
    }
}
