/*
 * Debug logging that writes to Log.d only while enable is true; dOther logs under the tag with
 * -other appended.
 */
package com.caldavio.common.base.utils

import android.util.Log

object LogUtil {
    const val TAG = "LogUtil"
    var enable = true

    fun d(msg: String, tag: String = TAG) {
        if (enable) Log.d(tag, msg)
    }

    /**
     * 其他模块的调试日志
     */
    fun dOther(msg: String) = d(msg, "$TAG-other")
}
