/*
 * Immutable aggregate of check-in data, exchange reward entries, tip strings and fragment
 * progress.
 */
package com.caldavio.watermelonclean.bean

data class GiftFragBean(
    val checkInData: CheckInData,
    val exchangeRewardDatas: List<ExchangeRewardData>,
    val exchangeRewardTips: List<String>,
    val fragmentData: FragmentData
)
