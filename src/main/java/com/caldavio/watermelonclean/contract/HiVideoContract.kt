/*
 * Declares one request with no arguments, doFragQuestionTask. Its View callback receives a list of
 * FragDialogBean that may be null or empty.
 */
package com.caldavio.watermelonclean.contract

import com.caldavio.common.base.BasePresenter
import com.caldavio.common.base.BaseView
import com.caldavio.watermelonclean.bean.FragDialogBean

/**
 * HiVideo 界面的契约类
 */
interface HiVideoContract {
    interface Presenter : BasePresenter {
        fun doFragQuestionTask()
    }

    interface View : BaseView {
        fun onDoFragQuestionTaskSuccess(fragDialogBeans: List<FragDialogBean>?)
    }
}
