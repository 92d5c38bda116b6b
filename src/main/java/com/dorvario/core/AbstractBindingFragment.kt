/*
 * Base fragment that gets a typed interaction listener from its host when attached, clears it on
 * detach, and hides the soft keyboard whenever it pauses. mListener is set only between onAttach
 * and onDetach, so it is null before attach and after detach. Subclasses must supply
 * getInteractionListener.
 */
package com.dorvario.core

import android.content.Context
import android.view.inputmethod.InputMethodManager
import androidx.annotation.CallSuper

abstract class AbstractBindingFragment<IL : AbstractBindingFragment.AbstractInteractionListener> : DorvarioCoreFragment() {

    companion object {
        private val LOG_TAG = AbstractBindingFragment::class.java.name
    }
    protected var mListener: IL? = null

    /**
     * Called from onAttach with the host activity. A ClassCastException thrown here is rethrown
     * with a message that names that activity.
     */
    protected abstract fun getInteractionListener(activity: Context?): IL

    override fun onPause() {
        super.onPause()
        try {
            val imm = requireActivity().getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            // The keyboard is hidden only while a view exists, using that view's window token.
            view?.let {
                imm.hideSoftInputFromWindow(requireView().windowToken, 0)
            }
        } catch (e: NullPointerException) {
            e.printStackTrace()
        }
    }

    @CallSuper
    override fun onAttach(context: Context) {
        super.onAttach(context)
        mListener = try {
            getInteractionListener(activity)
        } catch (e: ClassCastException) {
            throw ClassCastException("$activity must implement AbstractInteractionListener")
        }
    }

    @CallSuper
    override fun onDetach() {
        super.onDetach()
        mListener = null
    }

    interface AbstractInteractionListener
}
