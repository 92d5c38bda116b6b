/*
 * Base fragment that inflates its own layout from a resource id supplied by the subclass and keeps
 * the result in layout. It also gets a typed interaction listener from the host between attach and
 * detach, and hides the soft keyboard on pause. onCreateView runs the logging in
 * DorvarioCoreFragment first, then inflates, then returns layout.
 */
package com.dorvario.core

import android.content.Context
import android.content.res.Resources
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import androidx.annotation.CallSuper

abstract class AbstractFragment<IL : AbstractFragment.AbstractInteractionListener> : DorvarioCoreFragment() {

    companion object {
        private val LOG_TAG = AbstractFragment::class.java.name
    }

    protected var mListener: IL? = null
    /**
     * Never cleared in this class, so it keeps the last inflated view after onDestroyView.
     */
    protected var layout: View? = null

    @CallSuper
    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        super.onCreateView(inflater, container, savedInstanceState)
        // Inflate the layout for this fragment
        try {
            // attachToRoot is false, so the container only supplies layout parameters and the
            // fragment manager adds the returned view itself.
            layout = inflater.inflate(getFragmentLayoutId(), container, false)
        } catch (e: Resources.NotFoundException) {
            // On a missing resource the error is only logged. layout then keeps its earlier value,
            // which is null on first creation, so a null view is returned.
            Log.e(LOG_TAG, "Did you forget to override abstract method getFragmentLayoutId?", e)
        }

        return layout
    }

    /**
     * Must be a valid layout resource id. An invalid id surfaces as the logged NotFoundException
     * in onCreateView.
     */
    protected abstract fun getFragmentLayoutId(): Int

    protected abstract fun getInteractionListener(activity: Context?): IL

    override fun onPause() {
        super.onPause()
        try {
            val imm = requireActivity().getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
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
