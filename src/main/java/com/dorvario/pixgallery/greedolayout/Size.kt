package com.dorvario.pixgallery.greedolayout

/** Width and height in pixels of one item of the greedo layout. */
data class Size(val width: Int, val height: Int)
