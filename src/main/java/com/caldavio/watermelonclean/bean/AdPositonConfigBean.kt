/*
 * Holds one ad slot's setup: its slot id, pool type and list of ad entries.
 */
package com.caldavio.watermelonclean.bean

data class AdPositonConfigBean(
    val advertisingDataList: List<AdvertisingData>,
    val appAdsenseId: Int,
    val poolType: String
)
