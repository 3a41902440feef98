/*
 * Declares a single exchange for the home page. fetchData takes no arguments, and the View's
 * onFetchDataSuccess may receive null.
 */
package com.caldavio.watermelonclean.contract

import com.caldavio.common.base.BasePresenter
import com.caldavio.common.base.BaseView
import com.caldavio.watermelonclean.bean.FirstPageBean

/**
 * 首页的 契约类
 */
interface FirstPageFragmentContract {

    interface View : BaseView {
        fun onFetchDataSuccess(entity: FirstPageBean?)
    }

    interface Presenter : BasePresenter {
        fun fetchData()
    }
}
