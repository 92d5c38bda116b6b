package com.caltelin.tabgame

private const val LOG_TAG = "Gallery"
