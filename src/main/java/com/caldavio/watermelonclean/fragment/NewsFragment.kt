/*
 * Shows a news page inside an AgentWeb view and filters which links that view may open. initData
 * builds the AgentWeb in the news container and ties the host's back press to web history. Its
 * WebViewClient sends every navigation through openUrlLoadingVer and keeps mWebView set only
 * between a page finishing and the next page starting. Pause, resume and destroy are passed on to
 * AgentWeb, and pauseVideo can be called from outside to stop in-page video.
 */
package com.caldavio.watermelonclean.fragment

import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Build
import android.text.TextUtils
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.widget.LinearLayout

import com.frank.wallet.base.BaseFragment
import com.just.agentweb.AgentWeb
import com.just.agentweb.WebViewClient
import com.caldavio.common.base.utils.LogUtil
import com.caldavio.watermelonclean.InitManager
import com.caldavio.watermelonclean.R
import com.caldavio.watermelonclean.activity.MainActivity
import com.caldavio.common.base.utils.StatusBarUtil

class NewsFragment : BaseFragment() {
    private var mAgentWeb: AgentWeb? = null
    private var mWebView: WebView? = null

    private fun openUrlLoadingVer(
            webView: WebView,
            url: String
    ): Boolean {
        LogUtil.d("url=$url","aaaurl")
        if (!TextUtils.isEmpty(url) && url.startsWith("jdq://app")) {
            activity?.let {
                try {
                    it.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
                } catch (e: Exception) {
                    //应用未安装时抛出ActivityNotFoundException异常
                }
            }
            return true
        } else if (!TextUtils.isEmpty(url) && !url.startsWith("http")) {
            return true
        } else {
            // Below Android 8.0 the URL is loaded explicitly and the request is consumed; from 8.0
            // on, returning false lets the WebView load it itself.
            return if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                webView.loadUrl(url)
                true
            } else {
                false
            }

        }

    }

    override fun initData() {
        super.initData()


            StatusBarUtil.setPaddingSmart(context, requireView().findViewById(R.id.ll_news_container))


        val hostActivity = requireActivity()
        if (hostActivity is MainActivity) {
            // The lambda is true when there is no AgentWeb or back() found no page to return to.
            // It is false once it has stepped back in web history.
            hostActivity.setOnBackPressedListener {
                getAgentWeb()?.back() != true
            }
        }

        // A missing bean or an empty newsUrl falls back to the fixed default page below.
        var url = InitManager.globleBean?.newsUrl ?: ""
        if (TextUtils.isEmpty(url)) {
            url = "https://cpu.baidu.com/1032/ac29f904?scid=76879"
        }
        mAgentWeb = AgentWeb.with(this)
                .setAgentWebParent(
                        requireView().findViewById(R.id.ll_news_container),
                        LinearLayout.LayoutParams(
                                LinearLayout.LayoutParams.MATCH_PARENT,
                                LinearLayout.LayoutParams.MATCH_PARENT
                        )
                )
                .useDefaultIndicator()
                .setWebViewClient(object : WebViewClient() {
                    override fun onPageFinished(
                            view: WebView?,
                            url: String?
                    ) {
                        super.onPageFinished(view, url)
                        // The view is remembered only once a page has finished loading.
                        setWebView(view)
                    }

                    override fun onPageStarted(
                            view: WebView?,
                            url: String?,
                            favicon: Bitmap?
                    ) {
                        super.onPageStarted(view, url, favicon)
                        // Cleared on each page start, so mWebView is null while a load is in
                        // progress.
                        setWebView(null)
                    }

                    override fun shouldOverrideUrlLoading(
                            view: WebView,
                            request: WebResourceRequest
                    ): Boolean {
                        return openUrlLoadingVer(view, request.url.toString())
                    }

                })
                .createAgentWeb()
                .ready()
                .go(url)


    }

    fun getAgentWeb(): AgentWeb? {
        return mAgentWeb
    }

    fun setWebView(webView: WebView?) {
        this.mWebView = webView
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_news
    }

    override fun onDestroyView() {
        // AgentWeb is torn down before the fragment's view goes away.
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

    /**
     * Injects JavaScript that pauses the page's first video element, if there is one. It runs only
     * while the fragment is attached to an activity, and errors are ignored.
     */
    fun pauseVideo() {

        try {
            if (activity != null && isAdded) {
                val url =
                        "javascript:" + "var video = document.getElementsByTagName('video')[0];" + "if (video != undefined) {" + "video.pause();" + "}"
                mAgentWeb?.webCreator?.webView?.loadUrl(url)
            }
        } catch (e: java.lang.Exception) {

        }
    }
}
