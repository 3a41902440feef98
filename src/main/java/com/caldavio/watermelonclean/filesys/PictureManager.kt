/*
 * Lists every image in the MediaStore external images table, sorted by SortUtil's common order, as
 * ImageFold items holding only the row id and a content Uri built from it. getImageListObservable
 * runs that query on an IO thread when subscribed and delivers one list, then completion, on the
 * Android main thread. Read errors are logged and the images gathered so far are returned. A
 * single eagerly created instance also holds a lazily created mutable list.
 */
package com.caldavio.watermelonclean.filesys

import android.content.ContentUris
import android.content.Context
import android.database.Cursor
import android.provider.MediaStore

import com.caldavio.common.base.utils.LogUtil

import io.reactivex.Observable
import io.reactivex.ObservableOnSubscribe
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class PictureManager private constructor() {
    companion object {
        /**
         * The private constructor leaves this as the only instance.
         */
        val instance: PictureManager = PictureManager()
    }

    // 查找结果
    val list: MutableList<ImageFold> by lazy { ArrayList<ImageFold>() }

    /**
     * Reads the cursor synchronously on the calling thread; a null cursor gives an empty list.
     */
    private fun getImageList(context:Context): List<ImageFold> {
        val cursor: Cursor? = context.contentResolver.query(
            MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
            null,
            null,
            null,
            SortUtil.instance.getCommonSortOrder()
        )

        // 每次查询用新的文件列表
        val list = ArrayList<ImageFold>()

        // 遍历所有图片
        try {
            if (cursor != null) {
                // Positions before row 0 so the while loop visits every row.
                cursor.moveToPosition(-1)
                // Only _ID is read even though the null projection fetches all columns.
                val idIndex: Int = cursor.getColumnIndexOrThrow(MediaStore.Images.Media._ID)
                while (cursor.moveToNext()) {
                    val id: Long = cursor.getLong(idIndex)
                    val myUri = ContentUris.withAppendedId(
                        MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                        id
                    )
                    // isChecked takes its default of false.
                    val imageFold = ImageFold(
                        id,
                        myUri
                    )
                    list.add(imageFold)
                }
            }
        } catch (e: Exception) {
            // A missing column or bad row is only logged; images added before it are still
            // returned.
            LogUtil.d(
                e.message ?: "", this::class.java.simpleName
            )
        } finally {
            cursor?.close()
        }

        return list
    }

    // 将获取图片文件列表放到子线程的制作完成结果于主线程的方法 封装成Observable
    fun getImageListObservable(context:Context): Observable<List<ImageFold>> {
        // If query() throws, the exception is outside the try and reaches subscribers through
        // onError.
        return Observable
            .create(ObservableOnSubscribe<List<ImageFold>>{ emitter ->
                emitter.onNext(getImageList(context))
                emitter.onComplete()
            })
            .subscribeOn(Schedulers.io())   // 子线程
            .observeOn(AndroidSchedulers.mainThread())  // 回到主线程
    }
}
