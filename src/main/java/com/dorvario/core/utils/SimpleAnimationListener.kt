/*
 * Gives empty bodies for all three AnimationListener callbacks, so subclasses override only the
 * ones they need.
 */
package com.dorvario.core.utils

import android.view.animation.Animation

@Suppress("EmptyMethod")
abstract class SimpleAnimationListener : Animation.AnimationListener
{
    override fun onAnimationRepeat(animation: Animation) {}
    override fun onAnimationStart(animation: Animation) {}
    override fun onAnimationEnd(animation: Animation) {}
}
