/*
 * Runs the question task request for the video screen: doFragQuestionTask posts an argument-free
 * JSON request through NetManager and maps the reply via Temp into a BaseEntity holding
 * FragDialogBean entries. It then hands the list to the view's success callback through a
 * ResponseObserver built on the view.
 */
package com.caldavio.watermelonclean.presenter

import com.caldavio.common.base.utils.LogUtil
import com.caldavio.watermelonclean.bean.BaseEntity
import com.caldavio.watermelonclean.bean.FragDialogBean
import com.caldavio.watermelonclean.bean.Temp
import com.caldavio.watermelonclean.contract.HiVideoContract
import com.caldavio.watermelonclean.net.NetManager
import com.caldavio.watermelonclean.net.RequestFactory
import com.caldavio.watermelonclean.net.ResponseObserver
import com.caldavio.watermelonclean.utils.GsonUtil
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Function
import io.reactivex.schedulers.Schedulers
import okhttp3.RequestBody
import okhttp3.ResponseBody

class HiVideoPresenter

constructor(val view: HiVideoContract.View) : HiVideoContract.Presenter {

    override fun uiThread(f: ()->Unit) {
        super.uiThread(f)
    }

    override fun doFragQuestionTask() {
        val netManager = NetManager.getInstance()
        val json = RequestFactory.doFragQuestionTask()
        val requestBody = RequestBody.create(NetManager.JSON, json)
        // subscribeOn moves only the fetch to IO; map sits after observeOn, so it runs on the main
        // thread.
        netManager.apiService.fetch(requestBody)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .map(Function<ResponseBody, BaseEntity<List<FragDialogBean>>> { responseBody ->
                val json = responseBody.string()
                LogUtil.d("--------------map json==$json----------------")
                var result: BaseEntity<List<FragDialogBean>>? = null
                val  temp= netManager.gson.fromJson(json, Temp::class.java)
                //适配返回的值，有时候直接返回Data数组，有时候直接返回一串文字。
                if (temp.data == null  ||"[]" == temp.data ||"" == temp.data ) {
                    result = BaseEntity(temp.code, temp.desc, null)
                } else {
                    // data is converted back to JSON and parsed as an array of FragDialogBean.
                    val beans = GsonUtil.fromJsonArray(netManager.gson.toJson(temp.data), FragDialogBean::class.java)
                    result = BaseEntity(temp.code, temp.desc, beans)
                }
                result
               })
            .subscribe(object : ResponseObserver<List<FragDialogBean>>(view) {
                override fun onSuccess(baseEntity: BaseEntity<List<FragDialogBean>>) {
                    // The list may be null from the branch above and is passed on without a check.
                    view.onDoFragQuestionTaskSuccess(baseEntity.data)
                }
            })
    }
}
