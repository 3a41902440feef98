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

    private fun getVideoList(context: Context): List<Music> {
        val mCursor = context.contentResolver.query(
            MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
            null,
            null,
            null,
            SortUtil.instance.getCommonSortOrder()
        )
        val list = mutableListOf<Music>()
        if (mCursor != null) {
            try {
                mCursor.moveToPosition(-1)
                val columnIndexOrThrow_id = mCursor.getColumnIndexOrThrow(MediaStore.Images.Media._ID)
                val columnIndexOrThrow_display_name = mCursor.getColumnIndexOrThrow(MediaStore.Images.Media.DISPLAY_NAME)
                val columnIndexOrThrow_duration = mCursor.getColumnIndexOrThrow(MediaStore.Video.VideoColumns.DURATION)
                val columnIndexOrThrow_size = mCursor.getColumnIndexOrThrow(MediaStore.Images.Media.SIZE)
                val columnIndexOrThrow_date_modified = mCursor.getColumnIndexOrThrow(MediaStore.Video.VideoColumns.DATE_MODIFIED)
                while (mCursor.moveToNext()) {
                    val title = mCursor.getString(columnIndexOrThrow_display_name)
                    val duration = mCursor.getLong(columnIndexOrThrow_duration)
                    val size = mCursor.getLong(columnIndexOrThrow_size)
                    val date = mCursor.getLong(columnIndexOrThrow_date_modified)
                    val id = mCursor.getLong(columnIndexOrThrow_id)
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
                mCursor.close()
            }
        }

        return list
    }


    fun getVideoListObservable(context: Context): Observable<List<Music>> {
        return Observable.create(ObservableOnSubscribe<List<Music>> { emitter ->
            emitter.onNext(getVideoList(context))
            emitter.onComplete()
        })
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
    }


}
