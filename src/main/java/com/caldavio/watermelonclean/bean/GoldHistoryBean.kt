/*
 * Immutable record of four values; equality and hashing use all four.
 */
package com.caldavio.watermelonclean.bean

data class GoldHistoryBean(
    val createTime: String,
    val goldCount: Int,
    val questionName: String,
    val type: Int
)
