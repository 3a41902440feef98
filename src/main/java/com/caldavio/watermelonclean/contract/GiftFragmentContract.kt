/*
 * Declares the gift screen's three requests and their matching View callbacks. Every callback
 * result is nullable.
 */
package com.caldavio.watermelonclean.contract

import com.caldavio.common.base.BasePresenter
import com.caldavio.common.base.BaseView
import com.caldavio.watermelonclean.bean.GiftFragBean
import com.caldavio.watermelonclean.bean.RocketDialogBean

/**
 * 礼物界面的 契约类
 */
interface GiftFragmentContract {

    interface View : BaseView {
        fun onFetchDataSuccess(giftFragBean: GiftFragBean?)
        /**
         * Both this callback and onDoubleGetSuccess receive a RocketDialogBean, which carries
         * goldCount, doubleStatus and an id that defaults to -1.
         */
        fun onSignInSuccess(rocketDialogBean: RocketDialogBean?)
        fun onDoubleGetSuccess(rocketDialogBean: RocketDialogBean?)
    }

    interface Presenter : BasePresenter {
        fun fetchData()
        fun signIn()
        fun doubleGet(questionType: String)
    }
}
