/*
 * Internal enum with three constants and no fields, methods or custom ordering.
 */
package com.caltelin.tabgame

internal enum class SortOption {
    TIME, COMMENTS, LIKES
}
