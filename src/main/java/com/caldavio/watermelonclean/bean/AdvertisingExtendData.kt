/*
 * Groups an ad's extend settings: one base block and two blocks of the same Play type.
 */
package com.caldavio.watermelonclean.bean

data class AdvertisingExtendData(
    val base: Base,
    val play: Play,
    val play2: Play
)
