/*
 * Names the broad ad categories, each with a numeric index and a display label; AdPositonType
 * points each ad slot at one of these.
 */
package com.caldavio.watermelonclean.bean

enum class AdBigType constructor(var index: Int, var itemName: String) {
    BIG_TYPE_UNDEFINE(0, "未定义广告"),  // 未定义广告类型
    BIG_TYPE_SPLASH(1, "开屏广告"),
    BIG_TYPE_XXL(2, "信息流广告"),
    BIG_TYPE_DIALOG(3, "弹窗广告"),
    BIG_TYPE_BANNER(4, "BANNER广告"), BIG_TYPE_REWARD_VIDEO(5, "激励视频广告"), BIG_TYPE_FIX(6, "固定广告位"),
}
