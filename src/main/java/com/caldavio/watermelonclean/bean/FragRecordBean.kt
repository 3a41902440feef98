/*
 * Immutable record of one fragment entry: count, names, creation time, type code.
 */
package com.caldavio.watermelonclean.bean

data class FragRecordBean(
    val createTime: String,
    val fragmentCount: Int,
    val fragmentName: String,
    val questionName: String,
    val type: Int
)
