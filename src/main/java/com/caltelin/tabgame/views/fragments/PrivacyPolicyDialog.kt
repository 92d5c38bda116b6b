package com.caltelin.tabgame.views.fragments

import android.content.Intent
import android.os.Bundle
import android.view.ViewGroup
import com.caltelin.tabgame.Imprint
import com.caltelin.tabgame.R

/**
 * Asks for the consent to the privacy policy before the app is used: shows the policy with ok and cancel,
 * and cannot be closed otherwise. The runnables for ok and cancel are set by the caller.
 */
class PrivacyPolicyDialog : WebViewDialog() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setDialogTitle(getString(R.string.privacy_policy))
        setRawContent(getString(R.string.privacy_policy_file_name))
        setOkButtonText(getString(android.R.string.ok))
        setCancelButtonText(getString(R.string.cancel))
        setAllowCancelClick(false)
        setDialogLayputParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
    }

    override fun onLinkClicked(url: String?): Boolean {
        if (url == getString(R.string.imprint_file_name)) {
            startActivity(Intent(requireContext(), Imprint::class.java))
            return true
        }
        return false
    }
}
