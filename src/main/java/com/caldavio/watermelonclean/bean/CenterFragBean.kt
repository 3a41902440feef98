/*
 * Bundles the fields shown together: withdrawable amount as text, today's and total gold as
 * integers, and question items.
 */
package com.caldavio.watermelonclean.bean

data class CenterFragBean(
    val canWithdrawAmount: String,
    val imageHead: String,
    val questionLists: List<QuestionListsItem>,
    val todayGold: Int,
    val totalGold: Int,
    val username: String
)
