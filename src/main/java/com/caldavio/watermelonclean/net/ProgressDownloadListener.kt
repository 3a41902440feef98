/*
 * Receives a download's per-chunk progress, failure message, start and finish events.
 */
package com.caldavio.watermelonclean.net

interface ProgressDownloadListener {
    fun onProgress(bytesRead: Long, totalBytesRead: Long, contentLength: Long)
    fun onFail(errorInfo: String?)
    fun onStartDownload()
    fun onFinishDownload()
}
