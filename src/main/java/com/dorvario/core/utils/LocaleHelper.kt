/*
 * Switches a context to a language or Locale by setting the JVM default locale and updating that
 * context's resource configuration, and reads the current locale back. The string overloads wrap
 * the language in a Locale and share one private update path. getLocale takes locales[0] on
 * Android N and later, otherwise the single legacy locale field.
 */
package com.dorvario.core.utils

import android.content.Context
import android.content.res.Configuration
import android.content.res.Resources
import android.os.Build
import java.util.Locale

object LocaleHelper {

    fun setLocale(context: Context?, language: String): Context? = updateResources(context, language)

    fun setLocale(c: Context?, locale: Locale): Context? = updateResources(c, locale)

    private fun updateResources(context: Context?, language: String): Context? {
        return updateResources(context, Locale(language))
    }

    private fun updateResources(context: Context?, locale: Locale): Context? {
        // A blank language or a null context changes nothing, and the context is returned as it
        // was passed in.
        if (locale.language.isNotBlank() && context != null) {
            Locale.setDefault(locale)

            val resources: Resources = context.resources
            // Edits a copy of the current configuration, so the remaining settings carry over into
            // the update.
            val configuration: Configuration = Configuration(resources.configuration)
            configuration.locale = locale
            configuration.setLayoutDirection(locale)
            resources.updateConfiguration(configuration, resources.displayMetrics)
        }

        return context
    }

    fun getLocale(context: Context?): Locale = getLocale(context?.resources)
    fun getLocale(res: Resources?): Locale {
        if (res == null) return Locale("")

        val config = res.configuration
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) config.locales[0] else config.locale
    }
}
