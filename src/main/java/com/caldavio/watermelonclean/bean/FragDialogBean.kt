/*
 * Carries one item's id, name, logo string and haveCount, all required and non-null.
 */
package com.caldavio.watermelonclean.bean

data class FragDialogBean(
    val haveCount: Int,
    val id: Int,
    val logo: String,
    val name: String
)
