/*
 * Loads one page of records: getFragRecord builds a JSON request from the paging arguments and
 * posts it through the shared NetManager service. It then turns the raw reply into a BaseEntity
 * holding a FragRecordBean list and passes that list to the view through a ResponseObserver
 * wrapping the same view.
 */
package com.caldavio.watermelonclean.presenter

import com.caldavio.common.base.utils.LogUtil
import com.caldavio.watermelonclean.bean.BaseEntity
import com.caldavio.watermelonclean.bean.FragRecordBean
import com.caldavio.watermelonclean.bean.Temp
import com.caldavio.watermelonclean.contract.FragGainsHistoryFragmentContract
import com.caldavio.watermelonclean.net.NetManager
import com.caldavio.watermelonclean.net.RequestFactory
import com.caldavio.watermelonclean.net.ResponseObserver
import com.caldavio.watermelonclean.utils.GsonUtil
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Function
import io.reactivex.schedulers.Schedulers
import okhttp3.RequestBody
import okhttp3.ResponseBody

class FragGainsHistoryFragmentPresenter
constructor(val view: FragGainsHistoryFragmentContract.View) : FragGainsHistoryFragmentContract.Presenter {

    override fun uiThread(f: ()->Unit) {
        super.uiThread(f)
    }


    override fun getFragRecord(pageNo: String, pageSize: String, type: String) {
        val netManager = NetManager.getInstance()
        val json = RequestFactory.getFragRecord(pageNo,pageSize,type)
        val requestBody = RequestBody.create(NetManager.JSON, json)
        // observeOn comes before map, so the map body, which reads the whole reply with string(),
        // runs on the main thread; only the fetch itself uses the IO scheduler.
        netManager.apiService.fetch(requestBody)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .map(Function<ResponseBody, BaseEntity<List<FragRecordBean>>> { responseBody ->
                val responseJson = responseBody.string()
                LogUtil.d("--------------map json==$responseJson----------------")
                var result: BaseEntity<List<FragRecordBean>>? = null
                val  temp= netManager.gson.fromJson(responseJson, Temp::class.java)
                // Null, "[]" or "" data counts as no records, so the view gets null rather than an
                // empty list.
                if (temp.data == null  ||"[]" == temp.data ||"" == temp.data ) {
                    result = BaseEntity(temp.code, temp.desc, null)
                } else {
                    // data is serialized back to JSON and parsed again to turn Temp's data value
                    // into typed FragRecordBean elements.
                    val beans = GsonUtil.fromJsonArray(netManager.gson.toJson(temp.data), FragRecordBean::class.java)
                    result = BaseEntity(temp.code, temp.desc, beans)
                }
                result
               })
            .subscribe(object : ResponseObserver<List<FragRecordBean>>(view) {
                override fun onSuccess(baseEntity: BaseEntity<List<FragRecordBean>>) {
                    view.onGetFragRecordSuccess(baseEntity.data)
                }
            })
    }
}
