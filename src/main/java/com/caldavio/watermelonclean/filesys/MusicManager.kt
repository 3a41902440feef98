/*
 * Queries the MediaStore external audio table, sorted by SortUtil's common order, and turns each
 * row into a Music whose content Uri is built from the row id. getMusicListObservable wraps that
 * query so it runs on an IO thread when subscribed and delivers one list, then completion, on the
 * Android main thread. A failure while reading rows is only logged, so callers get the rows read
 * so far rather than an error. The one shared instance also exposes a lazily created mutable list.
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

class MusicManager private constructor() {
    companion object {
        /**
         * Created eagerly, and the private constructor means no other instance can exist.
         */
        val instance: MusicManager = MusicManager()
    }

    // 文件列表
    val list: MutableList<Music> by lazy { ArrayList<Music>() }

    /**
     * Blocks until the whole cursor is read, which is why callers reach it through
     * getMusicListObservable on Schedulers.io().
     */
    private fun getMusicList(context:Context): List<Music> {
        // A null projection fetches every column. If query returns null, the loop is skipped and
        // an empty list comes back.
        val cursor: Cursor? = context.contentResolver.query(
            MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
            null,
            null,
            null,
            SortUtil.instance.getCommonSortOrder()
        )

        // 每次查询用新的文件列表
        val list = ArrayList<Music>()

        // 遍历所有音乐
        try {
            if (cursor != null) {
                // Puts the cursor before the first row, so the first moveToNext lands on row 0.
                cursor.moveToPosition(-1)
                // getColumnIndexOrThrow throws if a column is missing; the catch below logs it and
                // the still-empty list is returned.
                val idIndex: Int = cursor.getColumnIndexOrThrow(MediaStore.Audio.Media._ID)
                val displayNameIndex: Int = cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DISPLAY_NAME)
                val durationIndex: Int = cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DURATION)
                val sizeIndex: Int = cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.SIZE)
                // MediaStore DATE_MODIFIED is in seconds since the epoch, so lastModified holds
                // seconds, not milliseconds.
                val lastModifiedIndex: Int = cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DATE_MODIFIED)
                while (cursor.moveToNext()) {
                    val displayName: String = cursor.getString(displayNameIndex)
                    val dur: Long = cursor.getLong(durationIndex)
                    val size: Long = cursor.getLong(sizeIndex)
                    val mod: Long = cursor.getLong(lastModifiedIndex)
                    val id: Long = cursor.getLong(idIndex)
                    // Builds a per-item Uri, for example id 42 gives the external audio content
                    // Uri with /42 appended.
                    val myUri = ContentUris.withAppendedId(
                        MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                        id
                    )
                    val music = Music(
                        id,
                        myUri,
                        displayName,
                        dur,
                        size,
                        mod
                    )
                    list.add(music)
                }
            }
        } catch (e: Exception) {
            // Music objects added before the failure stay in the list and are still returned.
            LogUtil.d(
                e.message ?: "", this::class.java.simpleName
            )
        } finally {
            // Runs on success and on failure, so the cursor is closed either way.
            cursor?.close()
        }

        return list
    }

    // 将获取音乐文件列表放到子线程的制作完成结果于主线程的方法 封装成Observable
    fun getMusicListObservable(context:Context): Observable<List<Music>> {
        // Each subscription runs a fresh query. query() sits outside the try, so if it throws,
        // Observable.create routes the exception to onError instead of emitting.
        return Observable
            .create(ObservableOnSubscribe<List<Music>> { emitter ->
                emitter.onNext(getMusicList(context))
                // Only one list is emitted per subscription, then the stream ends.
                emitter.onComplete()
            })
            .subscribeOn(Schedulers.io())   // 子线程
            .observeOn(AndroidSchedulers.mainThread())  // 回到主线程
    }
}
