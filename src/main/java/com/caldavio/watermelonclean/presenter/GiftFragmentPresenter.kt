/*
 * Drives three reward requests for the gift screen: fetchData loads a GiftFragBean, while signIn
 * and doubleGet each load a RocketDialogBean. All three share one pipeline: RequestFactory builds
 * the JSON and NetManager's service posts it. A map step then parses the reply through Temp into a
 * typed BaseEntity, and a ResponseObserver built on the view forwards the data to the view
 * callback that belongs to each method. The methods share no state and need no call order, and
 * each call is an independent request.
 */
package com.caldavio.watermelonclean.presenter

import com.caldavio.common.base.utils.LogUtil
import com.caldavio.watermelonclean.bean.BaseEntity
import com.caldavio.watermelonclean.bean.GiftFragBean
import com.caldavio.watermelonclean.bean.RocketDialogBean
import com.caldavio.watermelonclean.bean.Temp
import com.caldavio.watermelonclean.contract.GiftFragmentContract
import com.caldavio.watermelonclean.net.NetManager
import com.caldavio.watermelonclean.net.RequestFactory
import com.caldavio.watermelonclean.net.ResponseObserver
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Function
import io.reactivex.schedulers.Schedulers
import okhttp3.RequestBody
import okhttp3.ResponseBody

class GiftFragmentPresenter
constructor(val view: GiftFragmentContract.View) : GiftFragmentContract.Presenter {

    override fun uiThread(f: () -> Unit) {
        super.uiThread(f)
    }

    override fun fetchData() {
        val netManager = NetManager.getInstance()
        val json = RequestFactory.givePhoneGift()
        val requestBody = RequestBody.create(NetManager.JSON, json)

        // map follows observeOn, so reading and parsing the reply body happen on the main thread,
        // not on the IO thread that runs the fetch.
        netManager.apiService.fetch(requestBody)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .map(Function<ResponseBody, BaseEntity<GiftFragBean>> { responseBody ->
                val responseJson = responseBody.string()
                LogUtil.d("--------------map json==$responseJson----------------")
                var result: BaseEntity<GiftFragBean>? = null

                //适配返回的值，有时候直接返回Data数组，有时候直接返回一串文字。
                val  temp= netManager.gson.fromJson(responseJson, Temp::class.java)
                // Only null or "" data counts as empty here; unlike the list presenters, "[]" is
                // not special-cased and goes on to object parsing.
                if (temp.data == null ||""== temp.data) {
                    result = BaseEntity(temp.code, temp.desc, null)
                } else {
                    // The data value is written back to JSON and read again as a single
                    // GiftFragBean, not an array, to get a typed object out of Temp's data.
                    val jsonBeans = netManager.gson.toJson(temp.data)
                    val beans = netManager.gson.fromJson(jsonBeans, GiftFragBean::class.java)
                    result = BaseEntity(temp.code, temp.desc, beans)
                }
                result
               })
            .subscribe(object : ResponseObserver<GiftFragBean>(view) {
                override fun onSuccess(baseEntity: BaseEntity<GiftFragBean>) {
                    // data is null when the reply carried null or "" data, and it is passed on
                    // without a check.
                    view.onFetchDataSuccess(baseEntity.data)
                }
            })//订阅
    }

    // Sign-in posts a request with no arguments and parses the reply the same way as fetchData,
    // but into a RocketDialogBean delivered to onSignInSuccess.
    override fun signIn() {
        val netManager = NetManager.getInstance()
        //签到
        val json = RequestFactory.signIn()
        val requestBody = RequestBody.create(NetManager.JSON, json)
        netManager.apiService.fetch(requestBody)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .map(Function<ResponseBody, BaseEntity<RocketDialogBean>> { responseBody ->
                val responseJson = responseBody.string()
                LogUtil.d("--------------map json==$responseJson----------------")
                var result: BaseEntity<RocketDialogBean>? = null
                //适配返回的值，有时候直接返回Data数组，有时候直接返回一串文字。
                val  temp= netManager.gson.fromJson(responseJson, Temp::class.java)
                if (temp.data == null ||""== temp.data) {
                    result = BaseEntity(temp.code, temp.desc, null)
                } else {
                    val jsonBeans = netManager.gson.toJson(temp.data)
                    val beans = netManager.gson.fromJson(jsonBeans, RocketDialogBean::class.java)
                    result = BaseEntity(temp.code, temp.desc, beans)
                }
                result
                })
            .subscribe(object : ResponseObserver<RocketDialogBean>(view) {
                override fun onSuccess(baseEntity: BaseEntity<RocketDialogBean>) {
                    view.onSignInSuccess(baseEntity.data)
                }
            })//订阅
    }

    // questionType is forwarded unchanged to RequestFactory.doubleGet; the reply is parsed exactly
    // as in signIn and delivered to onDoubleGetSuccess.
    override fun doubleGet(questionType: String) {
        val netManager = NetManager.getInstance()
        //双倍领取
        val json = RequestFactory.doubleGet(questionType)
        val requestBody = RequestBody.create(NetManager.JSON, json)
        netManager.apiService.fetch(requestBody)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .map(Function<ResponseBody, BaseEntity<RocketDialogBean>> { responseBody ->
                val responseJson = responseBody.string()
                LogUtil.d("--------------map json==$responseJson----------------")
                var result: BaseEntity<RocketDialogBean>? = null

                //适配返回的值，有时候直接返回Data数组，有时候直接返回一串文字。
                val  temp= netManager.gson.fromJson(responseJson, Temp::class.java)
                // A reply with null or "" data still reaches onDoubleGetSuccess, with null in
                // place of a bean.
                if (temp.data == null ||""== temp.data) {
                    result = BaseEntity(temp.code, temp.desc, null)
                } else {
                    val jsonBeans = netManager.gson.toJson(temp.data)
                    val beans = netManager.gson.fromJson(jsonBeans, RocketDialogBean::class.java)
                    result = BaseEntity(temp.code, temp.desc, beans)
                }
                result })
            .subscribe(object : ResponseObserver<RocketDialogBean>(view) {
                override fun onSuccess(baseEntity: BaseEntity<RocketDialogBean>) {
                    view.onDoubleGetSuccess(baseEntity.data)
                }
            })
    }
}
