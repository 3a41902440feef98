/*
 * Declares a fragment-exchange screen with two requests, each matched to a View callback that
 * receives a nullable result.
 */
package com.caldavio.watermelonclean.contract

import com.caldavio.common.base.BasePresenter
import com.caldavio.common.base.BaseView
import com.caldavio.watermelonclean.bean.FragExchangeBean

/**
 * 碎片兑换界面的 契约类
 */
interface FragExchangeFragmentContract {
    interface View : BaseView {
        fun onFetchDataSuccess(fragExchangeBean: FragExchangeBean?)
        fun onExchangeRewardSuccess(result: String?)
    }

    interface Presenter : BasePresenter {
        fun fetchData(id: String)
        /**
         * Takes four Strings in this order. The matching onExchangeRewardSuccess callback receives
         * a nullable String.
         */
        fun exchangeReward(exchangeId: String, username: String, mobile: String,address: String)
    }
}
