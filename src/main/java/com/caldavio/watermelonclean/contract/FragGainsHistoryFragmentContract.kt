/*
 * Declares a single paged query for fragment records. Its View callback receives a list that may
 * be null or empty.
 */
package com.caldavio.watermelonclean.contract

import com.caldavio.common.base.BasePresenter
import com.caldavio.common.base.BaseView
import com.caldavio.watermelonclean.bean.FragRecordBean

/**
 * 碎片历史界面的 契约类
 */
interface FragGainsHistoryFragmentContract {

    interface View : BaseView {
        fun onGetFragRecordSuccess(list: List<FragRecordBean>?)
    }

    interface Presenter : BasePresenter {
        /**
         * The paging values and the type are Strings, so callers must convert any numbers first.
         */
        fun getFragRecord(pageNo: String, pageSize: String, type: String)
    }
}
