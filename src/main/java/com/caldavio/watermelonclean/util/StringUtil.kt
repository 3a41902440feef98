package com.caldavio.watermelonclean.util

object StringUtil {
    val MIN = 60 * 1000
    val HOUR = 60 * 60 * 1000
    val SEC = 1000

    fun parseDuration(progress: Int): String {
        val hour = progress / HOUR
        val min = (progress - hour * HOUR) / MIN
        val sec = (progress - hour * HOUR - min * MIN) / SEC
        var catTime: String = if (hour == 0) {
            String.format("%02d:%02d", min, sec)
        } else {
            String.format("%02d:%02d:%02d", hour, min, sec)
        }
        return catTime
    }
}
