package com.caltelin.tabgame.dialogs

import android.app.AlertDialog
import android.app.Dialog
import android.graphics.Color
import android.os.Bundle
import android.text.InputType
import android.text.method.PasswordTransformationMethod
import android.view.ContextThemeWrapper
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import com.caltelin.tabgame.R
import com.caltelin.tabgame.system.Util
import com.caltelin.tabgame.views.EditTextWithMargin

/**
 * Asks for a new password, typed twice, when the server wants the password of the player updated.
 * The success callback gets both inputs; the caller checks them and shows the dialog again with an
 * error message when they are empty or differ.
 */
class PasswordUpdateDialog : DialogFragment() {

    private var errorMessage: String = ""
    private var successCallback: ((String, String) -> Unit)? = null

    fun setErrorMessage(errorMessage: String) {
        this.errorMessage = errorMessage
    }

    fun setSuccessCallback(callback: (String, String) -> Unit) {
        successCallback = callback
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val context = ContextThemeWrapper(requireActivity(), R.style.AppTheme_Dialog)
        val password = passwordInput(context)
        val passwordRepeat = passwordInput(context)

        val content = LinearLayout(context)
        content.orientation = LinearLayout.VERTICAL
        if (errorMessage.isNotBlank()) {
            val error = TextView(context)
            error.text = errorMessage
            error.setTextColor(Color.RED)
            val margin = Math.round(20 * context.resources.displayMetrics.density)
            error.setPadding(margin, 0, margin, margin / 2)
            content.addView(error)
        }
        content.addView(password)
        content.addView(passwordRepeat)

        val builder = AlertDialog.Builder(context)
        builder.setIcon(R.mipmap.icon)
        builder.setMessage(Util.removeHtmlTags(getString(R.string.password_enter)))
        builder.setView(content)
        builder.setPositiveButton(getString(R.string.ok)) { _, _ ->
            successCallback?.invoke(password.text, passwordRepeat.text)
        }
        // the password has to be updated: the dialog only closes with ok
        isCancelable = false
        return builder.create()
    }

    private fun passwordInput(context: ContextThemeWrapper): EditTextWithMargin {
        val input = EditTextWithMargin(context)
        input.editText.inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD
        input.editText.transformationMethod = PasswordTransformationMethod.getInstance()
        return input
    }
}
