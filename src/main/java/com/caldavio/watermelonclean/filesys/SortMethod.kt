/*
 * Sort keys that SortUtil turns into MediaStore ORDER BY clauses.
 */
package com.caldavio.watermelonclean.filesys

enum class SortMethod {
    NAME,
    SIZE,//升序
    DATE,
    TYPE,
}
