/*
 * Joins two strings, or yields "" when either is empty, so "a/" and "" give "".
 */
@file:JvmName("GalleryResponseKt")

package com.caltelin.tabgame.response.gallery

fun String.appendOrEmpty(stringToAppend: String) = if (this.isNotEmpty() && stringToAppend.isNotEmpty()) this + stringToAppend else ""
