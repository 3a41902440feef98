/*
 * Wraps an optional payload of type T with a status code and description.
 */
package com.caldavio.watermelonclean.bean

data class BaseEntity<T>(
    var code: Int,
    var desc: String,
    var data: T?
) {
    /**
     * Only a code of exactly zero counts as success; every other value fails.
     */
    val isSuccess get() = code == 0
}
