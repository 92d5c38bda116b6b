/*
 * Holds the log tag shared by the media controllers in this package.
 */
@file:JvmName("AbstractTakeMediaControllerKt")

package com.caltelin.tabgame.usecasecontroller.solvemediacontroller

internal val LOG_TAG = AbstractTakeMediaController::class.java.simpleName
