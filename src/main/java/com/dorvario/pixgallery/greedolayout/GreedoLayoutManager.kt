/*
 * Builds the rows from a GreedoLayoutSizeCalculator on each layout pass, records each row's top as
 * a content offset and sums the row heights into contentHeight. Scrolling is a single clamped
 * offset, scrollY. Every layout or scroll scraps all child views and re-adds only the rows that
 * overlap the visible band. A scroll-to-position request is stored and applied during the next
 * layout, because row tops exist only after the rows are computed. Each item is measured exactly
 * at its calculated size minus its decoration insets.
 */
package com.dorvario.pixgallery.greedolayout

import android.graphics.Rect
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import kotlin.math.max

/**
 * Lays out the rows of a [GreedoLayoutSizeCalculator] from top to bottom and scrolls them vertically.
 * Each item gets the size of the calculator; item decorations are taken from inside that size.
 */
class GreedoLayoutManager(delegate: GreedoLayoutSizeCalculator.SizeCalculatorDelegate) : RecyclerView.LayoutManager() {

    val sizeCalculator = GreedoLayoutSizeCalculator(delegate)

    /**
     * Setting the height requests a layout, and that layout recomputes the rows with the new
     * limit.
     */
    var maxRowHeight: Int
        get() = sizeCalculator.maxRowHeight
        set(value) {
            sizeCalculator.maxRowHeight = value
            requestLayout()
        }

    /**
     * rowTops[r] is row r's distance from the top of the first row, without padding; scrollY is
     * measured in the same units.
     */
    private var rowTops = IntArray(0)
    private var contentHeight = 0
    private var scrollY = 0
    private var pendingScrollPosition = RecyclerView.NO_POSITION
    private var pendingScrollOffset = 0
    private val decorInsets = Rect()

    override fun generateDefaultLayoutParams(): RecyclerView.LayoutParams {
        return RecyclerView.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
    }

    override fun canScrollVertically(): Boolean = true

    override fun onLayoutChildren(recycler: RecyclerView.Recycler, state: RecyclerView.State) {
        // With no items, all views go and the scroll state resets, so the next data starts at the
        // top.
        if (state.itemCount == 0) {
            removeAndRecycleAllViews(recycler)
            rowTops = IntArray(0)
            contentHeight = 0
            scrollY = 0
            return
        }
        computeRows(state.itemCount)
        // The pending scroll is applied after computeRows because it needs rowTops. No rows exist
        // when the content width is 0. Example: a target in the row whose top is 900, with offset
        // 100, gives scrollY 800 before clamping.
        if (pendingScrollPosition != RecyclerView.NO_POSITION && sizeCalculator.rowCount > 0) {
            val position = pendingScrollPosition.coerceIn(0, state.itemCount - 1)
            scrollY = rowTops[sizeCalculator.rowForChildPosition(position)] - pendingScrollOffset
            pendingScrollPosition = RecyclerView.NO_POSITION
        }
        // Clamping here also covers content that got shorter since the last pass.
        scrollY = clampScroll(scrollY)
        fill(recycler, state)
    }

    override fun scrollVerticallyBy(dy: Int, recycler: RecyclerView.Recycler, state: RecyclerView.State): Int {
        // No children means no layout has run yet, so there are no rows to scroll.
        if (childCount == 0) return 0
        val newScrollY = clampScroll(scrollY + dy)
        // Returns the distance actually moved. With scrollY 50 and dy -80, the clamp gives 0, so
        // -50 is consumed and RecyclerView learns the top edge was reached.
        val consumed = newScrollY - scrollY
        scrollY = newScrollY
        fill(recycler, state)
        return consumed
    }

    override fun scrollToPosition(position: Int) {
        scrollToPositionWithOffset(position, 0)
    }

    fun scrollToPositionWithOffset(position: Int, offset: Int) {
        pendingScrollPosition = position
        pendingScrollOffset = offset
        requestLayout()
    }

    fun findFirstVisibleItemPosition(): Int {
        for (i in 0 until childCount) {
            val child = getChildAt(i) ?: continue
            // fill adds children row by row, left to right, so the first child reaching below the
            // top padding is the first visible position.
            if (getDecoratedBottom(child) > paddingTop) return getPosition(child)
        }
        return RecyclerView.NO_POSITION
    }

    /**
     * Offset, range and extent are all content pixels, so the scrollbar thumb matches what is on
     * screen.
     */
    override fun computeVerticalScrollOffset(state: RecyclerView.State): Int = scrollY

    override fun computeVerticalScrollRange(state: RecyclerView.State): Int = contentHeight

    override fun computeVerticalScrollExtent(state: RecyclerView.State): Int = visibleHeight()

    private fun computeRows(itemCount: Int) {
        // The width is read at layout time; before the view is measured it can be 0 or less, and
        // then the calculator makes no rows.
        sizeCalculator.contentWidth = width - paddingLeft - paddingRight
        sizeCalculator.compute(itemCount)
        rowTops = IntArray(sizeCalculator.rowCount)
        var top = 0
        for (row in 0 until sizeCalculator.rowCount) {
            rowTops[row] = top
            top += sizeCalculator.rowHeight(row)
        }
        contentHeight = top
    }

    private fun visibleHeight(): Int = height - paddingTop - paddingBottom

    /**
     * Example: contentHeight 2000 and a visible height of 800 allow 0 to 1200; content shorter
     * than the view allows only 0.
     */
    private fun clampScroll(y: Int): Int = y.coerceIn(0, max(0, contentHeight - visibleHeight()))

    /** Lays out the rows that are visible at the current scroll position. */
    private fun fill(recycler: RecyclerView.Recycler, state: RecyclerView.State) {
        // Every attached view is scrapped first; the rows re-added below reuse the scrap, and
        // whatever stays unused is recycled at the end.
        detachAndScrapAttachedViews(recycler)
        val rowCount = sizeCalculator.rowCount
        val bottom = scrollY + visibleHeight()
        var row = firstRowAt(scrollY)
        while (row in 0 until rowCount && rowTops[row] < bottom) {
            var left = paddingLeft
            val top = paddingTop + rowTops[row] - scrollY
            // A row runs from its first position up to the one before the next row's first, or to
            // the last item for the last row.
            for (position in sizeCalculator.firstChildPositionForRow(row)..lastPositionOfRow(row, state)) {
                // Stops if the adapter now reports fewer items than the rows were computed for.
                if (position >= state.itemCount) break
                val size = sizeCalculator.sizeForChildAtPosition(position)
                val child = recycler.getViewForPosition(position)
                addView(child)
                measureChild(child, size)
                layoutDecorated(child, left, top, left + size.width, top + size.height)
                left += size.width
            }
            row++
        }
        // The scrap list is copied because recycleView removes views from it while the loop runs.
        for (holder in ArrayList(recycler.scrapList)) {
            recycler.recycleView(holder.itemView)
        }
    }

    private fun measureChild(child: View, size: Size) {
        // Decorations are taken out of the cell rather than added to it, so rows keep the
        // calculated width. With GreedoSpacingItemDecoration(8), a 300 x 200 cell gets insets of 4
        // on each side and a 292 x 192 child.
        calculateItemDecorationsForChild(child, decorInsets)
        val width = max(0, size.width - decorInsets.left - decorInsets.right)
        val height = max(0, size.height - decorInsets.top - decorInsets.bottom)
        child.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY))
    }

    private fun lastPositionOfRow(row: Int, state: RecyclerView.State): Int {
        return if (row + 1 < sizeCalculator.rowCount) {
            sizeCalculator.firstChildPositionForRow(row + 1) - 1
        } else {
            state.itemCount - 1
        }
    }

    /** Index of the row that contains the content offset [y]. */
    private fun firstRowAt(y: Int): Int {
        // Binary search for the last row whose top is at or above y. With rowTops [0, 300, 520]
        // and y 400 it returns 1. For y below every top, or with no rows, it returns 0.
        var low = 0
        var high = rowTops.size - 1
        var found = 0
        while (low <= high) {
            val mid = (low + high) / 2
            if (rowTops[mid] <= y) {
                found = mid
                low = mid + 1
            } else {
                high = mid - 1
            }
        }
        return found
    }
}
