/*
 * Fetches one page of gold coin history: getGoldCoinHistory sends the paging arguments as a JSON
 * request through NetManager and maps the reply via Temp into a BaseEntity of GoldHistoryBean
 * entries. It then passes the list to the view through a ResponseObserver wrapping the same view.
 */
package com.caldavio.watermelonclean.presenter

import com.caldavio.common.base.utils.LogUtil
import com.caldavio.watermelonclean.bean.BaseEntity
import com.caldavio.watermelonclean.bean.GoldHistoryBean
import com.caldavio.watermelonclean.bean.Temp
import com.caldavio.watermelonclean.contract.GoldGainsHistoryFragmentContract
import com.caldavio.watermelonclean.net.NetManager
import com.caldavio.watermelonclean.net.RequestFactory
import com.caldavio.watermelonclean.net.ResponseObserver
import com.caldavio.watermelonclean.utils.GsonUtil
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Function
import io.reactivex.schedulers.Schedulers
import okhttp3.RequestBody
import okhttp3.ResponseBody

class GoldGainsHistoryFragmentPresenter
constructor(
    val view: GoldGainsHistoryFragmentContract.View) : GoldGainsHistoryFragmentContract.Presenter {

    override fun uiThread(f: ()->Unit) {
        super.uiThread(f)
    }

    override fun getGoldCoinHistory(pageNo: String, pageSize: String, type: String) {

        val netManager = NetManager.getInstance()
        val json = RequestFactory.getGoldCoinHistory(pageNo,pageSize,type)
        val requestBody = RequestBody.create(NetManager.JSON, json)
        // Only the fetch runs on the IO scheduler; because observeOn precedes map, the reply is
        // read and parsed on the main thread.
        netManager.apiService.fetch(requestBody)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .map(Function<ResponseBody, BaseEntity<List<GoldHistoryBean>>> { responseBody ->
                val json = responseBody.string()
                LogUtil.d("--------------map json==$json----------------")
                var result: BaseEntity<List<GoldHistoryBean>>? = null
                val  temp= netManager.gson.fromJson(json, Temp::class.java)
                // Null, "[]" or "" data all give a null list, so an empty page reaches the view as
                // null.
                if (temp.data == null  ||"[]" == temp.data ||"" == temp.data ) {
                    result = BaseEntity(temp.code, temp.desc, null)
                } else {
                    // Re-serializing data lets GsonUtil parse it as a JSON array of
                    // GoldHistoryBean.
                    val beans = GsonUtil.fromJsonArray(netManager.gson.toJson(temp.data), GoldHistoryBean::class.java)
                    result = BaseEntity(temp.code, temp.desc, beans)
                }
                result
               })
            .subscribe(object : ResponseObserver<List<GoldHistoryBean>>(view) {
                override fun onSuccess(baseEntity: BaseEntity<List<GoldHistoryBean>>) {
                    view.onGetGoldCoinHistorySuccess(baseEntity.data)
                }
            })
    }
}
