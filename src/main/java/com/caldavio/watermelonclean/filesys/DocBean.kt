/*
 * Describes one document by id, content Uri, display name, size and modification time.
 */
package com.caldavio.watermelonclean.filesys

import android.net.Uri

data class DocBean(
    val id: Long,
    var contentUri: Uri,
    val displayName: String,
    var size: Long,
    var lastModified: Long
)
