/*
 * Adds single-tap detection to a ViewPager: a GestureDetector sees every touch, and a confirmed
 * single tap calls the lambda set through setOnViewPagerClickListener.
 */
package com.dorvario.pixgallery.view

import android.content.Context
import android.util.AttributeSet
import android.view.GestureDetector
import android.view.MotionEvent
import androidx.viewpager.widget.ViewPager

/**
 * ViewPager with tap listener
 */
class ClickableViewPager : ViewPager {

    constructor(context: Context?) : super(context!!) {
        setup()
    }

    constructor(context: Context?, attrs: AttributeSet?) : super(context!!, attrs) {
        setup()
    }

    private fun setup() {
        val detector = GestureDetector(context, TapGestureListener())
        setOnTouchListener { _, event ->
            detector.onTouchEvent(event)
            // Returning false leaves the event unconsumed, so the pager still handles swipes
            // itself.
            false
        }
    }

    private inner class TapGestureListener : GestureDetector.SimpleOnGestureListener() {
        /**
         * Fires only after the double-tap timeout passes with no second tap, so a double tap
         * doesn't call the listener.
         */
        override fun onSingleTapConfirmed(e: MotionEvent): Boolean {
            mOnClickListener?.invoke(this@ClickableViewPager)
            return true
        }
    }

    private var mOnClickListener: ((ClickableViewPager) -> Unit)? = null

    fun setOnViewPagerClickListener(onClickListener: ((ClickableViewPager) -> Unit)?) {
        mOnClickListener = onClickListener
    }

    interface OnClickListener {
        fun onViewPagerClick(viewPager: ViewPager?)
    }
}
