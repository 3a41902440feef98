package com.caldavio.watermelonclean.bean

/**
 * 通用结果数据：状态码、描述和数据
 */
data class Temp(var code:Int,var desc:String,var data:Any?)
