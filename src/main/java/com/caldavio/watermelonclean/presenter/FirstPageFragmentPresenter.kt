/*
 * Loads the home page data and passes it to the view. The payload from RequestFactory.getHomeData
 * is posted through the shared NetManager fetch call. The reply text is parsed into Temp and its
 * data re-bound to FirstPageBean. A ResponseObserver tied to the same view delivers the result to
 * onFetchDataSuccess.
 */
package com.caldavio.watermelonclean.presenter

import com.caldavio.common.base.utils.LogUtil
import com.caldavio.watermelonclean.bean.BaseEntity
import com.caldavio.watermelonclean.bean.FirstPageBean
import com.caldavio.watermelonclean.bean.Temp
import com.caldavio.watermelonclean.contract.FirstPageFragmentContract
import com.caldavio.watermelonclean.net.NetManager
import com.caldavio.watermelonclean.net.RequestFactory
import com.caldavio.watermelonclean.net.ResponseObserver
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import okhttp3.RequestBody

class FirstPageFragmentPresenter(val view: FirstPageFragmentContract.View) :
        FirstPageFragmentContract.Presenter {


    override fun fetchData() {
        val manager = NetManager.instance
        val json = RequestFactory.getHomeData()
        val body = RequestBody.create(NetManager.JSON, json)
        manager.apiService.fetch(body)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .map {
                    val value = it.string()
                    LogUtil.d("--------------map json==$value----------------")
                    val temp = manager.gson.fromJson(value, Temp::class.java)
                    val entity: BaseEntity<FirstPageBean>
                    // Data that is null or equal to "" produces a null bean, so the view can
                    // receive onFetchDataSuccess(null).
                    if (temp.data != null && "" != temp.data) {
                        // The round trip through toJson turns the loosely typed data back into
                        // text so Gson can bind it to FirstPageBean.
                        val dataJson = manager.gson.toJson(temp.data)
                        entity = BaseEntity(temp.code, temp.desc, manager.gson.fromJson<FirstPageBean>(dataJson, FirstPageBean::class.java))
                    } else {
                        entity = BaseEntity(temp.code, temp.desc, null)
                    }
                    entity
                }
                .subscribe(object : ResponseObserver<FirstPageBean>(view) {
                    // Forwards only the bean; code and desc in baseEntity are not passed to the
                    // view.
                    override fun onSuccess(baseEntity: BaseEntity<FirstPageBean>) {
                        view.onFetchDataSuccess(baseEntity.data)
                    }

                })
    }
}
