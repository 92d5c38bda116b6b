package com.caltelin.tabgame.views.fragments;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;

import com.caltelin.tabgame.R;
import com.dorvario.core.DorvarioCoreActivity;
import com.dorvario.core.DorvarioCoreApplication;
import com.dorvario.webview.DorvarioWebView;

/**
 * AlertDialog with a title, ok and cancel buttons and a web view showing raw (html) content.
 * Subclasses may give their own layout ({@link #layoutRes()}, its web view with the id webView);
 * without one the dialog shows just a web view. The inflated layout is {@link #layout}.
 */
public class WebViewDialog extends DialogFragment implements DorvarioWebView.OnWebViewListener {

    protected View layout;
    private DorvarioWebView webView;

    private String dialogTitle = "";
    private String rawContent = "";
    private String okButtonText = "";
    private String cancelButtonText = "";
    private Runnable okButtonRunnable;
    private Runnable cancelButtonRunnable;
    private boolean allowCancelClick = true;
    private int widthLayoutParam = 0;
    private int heightLayoutParam = 0;

    /** @return the layout of the dialog, 0 for a web view alone */
    protected int layoutRes() {
        return 0;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Context context = requireActivity();
        int layoutRes = layoutRes();
        if (layoutRes != 0) {
            layout = LayoutInflater.from(context).inflate(layoutRes, null);
            webView = layout.findViewById(R.id.webView);
        } else {
            webView = new DorvarioWebView(context);
            layout = webView;
        }
        if (webView != null) {
            webView.setListener(this);
            webView.setRawContent(rawContent);
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        if (!dialogTitle.isEmpty()) {
            builder.setTitle(dialogTitle);
        }
        builder.setView(layout);
        if (!okButtonText.isEmpty()) {
            builder.setPositiveButton(okButtonText, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (okButtonRunnable != null) okButtonRunnable.run();
                }
            });
        }
        if (!cancelButtonText.isEmpty()) {
            builder.setNegativeButton(cancelButtonText, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (cancelButtonRunnable != null) cancelButtonRunnable.run();
                }
            });
        }
        AlertDialog dialog = builder.create();
        // builds the buttons now, so that subclasses can enable or disable them before the dialog is shown
        dialog.create();
        setCancelable(allowCancelClick);
        return dialog;
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        if (dialog != null && dialog.getWindow() != null && widthLayoutParam != 0 && heightLayoutParam != 0) {
            dialog.getWindow().setLayout(widthLayoutParam, heightLayoutParam);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (webView != null) webView.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        if (webView != null) webView.onPause();
    }

    public void setDialogTitle(String dialogTitle) {
        this.dialogTitle = dialogTitle == null ? "" : dialogTitle;
    }

    public void setRawContent(String rawContent) {
        this.rawContent = rawContent == null ? "" : rawContent;
        if (webView != null) webView.setRawContent(this.rawContent);
    }

    /** An empty text leaves the ok button out. */
    public void setOkButtonText(String okButtonText) {
        this.okButtonText = okButtonText == null ? "" : okButtonText;
    }

    public void setOkButtonRunnable(Runnable okButtonRunnable) {
        this.okButtonRunnable = okButtonRunnable;
    }

    /** An empty text leaves the cancel button out. */
    public void setCancelButtonText(String cancelButtonText) {
        this.cancelButtonText = cancelButtonText == null ? "" : cancelButtonText;
    }

    public void setCancelButtonRunnable(Runnable cancelButtonRunnable) {
        this.cancelButtonRunnable = cancelButtonRunnable;
    }

    /** Whether a tap outside the dialog or the back key closes it. */
    public void setAllowCancelClick(boolean allowCancelClick) {
        this.allowCancelClick = allowCancelClick;
    }

    /** Size of the dialog window (e.g. ViewGroup.LayoutParams.WRAP_CONTENT). */
    public void setDialogLayputParams(int width, int height) {
        this.widthLayoutParam = width;
        this.heightLayoutParam = height;
    }

    @Override
    public boolean onLinkClicked(String url) {
        return false;
    }

    @Override
    public String addToHtmlHeader() {
        return "";
    }

    @Override
    public void onPageFinished(DorvarioWebView webView) {
    }

    @Override
    public DorvarioCoreActivity getCurrentActivity() {
        return (DorvarioCoreActivity) DorvarioCoreApplication.getCurrentActivity();
    }
}
