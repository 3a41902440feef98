/*
 * Mutable data class of configuration values; only newsUrl has a default, so every other
 * constructor argument is required.
 */
package com.caldavio.watermelonclean.bean

data class GlobleBean(
    var downloadUrl: String,
    var bindWxStatus: Int,
    var bindMobilephoneStatus: Int,
    var advFlag: Int,
    var closeButtons: String,
    var newsUrl: String = "",
    var insideDialogIntevalSecond: Long,
    var hotOpenAppIntevalSecond: Long,
    var outsideDialogIntevalSecond: Long
)
