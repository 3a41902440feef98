/*
 * Describes one exchangeable item by id, name, logo and placard strings and fragment counts;
 * fragmentDatas is typed Any, so readers must cast it.
 */
package com.caldavio.watermelonclean.bean

data class ExchangeRewardData(
    val fragmentDatas: Any,
    val haveFragmentCount: Int,
    val id: Int,
    val logoUrl: String,
    val mustFragmentTypeCount: Int,
    val name: String,
    val placardUrl: String
)
