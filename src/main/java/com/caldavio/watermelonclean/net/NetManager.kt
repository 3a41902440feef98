/*
 * Builds Retrofit services for the single POST api endpoint. apiService waits up to 15 seconds and
 * serviceShort up to 3, and create builds each one lazily on first use. Every request carries the
 * session cookie, read from InitManager at send time.
 */
package com.caldavio.watermelonclean.net

import com.caldavio.watermelonclean.InitManager
import com.caldavio.watermelonclean.MyApp
import com.caldavio.watermelonclean.R
import com.google.gson.Gson
import io.reactivex.Observable
import okhttp3.MediaType
import okhttp3.OkHttpClient
import okhttp3.RequestBody
import okhttp3.ResponseBody
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.http.Body
import retrofit2.http.POST
import java.util.concurrent.TimeUnit

/**
 * 网络请求：所有接口都是同一个 POST 地址，方法名和参数在请求体中（见 RequestFactory）
 */
class NetManager private constructor() {

    interface ApiService {
        @POST("api")
        fun fetch(@Body body: RequestBody): Observable<ResponseBody>
    }

    val gson = Gson()

    val apiService: ApiService by lazy { create(15) }

    /** 启动页等需要快速返回的请求 */
    val serviceShort: ApiService by lazy { create(3) }

    /**
     * Each call makes its own OkHttpClient. The interceptor reads session_id on every request, so
     * a new session id takes effect without a rebuild, and header() replaces any Cookie header
     * already set.
     */
    private fun create(timeoutSeconds: Long): ApiService {
        val client = OkHttpClient.Builder()
            .connectTimeout(timeoutSeconds, TimeUnit.SECONDS)
            .readTimeout(timeoutSeconds, TimeUnit.SECONDS)
            .addInterceptor { chain ->
                chain.proceed(
                    chain.request().newBuilder()
                        .header("Cookie", "$SESSION_COOKIE=${InitManager.session_id}")
                        .build()
                )
            }
            .build()
        // The base URL comes from the api_base_url string; Retrofit rejects a base URL whose path
        // does not end in a slash.
        return Retrofit.Builder()
            .baseUrl(MyApp.app.getString(R.string.api_base_url))
            .client(client)
            .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
            .build()
            .create(ApiService::class.java)
    }

    companion object {
        const val SESSION_COOKIE = "app_session_id"
        /**
         * MediaType.parse returns null for a type it cannot parse, so the field is nullable.
         */
        val JSON: MediaType? = MediaType.parse("application/json; charset=utf-8")
        @JvmField
        val instance = NetManager()
        fun getInstance() = instance
    }
}
