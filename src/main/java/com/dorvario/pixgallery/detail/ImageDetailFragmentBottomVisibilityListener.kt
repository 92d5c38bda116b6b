/*
 * Sets the detail fragment's image section visible or invisible when an animation ends, using the
 * show flag fixed at construction.
 */
package com.dorvario.pixgallery.detail

import android.view.View
import android.view.animation.Animation
import com.dorvario.core.utils.SimpleAnimationListener

class ImageDetailFragmentBottomVisibilityListener(private val show: Boolean, private val fragment: ImageDetailFragment) : SimpleAnimationListener() {
    override fun onAnimationEnd(animation: Animation) {
        // Hiding uses INVISIBLE rather than GONE, so the section keeps its layout space.
        if (show) fragment.binding.imageSection.visibility = View.VISIBLE
        else fragment.binding.imageSection.visibility = View.INVISIBLE
    }
}
