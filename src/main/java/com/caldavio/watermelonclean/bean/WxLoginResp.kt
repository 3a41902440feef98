package com.caldavio.watermelonclean.bean

/**
 * 微信登录的响应数据
 */
data class WxLoginResp(val code:String?,val state:String?)
