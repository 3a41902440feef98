/*
 * Declares two task requests keyed by a questionType String. Each is matched by name to a View
 * callback that receives a nullable RocketDialogBean.
 */
package com.caldavio.watermelonclean.contract

import com.caldavio.common.base.BasePresenter
import com.caldavio.common.base.BaseView
import com.caldavio.watermelonclean.bean.RocketDialogBean

/**
 * 任务契约类
 */
interface TaskContract {
    interface Presenter : BasePresenter {
        fun taskGet(questionType: String)
        fun doubleGet(questionType: String)
    }

    interface View : BaseView {
        fun onTaskGetSuccess(rocketDialogBeans: RocketDialogBean?)
        /**
         * The RocketDialogBean carries goldCount, doubleStatus and an id that defaults to -1.
         */
        fun onDoubleGetSuccess(rocketDialogBeans: RocketDialogBean?)
    }
}
