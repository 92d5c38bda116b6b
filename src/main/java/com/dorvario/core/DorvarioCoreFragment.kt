/*
 * Base for the core fragments that logs each lifecycle callback it overrides at debug level, then
 * delegates to Fragment. Each message names the runtime subclass through javaClass.simpleName, so
 * one shared tag covers every subclass. Every override is marked @CallSuper, so a subclass that
 * overrides a callback must call through to keep both the log line and the framework behaviour.
 * The log line is written before the super call in each method, so it appears even if the
 * framework call throws.
 */
package com.dorvario.core

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.annotation.CallSuper
import androidx.fragment.app.Fragment

/**
 * File-private tag for every log call here; the subclass is told apart by its class name in the
 * message, not by the tag.
 */
private const val LOG_TAG = "DorvarioCoreFragment"

abstract class DorvarioCoreFragment : Fragment() {

    @CallSuper
    override fun onCreate(savedInstanceState: Bundle?) {
        Log.d(LOG_TAG, "Fragment ${javaClass.simpleName} onCreate")
        super.onCreate(savedInstanceState)
    }

    @CallSuper
    override fun onDestroy() {
        Log.d(LOG_TAG, "Fragment ${javaClass.simpleName} onDestroy")
        super.onDestroy()
    }

    @CallSuper
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        Log.d(LOG_TAG, "Fragment ${javaClass.simpleName} onCreateView")
        // Returns Fragment's default result. AbstractFragment calls this first and then inflates
        // its own view.
        return super.onCreateView(inflater, container, savedInstanceState)
    }

    @CallSuper
    override fun onDestroyView() {
        Log.d(LOG_TAG, "Fragment ${javaClass.simpleName} onDestroyView")
        super.onDestroyView()
    }

    @CallSuper
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        Log.d(LOG_TAG, "Fragment ${javaClass.simpleName} onViewCreated")
        super.onViewCreated(view, savedInstanceState)
    }

    @CallSuper
    override fun onResume() {
        Log.d(LOG_TAG, "Fragment ${javaClass.simpleName} onResume")
        super.onResume()
    }

    @CallSuper
    override fun onPause() {
        Log.d(LOG_TAG, "Fragment ${javaClass.simpleName} onPause")
        super.onPause()
    }

    @CallSuper
    override fun onAttach(context: Context) {
        Log.d(LOG_TAG, "Fragment ${javaClass.simpleName} onAttach")
        super.onAttach(context)
    }

    @CallSuper
    override fun onDetach() {
        Log.d(LOG_TAG, "Fragment ${javaClass.simpleName} onDetach")
        super.onDetach()
    }

    @CallSuper
    override fun onSaveInstanceState(outState: Bundle) {
        Log.d(LOG_TAG, "Fragment ${javaClass.simpleName} onSaveInstanceState")
        super.onSaveInstanceState(outState)
    }

    @CallSuper
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        Log.d(LOG_TAG, "Fragment ${javaClass.simpleName} onActivityCreated")
        super.onActivityCreated(savedInstanceState)
    }

    @CallSuper
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        Log.d(LOG_TAG, "Fragment ${javaClass.simpleName} onActivityResult")
        super.onActivityResult(requestCode, resultCode, data)
    }
}
