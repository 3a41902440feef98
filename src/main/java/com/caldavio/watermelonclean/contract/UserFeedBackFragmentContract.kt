/*
 * Declares a single feedback submission taking an email and content. Its View callback receives a
 * nullable String.
 */
package com.caldavio.watermelonclean.contract

import com.caldavio.common.base.BasePresenter
import com.caldavio.common.base.BaseView

/**
 * 用户反馈的 契约类
 */
interface UserFeedBackFragmentContract {
    interface View : BaseView {
        fun onFeedBackSuccess(result: String?)
    }

    interface Presenter : BasePresenter {
        fun feedBack(email: String, content: String)
    }
}
