/*
 * Pairs two required integers, activeDay and goldCount, with no defaults or nullable fields.
 */
package com.caldavio.watermelonclean.bean

data class FirstPageBean(
    val activeDay: Int,
    val goldCount: Int
)
