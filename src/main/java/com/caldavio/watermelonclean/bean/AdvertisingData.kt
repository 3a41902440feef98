/*
 * Describes one ad entry in a slot's list; its extend data arrives as a raw string, not as the
 * AdvertisingExtendData type.
 */
package com.caldavio.watermelonclean.bean

data class AdvertisingData(
    val adsenseId: String,
    val adsenseType: String,
    val advertisingExtendData: String,
    val advertisingId: String,
    val advertisingName: String,
    val advertisingType: String,
    val appAdsenseId: Int
)
