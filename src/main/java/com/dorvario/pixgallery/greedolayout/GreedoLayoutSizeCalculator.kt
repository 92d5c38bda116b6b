package com.dorvario.pixgallery.greedolayout

import kotlin.math.max
import kotlin.math.roundToInt

/**
 * Packs items of different aspect ratios into rows that fill the content width: items are added to a row
 * until the row, scaled to the full width, is no higher than [maxRowHeight]. The last row, when it does
 * not fill the width, keeps the max row height.
 */
class GreedoLayoutSizeCalculator(private val delegate: SizeCalculatorDelegate) {

    interface SizeCalculatorDelegate {
        fun aspectRatioForIndex(index: Int): Double
    }

    var contentWidth = 0
    var maxRowHeight = 600

    private val sizes = ArrayList<Size>()
    private val rowOfPosition = ArrayList<Int>()
    private val firstPositionOfRow = ArrayList<Int>()
    private val rowHeights = ArrayList<Int>()

    val rowCount: Int
        get() = rowHeights.size

    /** Computes the rows of the first [itemCount] items. */
    fun compute(itemCount: Int) {
        sizes.clear()
        rowOfPosition.clear()
        firstPositionOfRow.clear()
        rowHeights.clear()
        if (contentWidth <= 0 || itemCount <= 0) return

        var rowStart = 0
        var aspectSum = 0.0
        for (i in 0 until itemCount) {
            aspectSum += aspectRatio(i)
            val rowHeight = contentWidth / aspectSum
            if (rowHeight <= maxRowHeight) {
                addRow(rowStart, i, max(1, rowHeight.roundToInt()), true)
                rowStart = i + 1
                aspectSum = 0.0
            }
        }
        if (rowStart < itemCount) {
            addRow(rowStart, itemCount - 1, max(1, maxRowHeight), false)
        }
    }

    fun sizeForChildAtPosition(position: Int): Size {
        return if (position in sizes.indices) sizes[position] else Size(maxRowHeight, maxRowHeight)
    }

    fun rowForChildPosition(position: Int): Int = rowOfPosition[position]

    fun firstChildPositionForRow(row: Int): Int = firstPositionOfRow[row]

    fun rowHeight(row: Int): Int = rowHeights[row]

    private fun addRow(first: Int, last: Int, height: Int, fillWidth: Boolean) {
        val row = rowHeights.size
        rowHeights.add(height)
        firstPositionOfRow.add(first)
        var usedWidth = 0
        for (i in first..last) {
            var width = max(1, (aspectRatio(i) * height).roundToInt())
            if (fillWidth && i == last) {
                // the last item takes what rounding left over, so the row ends exactly at the content width
                width = max(1, contentWidth - usedWidth)
            }
            usedWidth += width
            sizes.add(Size(width, height))
            rowOfPosition.add(row)
        }
    }

    private fun aspectRatio(index: Int): Double {
        val ratio = delegate.aspectRatioForIndex(index)
        return if (ratio.isNaN() || ratio.isInfinite() || ratio <= 0.0) 1.0 else ratio
    }
}
