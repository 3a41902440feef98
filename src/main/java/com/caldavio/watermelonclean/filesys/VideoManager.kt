/*
 * Queries MediaStore for videos on external storage, sorted largest first, and builds one Music
 * per row. The result reaches callers through an Observable that runs the query on the IO
 * scheduler and delivers it on the Android main thread. Each subscription runs a new query.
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

class VideoManager private constructor() {
    companion object {
        val instance = VideoManager()
    }

    val list: MutableList<Music> by lazy { mutableListOf<Music>() }

    /**
     * A null cursor gives an empty list; an exception while reading columns or rows is logged, and
     * the rows read before it are returned.
     */
    private fun getVideoList(context: Context): List<Music> {
        val cursor = context.contentResolver.query(
            MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
            null,
            null,
            null,
            SortUtil.instance.getCommonSortOrder()
        )
        val list = mutableListOf<Music>()
        if (cursor != null) {
            try {
                // Placing the cursor before the first row lets the first moveToNext land on row 0.
                cursor.moveToPosition(-1)
                // getColumnIndexOrThrow throws if a column is missing; the catch below then
                // returns an empty list.
                val idIndex = cursor.getColumnIndexOrThrow(MediaStore.Video.Media._ID)
                val displayNameIndex = cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DISPLAY_NAME)
                val durationIndex = cursor.getColumnIndexOrThrow(MediaStore.Video.VideoColumns.DURATION)
                val sizeIndex = cursor.getColumnIndexOrThrow(MediaStore.Video.Media.SIZE)
                val lastModifiedIndex = cursor.getColumnIndexOrThrow(MediaStore.Video.VideoColumns.DATE_MODIFIED)
                while (cursor.moveToNext()) {
                    val title = cursor.getString(displayNameIndex)
                    val duration = cursor.getLong(durationIndex)
                    val size = cursor.getLong(sizeIndex)
                    // MediaStore keeps DATE_MODIFIED in seconds, while DURATION is in
                    // milliseconds.
                    val date = cursor.getLong(lastModifiedIndex)
                    val id = cursor.getLong(idIndex)
                    // Each row gets its own content URI; for example, id 42 becomes the external
                    // video URI with /42 appended.
                    val uri = ContentUris.withAppendedId(
                        MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                        id
                    )
                    val music = Music(id, uri, title, duration, size, date)
                    list.add(music)
                }
            } catch (e: Exception) {
                LogUtil.d(e.message ?: "", this.javaClass.simpleName)
            } finally {
                // Closing in finally releases the cursor on both the normal path and the exception
                // path.
                cursor.close()
            }
        }

        return list
    }


    fun getVideoListObservable(context: Context): Observable<List<Music>> {
        // Emits the whole list once and then completes; if the query itself throws,
        // Observable.create routes the error to onError.
        return Observable.create(ObservableOnSubscribe<List<Music>> { emitter ->
            emitter.onNext(getVideoList(context))
            emitter.onComplete()
        })
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
    }


}
