/*
 * Formats a duration in milliseconds as mm:ss, or as hh:mm:ss once it reaches an hour.
 */
package com.caldavio.watermelonclean.util

object StringUtil {
    val MIN = 60 * 1000
    val HOUR = 60 * 60 * 1000
    val SEC = 1000

    /**
     * Integer division drops leftover milliseconds: 3725000 gives 1 h, 2 min, 5 s, so "01:02:05",
     * and 65000 gives "01:05".
     */
    fun parseDuration(duration: Int): String {
        val hour = duration / HOUR
        val min = (duration - hour * HOUR) / MIN
        val sec = (duration - hour * HOUR - min * MIN) / SEC
        return if (hour == 0) {
            String.format("%02d:%02d", min, sec)
        } else {
            String.format("%02d:%02d:%02d", hour, min, sec)
        }
    }
}
