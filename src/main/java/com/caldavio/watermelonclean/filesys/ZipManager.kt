/*
 * Lists archive files by name suffix through the media-store query shared with DocManager.
 */
package com.caldavio.watermelonclean.filesys

import android.content.Context

import io.reactivex.Observable

class ZipManager private constructor() {
    companion object {
        val instance = ZipManager()
    }

    // 压缩包后缀
    private val suffixes = arrayOf("zip", "rar", "7z", "tar", "gz", "tgz", "bz2", "xz")

    fun getZipListObservable(context: Context): Observable<List<DocBean>> = queryFilesBySuffix(context, suffixes)
}
