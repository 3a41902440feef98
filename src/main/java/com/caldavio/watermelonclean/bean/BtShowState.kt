/*
 * Lists six button display states, each carrying a string name set by its constructor.
 */
package com.caldavio.watermelonclean.bean

enum class BtShowState(var btName: String) {
    MAINPAGE("mainPage"),//底部按钮显示样式
    DEEPCLEAN("deepclean"),
    GIVEPHONE("givePhone"),
    NEWS("news"),
    USERCENTER("usercenter"),
    WITHDRAW("withdraw")
}
