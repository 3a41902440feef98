/*
 * Holds one image row's id and content Uri, plus a selection flag that starts false.
 */
package com.caldavio.watermelonclean.filesys

import android.net.Uri

data class ImageFold (
    val id : Long,
    var contentUri : Uri,

    var isChecked : Boolean = false
)
