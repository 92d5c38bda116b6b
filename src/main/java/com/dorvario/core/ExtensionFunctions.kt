/*
 * Context and String helpers: resolve a resource id by name and type, and test a file name for a
 * sound extension.
 */
package com.dorvario.core

import android.content.Context
import android.content.res.Resources

fun Context.resIdByName(resIdName: String?, resType: String): Int {
    resIdName?.let {
        return resources.getIdentifier(it, resType, packageName)
    }

    // A null name throws NotFoundException, while an unknown non-null name returns 0 from
    // getIdentifier.
    throw Resources.NotFoundException()
}

/**
 * The check ignores case, so "A.MP3" matches.
 */
fun String.isSoundFileName() = this.endsWith(".mp3", true)
