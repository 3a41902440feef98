/*
 * Base RxJava observer for API calls. It ignores results once the view is destroyed. Otherwise it
 * passes code-0 results to onSuccess and shows the server's reason for any other result as a
 * toast.
 */
package com.caldavio.watermelonclean.net

import com.caldavio.common.base.BaseView
import com.caldavio.common.base.utils.LogUtil
import com.caldavio.watermelonclean.bean.BaseEntity
import com.caldavio.watermelonclean.utils.CommonUtil
import io.reactivex.Observer
import io.reactivex.disposables.Disposable

/**
 * 统一处理接口结果：code 为 0 时回调 onSuccess，否则提示服务器给出的原因；结束时关闭加载状态
 */
abstract class ResponseObserver<T>(private val view: BaseView) : Observer<BaseEntity<T>> {

    abstract fun onSuccess(baseEntity: BaseEntity<T>)

    override fun onSubscribe(d: Disposable) {}

    override fun onNext(entity: BaseEntity<T>) {
        if (view.isDestory()) return
        if (entity.isSuccess) {
            onSuccess(entity)
        } else {
            CommonUtil.showToast(entity.desc)
        }
        // hideLoading can run twice, here and again in onComplete, so views must tolerate repeated
        // calls.
        view.hideLoading()
    }

    override fun onError(e: Throwable) {
        // This is logged even when the view is already gone.
        LogUtil.d("request failed: $e")
        if (view.isDestory()) return
        view.hideLoading()
        CommonUtil.showToast(e.message ?: e.toString())
    }

    override fun onComplete() {
        if (!view.isDestory()) view.hideLoading()
    }
}
