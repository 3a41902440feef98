/*
 * Lists every ad slot the app knows, pairing each slot's numeric id with its broad AdBigType
 * category. The ids run from 1 to 27 without gaps in declaration order, so each adPostionId equals
 * the entry's ordinal plus one; for example, AD_SPLASH_HOT has ordinal 1 and id 2.
 */
package com.caldavio.watermelonclean.bean

/*
广告位
 */
enum class AdPositonType constructor(val adPostionId: Int, val bigType: AdBigType) {
    /**
     * Cold and hot start get separate ids but share the splash category.
     */
    AD_SPLASH_COLD(1, AdBigType.BIG_TYPE_SPLASH),  //冷启动
    AD_SPLASH_HOT(2, AdBigType.BIG_TYPE_SPLASH),  //热启动
    AD_XXL_FIRST(3, AdBigType.BIG_TYPE_XXL),  //第一个信息流广告
    AD_XXL_SECOND(4, AdBigType.BIG_TYPE_XXL),  //第二个信息流广告
    AD_XXL_THIRD(5, AdBigType.BIG_TYPE_XXL),  //第三个信息流广告
    AD_SIGN_IN_DIALOG(6, AdBigType.BIG_TYPE_DIALOG),  //签到弹窗
    AD_MOBLIE_SPEED_DIALOG(7, AdBigType.BIG_TYPE_DIALOG),  //手机加速弹窗
    AD_SAVE_BATTERY_DIALOG(8, AdBigType.BIG_TYPE_DIALOG),  //省电优化弹窗
    AD_SCAN_VIRUS_DIALOG(9, AdBigType.BIG_TYPE_DIALOG),  //扫描病毒弹窗
    AD_MOBILE_LOW_TEMP_DIALOG(10, AdBigType.BIG_TYPE_DIALOG),  //手机降温弹窗
    AD_NET_SPEED_DIALOG(11, AdBigType.BIG_TYPE_DIALOG),  //网络加速弹窗
    AD_DOUGLE_GET_JILI(12, AdBigType.BIG_TYPE_REWARD_VIDEO),  //双倍领取激励视频
    AD_DEEP_CLEAN(13, AdBigType.BIG_TYPE_BANNER),  //深度清理广告
    AD_GET_FRAG_DIALOG(14, AdBigType.BIG_TYPE_DIALOG),  //领取碎片弹窗
    AD_FRAG_JILI(15, AdBigType.BIG_TYPE_REWARD_VIDEO),  //碎片激励视频
    /**
     * Personal center slots and the exit slot use the undefined category, index 0.
     */
    AD_PERSON_CENTER_TOP(16, AdBigType.BIG_TYPE_UNDEFINE),  //个人中心顶部
    AD_PERSON_CENTER_BOTTOM(17, AdBigType.BIG_TYPE_UNDEFINE),  //个人中心底部
    AD_SETTING(18, AdBigType.BIG_TYPE_XXL),  //个人中心设置界面广告
    AD_EXIT_APP(19, AdBigType.BIG_TYPE_UNDEFINE),  //退出APP广告
    AD_ONEKEY_CLEAN_DIALOG(20, AdBigType.BIG_TYPE_DIALOG),  //一键清理弹框
    /**
     * This is the only slot with the fixed category, index 6.
     */
    AD_FIXED_HUDONG(21, AdBigType.BIG_TYPE_FIX),  //固定互动广告
    AD_ONEKEY_CLEAN(22, AdBigType.BIG_TYPE_XXL),  //一键清理动画广告
    AD_MOBLIE_SPEED(23, AdBigType.BIG_TYPE_XXL),  //手机加速动画广告
    AD_SAVE_BATTERY(24, AdBigType.BIG_TYPE_XXL),  //省电优化动画广告
    AD_SCAN_VIRUS(25, AdBigType.BIG_TYPE_XXL),  //扫描病毒动画广告
    AD_MOBILE_LOW_TEMP(26, AdBigType.BIG_TYPE_XXL),  //手机降温动画广告
    AD_NET_SPEED(27, AdBigType.BIG_TYPE_XXL) //网络加速动画广告
}
