/*
 * Immutable holder grouping fragment entries with owned and required type counts, plus display
 * fields.
 */
package com.caldavio.watermelonclean.bean

data class FragExchangeBean(
    val fragmentDatas: List<FragmentDataExchange>,
    val haveFragmentCount: Int,
    val id: Int,
    val logoUrl: String,
    val mustFragmentTypeCount: Int,
    val name: String,
    val placardUrl: String
)
