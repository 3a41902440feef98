package com.caldavio.watermelonclean.bean

/**
 * 请求验证码 返回数据 数据bean
 */
data class SmsBean(var msgId: String?, var code: Int, var msg:String?,var captchaCode: String?,var imgCode: String?)
