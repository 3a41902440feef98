/*
 * Immutable seven-field item; equality, hashing and copy() cover all seven fields.
 */
package com.caldavio.watermelonclean.bean

data class QuestionListsItem(
    val id: Int,
    val logo: String,
    val name: String,
    val redirectUrl: String,
    val rewardGoldCount: Int,
    val status: Int,
    val type: String
)
