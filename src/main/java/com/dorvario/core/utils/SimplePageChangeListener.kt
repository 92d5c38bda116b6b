/*
 * Gives every ViewPager page-change callback an empty body, so a subclass overrides only the
 * callbacks it needs.
 */
package com.dorvario.core.utils

import androidx.viewpager.widget.ViewPager

@Suppress("EmptyMethod")
abstract class SimplePageChangeListener : ViewPager.OnPageChangeListener
{
    override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {}
    override fun onPageSelected(position: Int) {}
    override fun onPageScrollStateChanged(state: Int) {}
}
