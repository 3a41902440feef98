package com.caldavio.watermelonclean.bean

/**
 * 火箭收益逻辑类
 */
data class RocketDialogBean(val goldCount:Int,val doubleStatus:Int,val id:Int= -1)
