/*
 * Lists documents from the MediaStore files table by file-name suffix. queryFilesBySuffix runs
 * filesBySuffix on an RxJava IO thread and delivers the whole list on the main thread. ZipManager
 * reuses the same query with its own suffixes.
 */
package com.caldavio.watermelonclean.filesys

import android.content.ContentUris
import android.content.Context
import android.provider.MediaStore

import com.caldavio.common.base.utils.LogUtil

import io.reactivex.Observable
import io.reactivex.ObservableOnSubscribe
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class DocManager private constructor() {
    companion object {
        val instance = DocManager()
    }

    // 文档后缀
    private val suffixes = arrayOf("pdf", "doc", "docx", "xls", "xlsx", "ppt", "pptx", "txt", "rtf", "wps", "csv")

    fun getDocListObservable(context: Context): Observable<List<DocBean>> = queryFilesBySuffix(context, suffixes)
}

/**
 * 媒体库文件表中，文件名以 suffixes 之一结尾的文件（压缩包、文档共用）
 */
internal fun queryFilesBySuffix(context: Context, suffixes: Array<String>): Observable<List<DocBean>> =
    Observable.create(ObservableOnSubscribe<List<DocBean>> { emitter ->
        emitter.onNext(filesBySuffix(context, suffixes))
        // On success it emits one list and then completes; an exception from the query call
        // itself, which sits outside the try, reaches subscribers as onError.
        emitter.onComplete()
    })
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())

/**
 * Builds one LIKE test per suffix, joined by OR. For ["zip", "rar"] the selection is two
 * DISPLAY_NAME LIKE ? clauses, with arguments %.zip and %.rar.
 */
private fun filesBySuffix(context: Context, suffixes: Array<String>): List<DocBean> {
    val list = mutableListOf<DocBean>()
    val uri = MediaStore.Files.getContentUri("external")
    val cursor = context.contentResolver.query(
        uri,
        arrayOf(
            MediaStore.Files.FileColumns._ID,
            MediaStore.Files.FileColumns.DISPLAY_NAME,
            MediaStore.Files.FileColumns.SIZE,
            MediaStore.Files.FileColumns.DATE_MODIFIED
        ),
        suffixes.joinToString(" OR ") { MediaStore.Files.FileColumns.DISPLAY_NAME + " LIKE ?" },
        suffixes.map { "%.$it" }.toTypedArray(),
        SortUtil.instance.getCommonSortOrder()
    )
    // A failure while reading is only logged, so the caller gets whatever rows were read so far; a
    // null cursor gives an empty list.
    try {
        cursor?.apply {
            while (moveToNext()) {
                val id = getLong(0)
                // Column indexes follow the projection: 0 is id, 1 name, 2 size and 3 modified
                // date. The content Uri is the files Uri with the id appended.
                list.add(DocBean(id, ContentUris.withAppendedId(uri, id), getString(1), getLong(2), getLong(3)))
            }
        }
    } catch (e: Exception) {
        LogUtil.d(e.message ?: "", "FileQuery")
    } finally {
        cursor?.close()
    }
    return list
}
