/*
 * Loads a task by question type and asks for a doubled reward, each through one JSON request to
 * the shared API service, with each reply's data parsed into a RocketDialogBean. Every call builds
 * JSON with RequestFactory, subscribes on the IO scheduler, observes on the Android main thread,
 * reads a Temp envelope, retypes its data field, and lets a ResponseObserver bound to the view
 * report success. TaskByIdPresenter implements the same contract but fetches tasks by question id.
 */
package com.caldavio.watermelonclean.presenter

import com.caldavio.common.base.utils.LogUtil
import com.caldavio.watermelonclean.bean.BaseEntity
import com.caldavio.watermelonclean.bean.RocketDialogBean
import com.caldavio.watermelonclean.bean.Temp
import com.caldavio.watermelonclean.contract.TaskContract
import com.caldavio.watermelonclean.net.NetManager
import com.caldavio.watermelonclean.net.RequestFactory
import com.caldavio.watermelonclean.net.ResponseObserver
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import okhttp3.RequestBody

/**
 * The view is handed to each ResponseObserver and also receives the success callbacks.
 */
class TaskPresenter(val view: TaskContract.View) : TaskContract.Presenter {


    /**
     * Identical in request and handling to TaskByIdPresenter.doubleGet.
     */
    override fun doubleGet(questionType: String) {
        val manager = NetManager.instance
        // The question type goes to RequestFactory as given; no check for empty values is made
        // here.
        val requestJson = RequestFactory.doubleGet(questionType)
        val body = RequestBody.create(NetManager.JSON, requestJson)
        manager.apiService.fetch(body)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .map { responseBody ->
                    val json = responseBody.string()
                    LogUtil.d("--------------map json==$json----------------")
                    val temp = manager.gson.fromJson(json, Temp::class.java)
                    // Null or empty-string data gives a BaseEntity with null data, so the callback
                    // must accept null.
                    if (temp.data == null || "" == temp.data) {
                        BaseEntity<RocketDialogBean>(temp.code, temp.desc, null)
                    } else {
                        // data arrives untyped; round-trip it through JSON into the expected type
                        val dataStr = manager.gson.toJson(temp.data)
                        // Serialising data back to JSON text lets Gson map the loose value onto
                        // the bean's fields.
                        val data = manager.gson.fromJson(dataStr, RocketDialogBean::class.java)
                        BaseEntity<RocketDialogBean>(temp.code, temp.desc, data)
                    }
                }
                .subscribe(object : ResponseObserver<RocketDialogBean>(view) {
                    override fun onSuccess(baseEntity: BaseEntity<RocketDialogBean>) {
                        // Only the success path is overridden; other results are left to
                        // ResponseObserver.
                        view.onDoubleGetSuccess(baseEntity.data)
                    }

                })

    }

    /**
     * Takes a question type and uses RequestFactory.taskGet, where TaskByIdPresenter uses
     * taskGetById with an id.
     */
    override fun taskGet(questionType: String) {
        val manager = NetManager.instance
        val requestJson = RequestFactory.taskGet(questionType)
        val body = RequestBody.create(NetManager.JSON, requestJson)
        manager.apiService.fetch(body)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .map { responseBody ->
                    val json = responseBody.string()
                    LogUtil.d("--------------map json==$json----------------")
                    val temp = manager.gson.fromJson(json, Temp::class.java)
                    // The empty-string check keeps "" from reaching the RocketDialogBean parse
                    // below.
                    if (temp.data == null || "" == temp.data) {
                        BaseEntity<RocketDialogBean>(temp.code, temp.desc, null)
                    } else {
                        // data arrives untyped; round-trip it through JSON into the expected type
                        val dataStr = manager.gson.toJson(temp.data)
                        val data = manager.gson.fromJson(dataStr, RocketDialogBean::class.java)
                        BaseEntity<RocketDialogBean>(temp.code, temp.desc, data)
                    }
                }
                .subscribe(object : ResponseObserver<RocketDialogBean>(view) {
                    override fun onSuccess(baseEntity: BaseEntity<RocketDialogBean>) {
                        // The bean passed to the view is null when the reply carried no data.
                        view.onTaskGetSuccess(baseEntity.data)
                    }

                })
    }
}
