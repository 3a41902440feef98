/*
 * Policy and withdrawal page URLs as getters that read string resources on every access, so they
 * need MyApp.app to be initialised.
 */
package com.caldavio.watermelonclean.utils

import com.caldavio.watermelonclean.MyApp
import com.caldavio.watermelonclean.R

/**
 * 协议、规则和提现页面的地址（见 res/values/config.xml）
 */
object BaseProtocolUrlConstants {
    val USE_POLICY: String get() = MyApp.app.getString(R.string.url_user_policy)
    val PRIVATE_POLICY: String get() = MyApp.app.getString(R.string.url_privacy_policy)
    val ACTIVITY_REGULAR: String get() = MyApp.app.getString(R.string.url_activity_regular)
    val WITHDRAWAL_URL: String get() = MyApp.app.getString(R.string.url_withdrawal)
}
