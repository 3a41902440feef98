/*
 * Sends three requests for the center screen (registration, center data and global config) and
 * passes each typed result to the view. Each method builds a JSON payload with RequestFactory and
 * posts it through the one fetch call of the shared NetManager instance. The raw reply is parsed
 * in map, first into the loose Temp shape and then with its data part re-bound to the screen's
 * bean. A ResponseObserver built on the same view receives the BaseEntity; only its onSuccess
 * override appears here, forwarding the data to the matching view callback.
 */
package com.caldavio.watermelonclean.presenter

import com.caldavio.common.base.utils.LogUtil
import com.caldavio.watermelonclean.bean.Account
import com.caldavio.watermelonclean.bean.BaseEntity
import com.caldavio.watermelonclean.bean.CenterFragBean
import com.caldavio.watermelonclean.bean.GlobleBean
import com.caldavio.watermelonclean.bean.Temp
import com.caldavio.watermelonclean.contract.CenterFragmentContract
import com.caldavio.watermelonclean.net.NetManager
import com.caldavio.watermelonclean.net.RequestFactory
import com.caldavio.watermelonclean.net.ResponseObserver
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import okhttp3.RequestBody

/**
 * view is kept for the success callbacks and is also handed to every ResponseObserver this
 * presenter creates.
 */
class CenterFragmentPresenter(val view: CenterFragmentContract.View) :
        CenterFragmentContract.Presenter {

    /**
     * Registers with the given code, status and androidId; the reply's data is bound to Account,
     * so onDoRegisterSuccess receives an Account or null.
     */
    override fun doRegister(code: String, status: String, androidId: String) {
        val manager = NetManager.instance
        val json = RequestFactory.doRegister(code, status, androidId)
        // The payload is wrapped as a body with the media type in NetManager.JSON; subscribeOn(io)
        // makes the subscription start on an io thread once subscribe runs.
        val body = RequestBody.create(NetManager.JSON, json)
        manager.apiService.fetch(body)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .map {
                    // string() reads and consumes the whole response body, so it is read once and
                    // the same text is used for logging and parsing.
                    val value = it.string()
                    LogUtil.d("--------------map json==$value----------------")
                    // Temp is parsed first so that code and desc can be read without knowing the
                    // concrete type of data.
                    val temp = manager.gson.fromJson(value, Temp::class.java)
                    val entity: BaseEntity<Account>
                    // A null data field and one equal to the empty string both yield an entity
                    // with null data, and no Account parse is attempted.
                    if (temp.data != null && "" != temp.data) {
                        // Writing the already parsed data back to JSON and parsing that text again
                        // lets Gson bind it to Account, whatever generic form it had inside Temp.
                        val dataJson = manager.gson.toJson(temp.data)
                        entity = BaseEntity(temp.code, temp.desc, manager.gson.fromJson<Account>(dataJson, Account::class.java))
                    } else {
                        entity = BaseEntity(temp.code, temp.desc, null)
                    }
                    entity
                }
                .subscribe(object : ResponseObserver<Account>(view) {
                    // Only baseEntity.data reaches the view here; code and desc are not passed on
                    // by this override.
                    override fun onSuccess(baseEntity: BaseEntity<Account>) {
                        view.onDoRegisterSuccess(baseEntity.data)
                    }

                })
    }

    /**
     * Same pipeline as doRegister, using the center request payload and binding data to
     * CenterFragBean for onFetchDataSuccess.
     */
    override fun fetchData() {
        val manager = NetManager.instance
        val json = RequestFactory.center()
        val body = RequestBody.create(NetManager.JSON, json)
        manager.apiService.fetch(body)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .map {
                    val value = it.string()
                    LogUtil.d("--------------map json==$value----------------")
                    val temp = manager.gson.fromJson(value, Temp::class.java)
                    val entity: BaseEntity<CenterFragBean>
                    if (temp.data != null && "" != temp.data) {
                        val dataJson = manager.gson.toJson(temp.data)
                        entity = BaseEntity(temp.code, temp.desc, manager.gson.fromJson<CenterFragBean>(dataJson, CenterFragBean::class.java))
                    } else {
                        entity = BaseEntity(temp.code, temp.desc, null)
                    }
                    entity
                }
                .subscribe(object : ResponseObserver<CenterFragBean>(view) {
                    override fun onSuccess(baseEntity: BaseEntity<CenterFragBean>) {
                        view.onFetchDataSuccess(baseEntity.data)
                    }

                })
    }

    /**
     * Same pipeline for the global config request; data is bound to GlobleBean and handed to
     * onFetchGlobleConfigSuccess, as null when the reply carries no data.
     */
    override fun fetchGlobleConfig() {
        val manager = NetManager.instance
        val json = RequestFactory.getGlobleConfig()
        val body = RequestBody.create(NetManager.JSON, json)
        manager.apiService.fetch(body)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .map {
                    val value = it.string()
                    LogUtil.d("--------------map json==$value----------------")
                    val temp = manager.gson.fromJson(value, Temp::class.java)
                    val entity: BaseEntity<GlobleBean>
                    if (temp.data != null && "" != temp.data) {
                        val dataJson = manager.gson.toJson(temp.data)
                        entity = BaseEntity(temp.code, temp.desc, manager.gson.fromJson<GlobleBean>(dataJson, GlobleBean::class.java))
                    } else {
                        entity = BaseEntity(temp.code, temp.desc, null)
                    }
                    entity
                }
                .subscribe(object : ResponseObserver<GlobleBean>(view) {
                    override fun onSuccess(baseEntity: BaseEntity<GlobleBean>) {
                        view.onFetchGlobleConfigSuccess(baseEntity.data)
                    }

                })
    }
}
