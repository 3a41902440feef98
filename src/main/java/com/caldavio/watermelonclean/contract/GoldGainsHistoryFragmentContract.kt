/*
 * Declares a single paged query for gold-coin history. Its View callback receives a list that may
 * be null or empty.
 */
package com.caldavio.watermelonclean.contract

import com.caldavio.common.base.BasePresenter
import com.caldavio.common.base.BaseView
import com.caldavio.watermelonclean.bean.GoldHistoryBean

/**
 * 金币历史界面的 契约类
 */
interface GoldGainsHistoryFragmentContract {

    interface View : BaseView {
        fun onGetGoldCoinHistorySuccess(list: List<GoldHistoryBean>?)
    }

    interface Presenter : BasePresenter {
        /**
         * The paging values and the type are Strings, so callers must convert any numbers first.
         */
        fun getGoldCoinHistory(pageNo: String, pageSize: String, type: String)
    }
}
