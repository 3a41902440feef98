/*
 * Downloads a URL through one shared OkHttp client and reports each chunk read to a
 * ProgressDownloadListener, by default against the speed_test_url string resource. download
 * enqueues the call, so listener callbacks arrive on an OkHttp worker thread rather than the
 * caller's. Transport errors go to onFail, while a readable body is streamed to its end before
 * onFinishDownload.
 */
package com.caldavio.watermelonclean.net

import com.caldavio.watermelonclean.MyApp
import com.caldavio.watermelonclean.R
import java.io.IOException
import java.util.concurrent.TimeUnit

import okhttp3.Call
import okhttp3.Callback
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response

class NetSpeedTestManager private constructor() {


  companion object {
        private val instance = NetSpeedTestManager()
        // the speed-test download named in the settings (res/values/config.xml)
        val default_url: String get() = MyApp.app.getString(R.string.speed_test_url)
        fun getInstance(): NetSpeedTestManager {
            return instance
        }
    }

    /**
     * Built on first use with 10-second connect and read timeouts, and it is reused by every
     * download after that.
     */
    val okHttpClient by lazy {
        OkHttpClient.Builder().readTimeout(10 * 1000, TimeUnit.MILLISECONDS)
                .connectTimeout(10 * 1000, TimeUnit.MILLISECONDS)
                .retryOnConnectionFailure(true)
                .build()
    }

    fun download(progressDownloadListener: ProgressDownloadListener, url: String = default_url) {

        val request = Request.Builder().url(url).build()
        okHttpClient.newCall(request).enqueue(object : Callback {
            // These fields belong to the callback object, so each download call gets its own
            // buffer and a total that starts at zero.
            private val buffer = ByteArray(1024)
            private var totalBytesRead: Long = 0
            override fun onFailure(call: Call, e: IOException) {
                progressDownloadListener.onFail(e.message)
            }

            override fun onResponse(call: Call, response: Response) {
                // When the response has no body, this block is skipped and the listener gets
                // neither progress nor a finish call.
                response.body()?.use { body ->
                    var read: Int
                    val inputStream = body.byteStream()
                    while (true) {
                        read = inputStream.read(buffer)
                        if (read == -1) {
                            break
                        }
                        totalBytesRead += read.toLong()
                        // read is at most 1024, the buffer size; contentLength is -1 when the
                        // server sends no length.
                        progressDownloadListener.onProgress(read.toLong(), totalBytesRead, body.contentLength())
                    }
                    progressDownloadListener.onFinishDownload()
                }
            }
        })
    }
}
