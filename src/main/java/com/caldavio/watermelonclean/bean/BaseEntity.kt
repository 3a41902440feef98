package com.caldavio.watermelonclean.bean

data class BaseEntity<T>(
    var code: Int,
    var desc: String,
    var data: T?
) {
    fun isSuccess() = code == 0
}
