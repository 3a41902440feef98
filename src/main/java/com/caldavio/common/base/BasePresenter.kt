/*
 * Gives presenters uiThread, which runs the block at once when on the main thread and otherwise
 * posts it to a main-looper Handler.
 */
package com.caldavio.common.base

import android.os.Handler
import android.os.Looper

interface BasePresenter {
    /**
     * 在主线程执行
     */
    fun uiThread(f: () -> Unit) {
        if (Looper.myLooper() == Looper.getMainLooper()) f() else Handler(Looper.getMainLooper()).post { f() }
    }
}
