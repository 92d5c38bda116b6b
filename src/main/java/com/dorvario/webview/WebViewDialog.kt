/*
 * Shows rawContent in a DorvarioWebView inside a dialog, with an OK button and an optional cancel
 * button. Callers set the public vars before the dialog is shown. onCreateDialog and onCreateView
 * handle the title, and onViewCreated passes the display flags to the web view, wires the buttons
 * and calls loadWebView. onStart sizes and dims the window, and onResume and onPause pass through
 * to the web view.
 */
package com.dorvario.webview

import android.app.Dialog
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.widget.Button
import androidx.fragment.app.DialogFragment
import com.dorvario.core.DorvarioCoreActivity
import com.dorvario.core.DorvarioCoreApplication
import com.dorvario.core.callbacks.Callback

open class WebViewDialog : DialogFragment(),  DorvarioWebView.OnWebViewListener {

    companion object {

    }

    /**
     * Copied into isCancelable in onViewCreated; when false, back presses and outside touches
     * don't dismiss the dialog.
     */
    var allowCancelClick: Boolean = true
    var rawContent: String = ""
    var dialogTitle: String = ""
    /**
     * Zero leaves the OK button's text and click handler as the layout defines them.
     */
    var okButtonText: Int = android.R.string.ok
    /**
     * Zero skips making the cancel button visible and wiring it.
     */
    var cancelButtonText: Int = 0
    /**
     * WRAP_CONTENT is nonzero, so it passes the zero check in onStart.
     */
    var widthLayoutParam: Int = WindowManager.LayoutParams.WRAP_CONTENT
    var heightLayoutParam: Int = WindowManager.LayoutParams.WRAP_CONTENT
    var okRunnable: Callback? = null
    var cancelRunnable: Callback? = null
    /**
     * Passed to setDimAmount, where 0 means no dimming and 1 means fully dark.
     */
    var windowDim: Float = 0.6F
    var shouldPlayFullscreenOnce: Boolean = false
    var textColor: String = ""
    var hasRTL: Boolean = false

    open fun layoutRes(): Int {
        return R.layout.fragment_webview
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // A blank title is handled in onCreateDialog instead.
        if (dialogTitle.isNotBlank() && dialog != null) {
            dialog!!.setTitle(dialogTitle)
        }

        val view = inflater.inflate(layoutRes(), container, false)

        return view
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)

        if (dialogTitle.isBlank()) {
            // Must be requested before the dialog's content is set, which is why it happens here.
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        }

        return dialog
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        getDialogWebView().setShouldPlayFullscreenOnce(shouldPlayFullscreenOnce)
        getDialogWebView().setTextColor(this.textColor)
        getDialogWebView().setUseRTL(hasRTL)

        if (okButtonText != 0) {
            view.findViewById<Button>(R.id.webDialogOk).setText(okButtonText)
            // The callback runs before dismiss, so it still sees the dialog attached.
            view.findViewById<Button>(R.id.webDialogOk).setOnClickListener {
                okRunnable?.call()
                dismiss()
            }
        }

        if (cancelButtonText != 0) {
            view.findViewById<Button>(R.id.webDialogCancel).visibility = View.VISIBLE
            view.findViewById<Button>(R.id.webDialogCancel).setText(cancelButtonText)
            view.findViewById<Button>(R.id.webDialogCancel).setOnClickListener {
                cancelRunnable?.call()
                dismiss()
            }
        }

        isCancelable = allowCancelClick
        loadWebView()
    }

    override fun onStart() {
        super.onStart()

        if (dialog != null && dialog!!.window != null) {
            val window = dialog!!.window!!

            window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
            window.setDimAmount(windowDim)

            // The size is applied only when both values are nonzero.
            if (widthLayoutParam != 0 && heightLayoutParam != 0) {
                window.setLayout(widthLayoutParam, heightLayoutParam)
            }
        }
    }

    override fun onResume() {
        super.onResume()
        getDialogWebView().onResume()
    }

    override fun onPause() {
        super.onPause()
        getDialogWebView().onPause()
    }

    override fun addToHtmlHeader(): String {
        return ""
    }

    override fun onPageFinished(webView: DorvarioWebView?) {
    }

    override fun onLinkClicked(link: String?): Boolean {
        return false
    }

    override fun getCurrentActivity(): DorvarioCoreActivity {
        val currentActivity = DorvarioCoreApplication.getCurrentActivity()

        // Throws if no current activity is registered.
        return currentActivity!!
    }

    open fun loadWebView() {
        getDialogWebView().setListener(this)
        getDialogWebView().setTextColor(textColor)
        getDialogWebView().setRawContent(rawContent)
    }

    open fun getDialogWebView(): DorvarioWebView {
        // Throws if called while the fragment has no view, such as before onCreateView returns.
        return view!!.findViewById(R.id.webView)
    }
}
