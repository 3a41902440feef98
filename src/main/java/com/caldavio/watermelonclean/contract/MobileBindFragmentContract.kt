/*
 * Declares phone binding in two steps, a verification-code request followed by the bind itself,
 * each with its own View callback.
 */
package com.caldavio.watermelonclean.contract

import com.caldavio.common.base.BasePresenter
import com.caldavio.common.base.BaseView
import com.caldavio.watermelonclean.bean.SmsBean

/**
 * 手机绑定页面的 契约类
 */
interface MobileBindFragmentContract {

    interface View : BaseView {
        fun onRequestVerifyCodeSuccess(result: SmsBean?)
        fun onBindMobileSuccess(result:String?)
    }

    interface Presenter : BasePresenter {
        fun requestVerifyCode(mobilePhone: String, captchaCode: String)
        /**
         * msgId can come from the SmsBean passed to onRequestVerifyCodeSuccess, whose msgId field
         * is nullable.
         */
        fun bindMobile(mobilePhone: String, smsCode: String, captchaCode: String,msgId : String)
    }
}
