/*
 * Builds the JSON bodies for the app's remote method calls. Every public builder only fills in
 * parameters and hands off to buildJson, which wraps them in the same envelope: a method name plus
 * a one-element parameter list. Keyed parameters go in as a string map, single values are passed
 * bare, and most calls without arguments send EMPTY_STRING. Nothing is sent from here; each
 * builder returns the finished JSON string for its caller.
 */
package com.caldavio.watermelonclean.net

import android.text.TextUtils

import com.google.gson.Gson
import com.caldavio.watermelonclean.bean.AdPositonType

object RequestFactory {
    /**
     * Placeholder parameter for calls without input; it still becomes one list element, so
     * paramValues serializes as [""] rather than an empty list.
     */
    const val EMPTY_STRING = ""
    /**
     * One Gson instance, created on first use and shared by every builder.
     */
    val gson: Gson by lazy { Gson() }

    /**
     * 申请绑定手机号
     */
    fun bindMobile(mobilePhone: String, smsCode: String, captchaCode: String, msgId: String): String {
        // Keys are the server's parameter names, and all four values are sent even when empty.
        val params: MutableMap<String, String> = HashMap()
        params["mobilePhone"] = mobilePhone
        params["smsCode"] = smsCode
        params["captchaCode"] = captchaCode
        params["msgId"] = msgId
        return buildJson("apptools.clean.center.api.user.userservice.bindmobile", params)
    }

    /**
     * Every body has exactly two keys. For example, login("abc") yields
     * {"methodName":"apptools.clean.center.api.user.userservice.anonymousregister","paramValues":[{"androidId":"abc"}]},
     * with the two top-level keys in HashMap iteration order.
     */
    fun <T> buildJson(methodName: String, obj: T): String {
        val requestBody: Map<String, Any> = hashMapOf(
                "methodName" to methodName,
                "paramValues" to arrayListOf(obj))
        return gson.toJson(requestBody)
    }


    /**
     * 是否可以显示观看视频功能
     */
    fun canOpenHiVideo(): String {
        return buildJson("apptools.clean.center.api.checkincenterservice.canlookvidio", EMPTY_STRING)
    }

    /**
     * 用户中心
     */
    fun center(): String {
        return buildJson("apptools.clean.center.api.usercenterservice.getusercenter",
                EMPTY_STRING)
    }

    /**
     * 完成问卷调查
     */
    fun doFragQuestionTask(): String {
        return buildJson("apptools.clean.center.api.checkincenterservice.dofragmentquestion",
                EMPTY_STRING)
    }


    /**
     * 注册
     */
    fun doRegister(code: String, status: String, androidId: String): String {
        val params: MutableMap<String, String> = HashMap()
        params["code"] = code
        params["status"] = status
        params["androidId"] = androidId
        return buildJson("apptools.clean.center.api.user.userservice.doregister", params)
    }

    /**
     * The question type goes in bare, so paramValues is a one-string list, not a keyed map.
     */
    fun doubleGet(questionType: String): String {
        return buildJson("apptools.clean.center.api.usercenterservice.doublequestionbyid",
                questionType)
    }

    /**
     * 兑换
     */
    fun exchangeReward(exchangeId: String,
                       username: String,
                       mobile: String,
                       address: String): String {
        val params: MutableMap<String, String> = HashMap()
        params["exchangeId"] = exchangeId
        params["username"] = username
        params["mobile"] = mobile
        params["address"] = address
        return buildJson(
                "apptools.clean.center.api.checkincenterservice.exchangereward",
                params)
    }


    /**
     * 兑换详情
     */
    fun fragExchangeRewardDetail(id: String): String {
        // The id is sent as a bare string; for example, "7" gives paramValues ["7"].
        return buildJson("apptools.clean.center.api.checkincenterservice.getexchangerewarddetail", id)
    }

    /**
     * 获取抽奖的历史记录
     */
    fun getFragRecord(pageNo: String, pageSize: String, type: String): String {
        // Paging values arrive as strings and are serialized as JSON strings, not numbers.
        val params: MutableMap<String, String> = HashMap()
        params["pageNo"] = pageNo
        params["pageSize"] = pageSize
        params["type"] = type
        return buildJson("apptools.clean.center.api.checkincenterservice.getfragmentdetail", params)
    }

    /**
     * 通用的文案数据
     */
    fun getGlobleConfig(): String {
        return buildJson("apptools.clean.center.api.user.userservice.getuserbasedata", EMPTY_STRING)
    }

    /**
     * 获取金币历史
     */
    fun getGoldCoinHistory(pageNo: String, pageSize: String, type: String): String {
        val params: MutableMap<String, String> = HashMap()
        params["pageNo"] = pageNo
        params["pageSize"] = pageSize
        params["type"] = type
        return buildJson("apptools.clean.center.api.usercenterservice.getgolddetailrecord", params)
    }

    /**
     * 获取首页基础数据
     */
    fun getHomeData(): String {
        return buildJson("apptools.clean.center.api.usercenterservice.getusermainpagedata", EMPTY_STRING)
    }

    /**
     * 获取更新的配置数据
     */
    fun getUpgradeConfig(): String {
        return buildJson("apptools.clean.center.api.appupgradeservice.upgrade", EMPTY_STRING)
    }

    fun givePhoneGift(): String {
        return buildJson("apptools.clean.center.api.checkincenterservice.getcheckinmainpage", EMPTY_STRING)
    }


    /**
     * 获取匿名token
     */
    fun login(androidId: String): String {
        val params: MutableMap<String, String> = HashMap()
        params["androidId"] = androidId
        return buildJson("apptools.clean.center.api.user.userservice.anonymousregister",
                params)
    }

    fun notifySeverWhenOpenHerf(questionId: String): String {
        return buildJson("apptools.clean.center.api.usercenterservice.userdohref", questionId)
    }

    /**
     * 获取验证码
     */
    fun requestVerifyCode(mobilePhone: String, captchaCode: String = EMPTY_STRING): String {
        val params: MutableMap<String, String> = HashMap()
        params["mobilePhone"] = mobilePhone
        // captchaCode is added only when non-empty, so requestVerifyCode("x") yields paramValues
        // [{"mobilePhone":"x"}] with no captcha key.
        if (!TextUtils.isEmpty(captchaCode)) {
            params["captchaCode"] = captchaCode
        }
        return buildJson("apptools.clean.center.api.user.userservice.sendverifycode",
                params)
    }

    /**
     * 广告位置请求
     */
    fun requstAdPostionConfig(): String {
        // Typed Any because the value stored here is a list of ints rather than a string.
        val params: MutableMap<String, Any> = HashMap()
        val adPostionIds: MutableList<Int> = arrayListOf()
        // Collects one adPostionId per AdPositonType constant in declaration order, so a type with
        // three constants sends a three-element list, and repeated ids are kept.
        val positonType = AdPositonType.values()
        for (i in 0 until positonType.size) {
            adPostionIds.add(positonType[i].adPostionId)
        }
        params["appAdsenseId"] = adPostionIds
        return buildJson("apptools.clean.center.api.advertisingservice.getalladvertisinglist",
                params)
    }

    /**
     * 通知服务器分享
     */
    fun shareToFriends(): String {
        return buildJson("apptools.clean.center.api.usercenterservice.userinviting", EMPTY_STRING)
    }

    /**
     * 签到
     */
    fun signIn(): String {
        return buildJson("apptools.clean.center.api.checkincenterservice.checkin", EMPTY_STRING)
    }

    fun taskGet(questionType: String): String {
        return buildJson("apptools.clean.center.api.usercenterservice.usercompletequestion",
                questionType)
    }

    /**
     * Same shape as taskGet; only the remote method name differs, and it takes a question id
     * instead of a type.
     */
    fun taskGetById(questionId: String): String {
        return buildJson("apptools.clean.center.api.usercenterservice.usercompletequestionbyid",
                questionId)
    }


    /**
     * 意见反馈
     */
    fun userFeedBack(email: String, content: String): String {
        // Both values are sent as given; an empty email still appears as an empty string.
        val params: MutableMap<String, String> = HashMap()
        params["email"] = email
        params["content"] = content
        return buildJson(
                "apptools.clean.center.api.usercenterservice.feedback",
                params)
    }


}
