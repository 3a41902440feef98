package com.caldavio.watermelonclean.bean

/**
 * @param isNewUser      是否是新用户
 * @param sessionId      token
 * @param userLogo       用户头像
 * @param userId         用户id
 * @param userName       用户昵称
 */
data class Account(
    var isNewUser: Boolean?,
    var sessionId: String,
    var userName: String?,
    var userLogo: String?,
    var userId: Int?,
)
