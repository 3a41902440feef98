package com.caldavio.watermelonclean.fragment

import android.annotation.SuppressLint
import android.os.Build
import android.view.ViewGroup
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.widget.FrameLayout
import android.widget.LinearLayout
import com.frank.wallet.base.BaseFragment
import com.just.agentweb.AgentWeb
import com.just.agentweb.AgentWebConfig
import com.just.agentweb.WebViewClient
import com.caldavio.common.base.CommonActivity
import com.caldavio.common.base.utils.StatusBarUtil
import com.caldavio.watermelonclean.AppNavigator
import com.caldavio.watermelonclean.InitManager
import com.caldavio.watermelonclean.R
import com.caldavio.watermelonclean.bean.PageType
import com.caldavio.watermelonclean.bean.WxLoginResp
import com.caldavio.watermelonclean.utils.BaseProtocolUrlConstants
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class WithdrawFragment : BaseFragment() {

    private var mAgentWeb: AgentWeb? = null

    val agentWeb get() = mAgentWeb

    @SuppressLint("NewApi")
    private fun openUrlLoadingVer(view: WebView, url: String): Boolean {
        if (CLOSE_WEBVIEW == url) {
            activity?.finish()
            return true
        }
        // Opens the BindWechat page natively instead of loading the URL in the web view.
        if (OPEN_WX == url) {
            AppNavigator.instance.navigation(
                activity,
                PageType.BindWechat.redirectUrl,
                PageType.BindWechat.type
            )
            return true
        }

        // Below API 26 the URL is loaded by hand and reported as handled; from API 26 up, false
        // lets the WebView load it normally.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) { // 在API 26以下使用该方法
            view.loadUrl(url)
            return true
        }
        return false
    }

    override fun getLayoutId(): Int = R.layout.fragment_withdraw

    override fun initData() {
        super.initData()
        // The listener goes back in web history first and finishes the activity only when back()
        // returns false; if mAgentWeb is null, null == false is false and nothing happens.
        activity.let {
            if (it is CommonActivity) {
                it.setOnBackPressedListener {
                    if (agentWeb?.back() == false) {
                        activity?.finish()
                    }
                }
            }
        }
        requireView().findViewById<FrameLayout>(R.id.fl_common_title_container)?.apply {
            StatusBarUtil.setPaddingSmart(context, this)
        }
        // The cookie is synced before go() so that the first request to the page already carries
        // the session id.
        var cookie = "app_session_id=" + InitManager.session_id
        AgentWebConfig.syncCookie(BaseProtocolUrlConstants.WITHDRAWAL_URL, cookie)
        mAgentWeb = AgentWeb.with(this)
            .setAgentWebParent(
                requireView().findViewById<LinearLayout>(R.id.ll_container_web), LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT
                )
            )
            .useDefaultIndicator()
            .setWebViewClient(object : WebViewClient() {
                // Every navigation request is routed through openUrlLoadingVer.
                override fun shouldOverrideUrlLoading(
                    view: WebView,
                    request: WebResourceRequest
                ): Boolean {
                    return openUrlLoadingVer(view, request.url.toString())
                }
            })
            .createAgentWeb().ready().go(BaseProtocolUrlConstants.WITHDRAWAL_URL)
    }

    /**
     * Because the subscription is sticky, a WxLoginResp posted before this fragment registered is
     * still delivered when it registers; a null event causes no reload.
     */
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    fun refreshLogin(wxLogin: WxLoginResp?) {
        wxLogin?.apply {
            mAgentWeb?.urlLoader?.reload()
        }
    }

    override fun onDestroyView() {
        mAgentWeb?.webLifeCycle?.onDestroy()
        super.onDestroyView()
    }

    override fun onPause() {
        mAgentWeb?.webLifeCycle?.onPause()
        super.onPause()
    }

    override fun onResume() {
        mAgentWeb?.webLifeCycle?.onResume()
        super.onResume()
    }

    override fun useEventBus(): Boolean = true

    companion object {
        val OBJ_NAME = "androidObj"
        /**
         * Both URLs are matched by exact string equality, so any extra query or fragment stops
         * them from being intercepted.
         */
        val CLOSE_WEBVIEW = "app://closeWebview"
        val OPEN_WX = "app://openWx"
    }
}
