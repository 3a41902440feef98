/*
 * Pairs an icon string with a redirect string as one immutable value; both fields are required.
 */
package com.caldavio.watermelonclean.bean

data class Base(
    val icon: String,
    val redirect: String
)
