/*
 * Immutable pairing of one fragment's held count with its required count.
 */
package com.caldavio.watermelonclean.bean

data class FragmentDataExchange(
    val haveCount: Int,
    val id: Int,
    val logo: String,
    val mustCount: Int,
    val name: String
)
