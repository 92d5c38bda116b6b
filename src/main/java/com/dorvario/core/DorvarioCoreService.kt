/*
 * Base service that wraps its base context with a locale from LocaleHelper before the framework
 * attaches it. The language comes from the subclass through getLanguage.
 */
package com.dorvario.core

import android.app.Service
import android.content.Context
import androidx.annotation.CallSuper
import com.dorvario.core.utils.LocaleHelper

abstract class DorvarioCoreService : Service() {

    @CallSuper
    override fun attachBaseContext(base: Context?) {
        super.attachBaseContext(LocaleHelper.setLocale(base, getLanguage(base)))
    }

    abstract fun getLanguage(base: Context?): String
}
