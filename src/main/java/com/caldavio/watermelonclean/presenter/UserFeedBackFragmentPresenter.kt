/*
 * Sends a user's feedback email and message to the server and hands the reply to the view. The
 * request JSON from RequestFactory goes into a JSON request body and is sent through the shared
 * NetManager API service, subscribed on the IO scheduler. The raw response text is parsed into
 * Temp and rebuilt as a BaseEntity<String>. ResponseObserver, built with the same view, calls
 * onSuccess with that entity.
 */
package com.caldavio.watermelonclean.presenter

import com.caldavio.common.base.utils.LogUtil
import com.caldavio.watermelonclean.bean.BaseEntity
import com.caldavio.watermelonclean.bean.Temp
import com.caldavio.watermelonclean.contract.UserFeedBackFragmentContract
import com.caldavio.watermelonclean.net.NetManager
import com.caldavio.watermelonclean.net.RequestFactory
import com.caldavio.watermelonclean.net.ResponseObserver
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import okhttp3.RequestBody
import okhttp3.ResponseBody

class UserFeedBackFragmentPresenter(val view: UserFeedBackFragmentContract.View) : UserFeedBackFragmentContract.Presenter {


    override fun feedBack(email: String, content: String) {
        val manager = NetManager.instance
        val requestJson = RequestFactory.userFeedBack(email, content)
        val body = RequestBody.create(NetManager.JSON, requestJson)
        manager.apiService.fetch(body)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .map(object : io.reactivex.functions.Function<ResponseBody, BaseEntity<String>> {
                override fun apply(data: ResponseBody): BaseEntity<String> {
                    // The body stream can be read only once, so the text is kept in json for
                    // logging and parsing.
                    val json = data.string()
                    LogUtil.d("--------------map json==" + json + "----------------")
                    val temp = manager.gson.fromJson(json, Temp::class.java)
                    return if (temp.data != null && "" != temp.data) {
                        // The data field is turned back into JSON and parsed as a String, so it
                        // reaches the entity through Gson as a String value.
                        val dataJson = manager.gson.toJson(temp.data)
                        BaseEntity(temp.code, temp.desc, manager.gson.fromJson(dataJson, String::class.java))
                    } else {
                        // With no usable data the entity still carries code and desc, and the view
                        // then gets null from onFeedBackSuccess.
                        BaseEntity(temp.code, temp.desc, null)
                    }
                }

            }).subscribe(object : ResponseObserver<String>(view) {
                override fun onSuccess(result: BaseEntity<String>) {
                    view.onFeedBackSuccess(result.data)
                }
            })
    }
}
