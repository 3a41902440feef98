/*
 * Wraps a ResponseBody so that reading it reports progress to a ProgressDownloadListener, while
 * length and content type pass straight through. source() builds one buffered stream over a
 * ForwardingSource, and every read through that stream adds to a running total before onProgress
 * is called.
 */
package com.caldavio.watermelonclean.net

import com.caldavio.common.base.utils.LogUtil
import java.io.IOException

import okhttp3.MediaType
import okhttp3.ResponseBody

import okio.Buffer
import okio.BufferedSource
import okio.ForwardingSource
import okio.Okio
import okio.Source

class ProgressResponseBody(val responseBody: ResponseBody, val progressDownloadListener: ProgressDownloadListener) : ResponseBody() {
  private var bufferedSource: BufferedSource? = null
    override fun contentLength(): Long {
        return responseBody.contentLength()
    }

    override fun contentType(): MediaType? {
        return responseBody.contentType()
    }

  override fun source(): BufferedSource {
        // The stream is built once and cached, so a later call returns the same stream and the
        // running total keeps counting instead of restarting at zero.
        if (bufferedSource == null) {
            val source = responseBody.source()
            bufferedSource = Okio.buffer(source(source))
        }
        return bufferedSource!!
    }

  private fun source(source: Source): Source {
        return object : ForwardingSource(source) {
            var totalBytesRead: Long = 0L
            @Throws(IOException::class)
            override fun read(sink: Buffer, byteCount: Long): Long {
                val bytesRead = super.read(sink, byteCount)
                LogUtil.d("bytesRead=$bytesRead", "aaa")
                // At end of stream, read returns -1, which adds nothing to the total and triggers
                // no progress call.
                totalBytesRead += if (bytesRead != -1L) bytesRead else 0
                if (progressDownloadListener != null && bytesRead != -1L) {
                    progressDownloadListener.onProgress(bytesRead, totalBytesRead, responseBody.contentLength())
                }
                return bytesRead
            }
        }
    }
}
