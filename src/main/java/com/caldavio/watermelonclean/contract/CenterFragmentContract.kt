/*
 * Declares the center page's View callbacks and the Presenter calls that match them by name. Every
 * callback result is nullable, so a View must handle null.
 */
package com.caldavio.watermelonclean.contract

import com.caldavio.common.base.BasePresenter
import com.caldavio.common.base.BaseView
import com.caldavio.watermelonclean.bean.Account
import com.caldavio.watermelonclean.bean.CenterFragBean
import com.caldavio.watermelonclean.bean.GlobleBean

/**
 * 中心页面的契约类
 */
interface CenterFragmentContract {
    interface View : BaseView {
        fun onFetchDataSuccess(entity: CenterFragBean?)
        fun onDoRegisterSuccess(account: Account?)
        fun onFetchGlobleConfigSuccess(globleBean: GlobleBean?)
    }

    interface Presenter : BasePresenter {
        fun fetchData()
        /**
         * Takes three non-null Strings in this order, with no defaults.
         */
        fun doRegister(code: String, status: String, androidId: String)
        fun fetchGlobleConfig()
    }
}
