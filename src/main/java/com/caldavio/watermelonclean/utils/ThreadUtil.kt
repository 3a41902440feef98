/*
 * Runs tasks on a shared cached thread pool, which reuses idle threads and adds new ones as
 * needed, or posts them to the main looper.
 */
package com.caldavio.watermelonclean.utils

import android.os.Handler
import android.os.Looper
import java.util.concurrent.Executors

object ThreadUtil {
    private val executor = Executors.newCachedThreadPool()
    private val mainHandler = Handler(Looper.getMainLooper())

    fun runOnSubThread(task: () -> Unit) {
        executor.execute(task)
    }

    fun runOnMainThread(task: () -> Unit) {
        mainHandler.post(task)
    }
}
