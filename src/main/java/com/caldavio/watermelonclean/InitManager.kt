/*
 * Keeps app-wide state in one singleton and keeps it in step with the server and with
 * SharedPreferences through SPUtils. Three flows fetch data over NetManager with RxJava: the ad
 * position config, the global config (which sets the close-button, binding and ad flags) and login
 * (which gives the session id and account). Each request runs on the io scheduler and maps the raw
 * body through Temp into a BaseEntity on the main thread. On success, the result is stored in
 * memory and also saved as JSON under a fixed preference key. initGlobleBean and initSessionId
 * load that cached JSON before going to the network, and initAdConfig reads its cache only when
 * the request fails.
 */
package com.caldavio.watermelonclean

import android.os.Handler
import android.os.Looper
import android.text.TextUtils

import com.blankj.utilcode.util.SPUtils
import com.google.gson.Gson
import com.caldavio.common.base.utils.LogUtil
import com.caldavio.watermelonclean.bean.Account
import com.caldavio.watermelonclean.bean.AdPositonConfigBean
import com.caldavio.watermelonclean.bean.AdPositonType
import com.caldavio.watermelonclean.bean.AdvertisingExtendData
import com.caldavio.watermelonclean.bean.BaseEntity
import com.caldavio.watermelonclean.bean.BtShowState
import com.caldavio.watermelonclean.bean.GlobleBean
import com.caldavio.watermelonclean.bean.Temp
import com.caldavio.watermelonclean.net.NetManager
import com.caldavio.watermelonclean.net.RequestFactory
import com.caldavio.watermelonclean.utils.CommonUtil
import com.caldavio.watermelonclean.utils.GsonUtil

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import okhttp3.RequestBody

/**
 * The fields are only written from these methods and from the subscribe callbacks, which run on
 * the main thread because of observeOn.
 */
object InitManager {
    var oaid: String = ""
    /**
     * An empty value means no login yet, and initSessionId then calls login.
     */
    var session_id: String = ""
    var globleBean: GlobleBean? = null
    var adPositonConfigBeanList: List<AdPositonConfigBean>? = null
    /**
     * The six page flags are set only by updateGlobleBean from closeButtons and are cleared before
     * each update.
     */
    var isCloseFirstPage = false
    var isCloseDeepClean = false
    var isCloseGiveGift = false
    var isCloseNews = false
    var isCloseCenter = false
    var isCloseWithdraw = false
    var isCloseAd = false
    var isBindWxStatus = false
    var isBindMobilephoneStatus = false
    var account:Account? = null

    /**
     * These JSON fields mirror the in-memory values and match the strings written to preferences.
     */
    var globleBeanJson: String = ""
    var adConfigJson: String = ""
    /**
     * 刷新广告数据配置
     */
    fun initAdConfig(callback: () -> Unit = {}) {
        // callback runs once whether the server reports success, reports failure or the request
        // errors, so callers can continue in every case. On a success with no data, nothing
        // changes and the previous list stays.
        val manager = NetManager.instance
        val body = RequestBody.create(NetManager.JSON, RequestFactory.requstAdPostionConfig())
        manager.serviceShort.fetch(body)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .map {
                val json = it.string()
                LogUtil.d("--------------map json==$json----------------")
                val temp = manager.gson.fromJson(json, Temp::class.java)
                // A null data and an empty string or "[]" data all give an entity with null data,
                // which the subscriber skips.
                if (temp.data == null)
                    return@map BaseEntity<List<AdPositonConfigBean>>(
                        temp.code,
                        temp.desc,
                        null
                    )
                if ("[]" == temp.data || "" == temp.data)
                    return@map BaseEntity<List<AdPositonConfigBean>>(
                        temp.code,
                        temp.desc,
                        null
                    )
                // data is turned back into JSON so that GsonUtil can parse it again as a typed
                // list.
                val json2 = manager.gson.toJson(temp.data)
                return@map BaseEntity<List<AdPositonConfigBean>>(
                    temp.code,
                    temp.desc,
                    GsonUtil.fromJsonArray(json2, AdPositonConfigBean::class.java)
                )
            }
            .subscribe({ entity ->
                if (entity.isSuccess) {
                    entity.data?.let { updateAndSaveAdConfig(it) }
                } else {
                    // When the server reports failure, the list is reloaded from "ad_config_json".
                    // If nothing is cached, the list keeps its current value, which may be null.
                    adConfigJson = SPUtils.getInstance().getString("ad_config_json", "")
                    if (!TextUtils.isEmpty(adConfigJson)) {
                        adPositonConfigBeanList = GsonUtil.fromJsonArray(adConfigJson, AdPositonConfigBean::class.java)
                    }
                }
                callback()
            }, {
                adConfigJson = SPUtils.getInstance().getString("ad_config_json", "")
                if (!TextUtils.isEmpty(adConfigJson)) {
                    adPositonConfigBeanList = GsonUtil.fromJsonArray(adConfigJson, AdPositonConfigBean::class.java)
                }
                callback()
            })
    }

    /**
     * Keeps the list, its JSON and the preference copy equal, and the failure paths read that copy
     * back.
     */
    private fun updateAndSaveAdConfig(adConfigs: List<AdPositonConfigBean>) {
        adPositonConfigBeanList = adConfigs
        adConfigJson = Gson().toJson(adPositonConfigBeanList)
        SPUtils.getInstance().put("ad_config_json", adConfigJson)
    }

    /**
     * 获取固定互动广告位第一条广告的扩展配置
     */
    fun getFixedAdConfig(): AdvertisingExtendData? {
        // Returns the first advertisement of the first fixed-interaction position whose list is
        // not empty. For example, with position A (matching id, empty list) and then B (matching
        // id, one item), A is skipped and B's item is parsed.
        adPositonConfigBeanList?.forEach {
            if (AdPositonType.AD_FIXED_HUDONG.adPostionId == it.appAdsenseId) {
                it.advertisingDataList?.apply {
                    if (isNotEmpty()) {
                        return GsonUtil.parseJsonToBean(this[0].advertisingExtendData, AdvertisingExtendData::class.java)
                    }
                }
            }
        }
        return null
    }

    /**
     * 初始化全局异常捕获造成的闪退，使App不闪退
     */
    fun initExceptionHandler() {
        // The posted task runs a nested Looper.loop that never returns. Any Throwable thrown while
        // handling a main-thread message is caught and ignored, and the loop restarts, so the
        // process keeps running. Because of the post, the method works from any thread.
        Handler(Looper.getMainLooper()).post {
            while (true) {
                try {
                    Looper.loop()
                } catch (e: Throwable) {
                }
            }
        }
    }

    fun initGlobleBean() {
        // The cache is read first so the flags have values before the network answers.
        globleBeanJson = SPUtils.getInstance().getString("globle_bean_json", "")
        if (TextUtils.isEmpty(globleBeanJson)) {
            // With no cache, the flags keep their current values until a refresh succeeds.
            globleBean = null
        } else {
            globleBean = GsonUtil.parseJsonToBean(globleBeanJson, GlobleBean::class.java)
            // updateGlobleBean sets the flags and writes the same JSON back to preferences.
            updateGlobleBean(globleBean)
        }
        // A refresh is requested even when a cache exists.
        refreshGlobleBean()
    }

    /**
     * A null argument leaves all state unchanged.
     */
    fun updateGlobleBean(data: GlobleBean?) {
        data?.let {
            // Clearing first means a button taken off the list is shown again.
            isCloseFirstPage = false; isCloseDeepClean = false; isCloseGiveGift = false
            isCloseNews = false; isCloseCenter = false; isCloseWithdraw = false
            it.closeButtons?.apply {
                // The split has no trimming. If closeButtons is "a,b" and b equals
                // BtShowState.NEWS.btName, only isCloseNews becomes true. With "a, b", the piece "
                // b" matches nothing.
                val listButtons = this.split(",")
                listButtons?.apply {
                    if (listButtons.contains(BtShowState.MAINPAGE.btName)) {
                        isCloseFirstPage = true
                    }
                    if (listButtons.contains(BtShowState.DEEPCLEAN.btName)) {
                        isCloseDeepClean = true
                    }
                    if (listButtons.contains(BtShowState.GIVEPHONE.btName)) {
                        isCloseGiveGift = true
                    }
                    if (listButtons.contains(BtShowState.NEWS.btName)) {
                        isCloseNews = true
                    }
                    if (listButtons.contains(BtShowState.USERCENTER.btName)) {
                        isCloseCenter = true
                    }
                    if (listButtons.contains(BtShowState.WITHDRAW.btName)) {
                        isCloseWithdraw = true
                    }
                }
            }
            // Only the exact value 1 counts as bound, and every other value gives false.
            isBindWxStatus = if (1 == it.bindWxStatus) { //是否绑定微信
                true
            } else {
                false
            }
            isBindMobilephoneStatus = if (1 == it.bindMobilephoneStatus) { //是否绑定手机号码
                true
            } else {
                false
            }
            // Ads are closed only when advFlag is 0.
            isCloseAd = if (0 == it.advFlag) { //是否要关闭广告
                true
            } else {
                false
            }
            // Saved under "globle_bean_json", the key initGlobleBean reads at the next start.
            globleBean = it
            globleBeanJson = Gson().toJson(globleBean)
            SPUtils.getInstance().put("globle_bean_json", globleBeanJson)
        }
    }

    /**
     * 刷新全局配置
     */
    fun refreshGlobleBean() {
        // On failure or a non-success response, the current global state stays, and errors are
        // only logged.
        val manager = NetManager.instance
        val body = RequestBody.create(NetManager.JSON, RequestFactory.getGlobleConfig())
        manager.apiService.fetch(body)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .map {
                val json = it.string()
                LogUtil.d("--------------map json==$json----------------")
                val temp = manager.gson.fromJson(json, Temp::class.java)
                // Empty data gives null, which the subscriber ignores.
                if (temp.data == null || "" == temp.data)
                    return@map BaseEntity<GlobleBean?>(temp.code, temp.desc, null)
                val dataJson = manager.gson.toJson(temp.data)
                return@map BaseEntity<GlobleBean?>(
                    temp.code,
                    temp.desc,
                    manager.gson.fromJson(dataJson, GlobleBean::class.java)
                )
            }
            .subscribe({ entity ->
                if (entity.isSuccess) {
                    entity.data?.let {
                        updateGlobleBean(it)
                    }
                }
            }, { LogUtil.d("refreshGlobleBean failed: $it") })
    }

    /**
     * 打开问题链接时通知服务器
     */
    fun notifySeverWhenOpenHerf(questionId: String) {
        // Fire-and-forget: the response is parsed but not used, and errors are only logged.
        val manager = NetManager.instance
        val body = RequestBody.create(NetManager.JSON, RequestFactory.notifySeverWhenOpenHerf(questionId))
        manager.apiService.fetch(body)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .map {
                val json = it.string()
                LogUtil.d("--------------map json==$json----------------")
                val temp = manager.gson.fromJson(json, Temp::class.java)
                if (temp.data == null || "" == temp.data)
                    return@map BaseEntity<Any?>(temp.code, temp.desc, null)
                val dataJson = manager.gson.toJson(temp.data)
                return@map BaseEntity<Any?>(
                    temp.code,
                    temp.desc,
                    manager.gson.fromJson(dataJson, Any::class.java)
                )
            }
            .subscribe({
            }, { LogUtil.d("notifySeverWhenOpenHerf failed: $it") })
    }

    fun initSessionId() {
        // The cached session id and account are loaded together. login runs only when no session
        // id is cached.
        session_id = SPUtils.getInstance().getString("sessionid", "")
        account = GsonUtil.parseJsonToBean(SPUtils.getInstance().getString("account_info"), Account::class.java)
        if (TextUtils.isEmpty(session_id)) {
            login()
        }
    }

    fun login() {
        // The device is identified to the server by the Android id from CommonUtil.
        val androidId = CommonUtil.getAndroidId()
        val manager = NetManager.instance
        val body = RequestBody.create(NetManager.JSON, RequestFactory.login(androidId))
        manager.apiService.fetch(body)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .map {
                val json = it.string()
                LogUtil.d("--------------map json==$json----------------")
                val temp = manager.gson.fromJson(json, Temp::class.java)
                if (temp.data == null || "" == temp.data)
                    return@map BaseEntity<Account?>(temp.code, temp.desc, null)
                val accountJson = manager.gson.toJson(temp.data)
                return@map BaseEntity<Account?>(
                    temp.code,
                    temp.desc,
                    manager.gson.fromJson(accountJson, Account::class.java)
                )
            }
            .subscribe({
                // Without a successful response carrying an account, session_id stays empty, so
                // the next initSessionId tries again.
                if (it.isSuccess) {
                    val data = it.data
                    if (data != null) {
                        updateAccount(data)
                    }
                }
            }, { LogUtil.d("login failed: $it") })
    }

    /**
     * Writes the keys "sessionid" and "account_info", which initSessionId reads at start.
     */
    fun updateAccount(data: Account) {
        session_id = data.sessionId
        account = data
        val accountJson = Gson().toJson(account)
        SPUtils.getInstance().put("sessionid", session_id)
        SPUtils.getInstance().put("account_info", accountJson)
    }
}
