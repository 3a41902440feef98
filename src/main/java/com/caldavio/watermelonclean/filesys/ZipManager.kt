package com.caldavio.watermelonclean.filesys

import android.content.ContentUris
import android.content.Context
import android.provider.MediaStore

import com.caldavio.common.base.utils.LogUtil

import io.reactivex.Observable
import io.reactivex.ObservableOnSubscribe
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class ZipManager private constructor() {
    companion object {
        val instance = ZipManager()
    }

    // 压缩包后缀
    private val suffixes = arrayOf("zip", "rar", "7z", "tar", "gz", "tgz", "bz2", "xz")

    private fun getZipList(context: Context): List<DocBean> {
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
        try {
            cursor?.apply {
                while (moveToNext()) {
                    val id = getLong(0)
                    list.add(DocBean(id, ContentUris.withAppendedId(uri, id), getString(1), getLong(2), getLong(3)))
                }
            }
        } catch (e: Exception) {
            LogUtil.d(e.message ?: "", this.javaClass.simpleName)
        } finally {
            cursor?.close()
        }
        return list
    }

    fun getZipListObservable(context: Context): Observable<List<DocBean>> {
        return Observable.create(ObservableOnSubscribe<List<DocBean>> { emitter ->
            emitter.onNext(getZipList(context))
            emitter.onComplete()
        })
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
    }
}
