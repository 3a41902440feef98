/*
 * Binds a mobile number and requests an SMS verification code, each as one call through the shared
 * API service. Both methods follow the same path: RequestFactory builds the JSON, it becomes a
 * request body, the fetch is subscribed on the IO scheduler and observed on the Android main
 * thread, the reply is parsed into a Temp envelope and then into a typed BaseEntity, and a
 * ResponseObserver bound to the view hands the data to a view callback for that call.
 */
package com.caldavio.watermelonclean.presenter

import com.caldavio.common.base.utils.LogUtil
import com.caldavio.watermelonclean.bean.BaseEntity
import com.caldavio.watermelonclean.bean.SmsBean
import com.caldavio.watermelonclean.bean.Temp
import com.caldavio.watermelonclean.contract.MobileBindFragmentContract
import com.caldavio.watermelonclean.net.NetManager
import com.caldavio.watermelonclean.net.RequestFactory
import com.caldavio.watermelonclean.net.ResponseObserver
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import okhttp3.RequestBody

/**
 * The view is used twice per call: as the ResponseObserver's constructor argument and as the
 * target of the success callback.
 */
class MobileBindFragmentPresenter(val view: MobileBindFragmentContract.View) : MobileBindFragmentContract.Presenter {

    override fun bindMobile(mobilePhone: String, smsCode: String, captchaCode: String, msgId: String) {
        val manager = NetManager.instance
        // All four arguments go into the request as given; this method makes no check for empty
        // values.
        val requestJson = RequestFactory.bindMobile(mobilePhone, smsCode, captchaCode, msgId)
        val body = RequestBody.create(NetManager.JSON, requestJson)
        // The call starts on subscribe at the end of the chain; nothing is sent until then.
        manager.apiService.fetch(body)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .map { responseBody ->
                    val json = responseBody.string()
                    LogUtil.d("--------------map json==$json----------------")
                    // The reply is parsed twice: once here into the loose Temp envelope, then
                    // again below into the typed data.
                    val temp = manager.gson.fromJson(json, Temp::class.java)
                    // A null data field and an empty string both yield a BaseEntity with null
                    // data, so the view callback can receive null.
                    if (temp.data == null || "" == temp.data) {
                        BaseEntity<String>(temp.code, temp.desc, null)
                    } else {
                        // data arrives untyped; round-trip it through JSON into the expected type
                        val dataStr = manager.gson.toJson(temp.data)
                        // Example: a data field holding the string abc serialises to the quoted
                        // JSON text "abc" and parses back to abc.
                        val data = manager.gson.fromJson(dataStr, String::class.java)
                        BaseEntity<String>(temp.code, temp.desc, data)
                    }
                }
                .subscribe(object : ResponseObserver<String>(view) {
                    override fun onSuccess(baseEntity: BaseEntity<String>) {
                        // Only success is overridden here; any other outcome is left to
                        // ResponseObserver.
                        view.onBindMobileSuccess(baseEntity.data)
                    }

                })
    }

    /**
     * Same pipeline as bindMobile, but the data field becomes an SmsBean instead of a String.
     */
    override fun requestVerifyCode(mobilePhone: String, captchaCode: String) {
        val manager = NetManager.instance
        val requestJson = RequestFactory.requestVerifyCode(mobilePhone, captchaCode)
        val body = RequestBody.create(NetManager.JSON, requestJson)
        manager.apiService.fetch(body)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .map { responseBody ->
                    val json = responseBody.string()
                    LogUtil.d("--------------map json==$json----------------")
                    val temp = manager.gson.fromJson(json, Temp::class.java)
                    // The empty-string check keeps "" from reaching the SmsBean parse below.
                    if (temp.data == null || "" == temp.data) {
                        BaseEntity<SmsBean>(temp.code, temp.desc, null)
                    } else {
                        // data arrives untyped; round-trip it through JSON into the expected type
                        val dataStr = manager.gson.toJson(temp.data)
                        val data = manager.gson.fromJson(dataStr, SmsBean::class.java)
                        BaseEntity<SmsBean>(temp.code, temp.desc, data)
                    }
                }
                .subscribe(object : ResponseObserver<SmsBean>(view) {
                    override fun onSuccess(baseEntity: BaseEntity<SmsBean>) {
                        // The data passed on is null whenever the reply had no data or an empty
                        // string.
                        view.onRequestVerifyCodeSuccess(baseEntity.data)
                    }

                })
    }

}
