/*
 * Holds check-in progress as a completed-day count, a list of gold integers and today's integer
 * status.
 */
package com.caldavio.watermelonclean.bean

data class CheckInData(
    val currentCompleteDay: Int,
    val goldList: List<Int>,
    val todayCheckinStatus: Int
)
