/*
 * Holds one audio row's id, content Uri, name, duration, size and modification time.
 */
package com.caldavio.watermelonclean.filesys

import android.net.Uri

data class Music (
    val id : Long,
    var contentUri : Uri,

    val displayName: String,
    var duration: Long,
    var size: Long,
    var lastModified: Long
)
