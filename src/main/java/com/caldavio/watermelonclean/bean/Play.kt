/*
 * Immutable icon and redirect string pair with value-based equality.
 */
package com.caldavio.watermelonclean.bean

data class Play(
    val icon: String,
    val redirect: String
)
