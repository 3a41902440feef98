/*
 * Immutable check-in progress: completed day count, integer list, today's status code.
 */
package com.caldavio.watermelonclean.bean

data class FragmentData(
    val currentCompleteDay: Int,
    val goldList: List<Int>,
    val todayCheckinStatus: Int
)
