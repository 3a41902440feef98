/*
 * Drives the exchange screen with two requests: one loads the detail of an exchange item by id,
 * and the other submits an exchange with contact details. Both build a payload with RequestFactory
 * and post it through the shared NetManager fetch call. Both parse the reply into Temp and re-bind
 * its data, to a String for the submission and to FragExchangeBean for the detail.
 * ResponseObserver instances built on the same view deliver the results to onExchangeRewardSuccess
 * and onFetchDataSuccess.
 */
package com.caldavio.watermelonclean.presenter

import com.caldavio.common.base.utils.LogUtil
import com.caldavio.watermelonclean.bean.BaseEntity
import com.caldavio.watermelonclean.bean.FragExchangeBean
import com.caldavio.watermelonclean.bean.Temp
import com.caldavio.watermelonclean.contract.FragExchangeFragmentContract
import com.caldavio.watermelonclean.net.NetManager
import com.caldavio.watermelonclean.net.RequestFactory
import com.caldavio.watermelonclean.net.ResponseObserver
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import okhttp3.RequestBody

class FragExchangeFragmentPresenter(val view: FragExchangeFragmentContract.View) :
        FragExchangeFragmentContract.Presenter {

    /**
     * Submits the exchange for exchangeId with the given name, mobile and address; the reply's
     * data is read as a plain String.
     */
    override fun exchangeReward(exchangeId: String, username: String, mobile: String, address: String) {
        val manager = NetManager.instance
        val json = RequestFactory.exchangeReward(exchangeId, username, mobile, address)
        val body = RequestBody.create(NetManager.JSON, json)
        manager.apiService.fetch(body)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .map {
                    val value = it.string()
                    LogUtil.d("--------------map json==$value----------------")
                    val temp = manager.gson.fromJson(value, Temp::class.java)
                    val entity: BaseEntity<String>
                    // For example, data holding the text ok becomes the quoted JSON string "ok"
                    // after toJson, and fromJson returns ok again; null or "" data gives a null
                    // result instead.
                    if (temp.data != null && "" != temp.data) {
                        val dataJson = manager.gson.toJson(temp.data)
                        entity = BaseEntity(temp.code, temp.desc, manager.gson.fromJson<String>(dataJson, String::class.java))
                    } else {
                        entity = BaseEntity(temp.code, temp.desc, null)
                    }
                    entity
                }
                .subscribe(object : ResponseObserver<String>(view) {
                    // The view gets only the String from data, or null when the reply had none.
                    override fun onSuccess(baseEntity: BaseEntity<String>) {
                        view.onExchangeRewardSuccess(baseEntity.data)
                    }

                })
    }

    /**
     * Loads the detail for the given id and binds the reply's data to FragExchangeBean.
     */
    override fun fetchData(id: String) {
        val manager = NetManager.instance
        val json = RequestFactory.fragExchangeRewardDetail(id)
        val body = RequestBody.create(NetManager.JSON, json)
        manager.apiService.fetch(body)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .map {
                    val value = it.string()
                    LogUtil.d("--------------map json==$value----------------")
                    val temp = manager.gson.fromJson(value, Temp::class.java)
                    val entity: BaseEntity<FragExchangeBean>
                    // Null or empty data skips parsing and yields a null bean for
                    // onFetchDataSuccess.
                    if (temp.data != null && "" != temp.data) {
                        val dataJson = manager.gson.toJson(temp.data)
                        entity = BaseEntity(temp.code, temp.desc, manager.gson.fromJson<FragExchangeBean>(dataJson, FragExchangeBean::class.java))
                    } else {
                        entity = BaseEntity(temp.code, temp.desc, null)
                    }
                    entity
                }
                .subscribe(object : ResponseObserver<FragExchangeBean>(view) {
                    override fun onSuccess(baseEntity: BaseEntity<FragExchangeBean>) {
                        view.onFetchDataSuccess(baseEntity.data)
                    }

                })
    }
}
