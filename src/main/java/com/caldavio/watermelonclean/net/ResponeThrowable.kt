/*
 * Holds an error's numeric code, its description and an optional underlying cause.
 */
package com.caldavio.watermelonclean.net

class ResponeThrowable(var code: Int, var desc: String, var throwable: Throwable? = null) {
}
