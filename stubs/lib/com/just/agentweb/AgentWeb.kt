/*
 * STAND-IN for AgentWeb (com.just.agentweb), the web-view wrapper the app was built with: no package
 * registry serves it, so this small working replacement takes its place. It keeps only what the app
 * calls (NewsFragment, WebPolicyFragment, WithdrawFragment), backed by Android's own WebView and
 * CookieManager: AgentWeb.with(fragment).setAgentWebParent(..).useDefaultIndicator()
 * .setWebViewClient(..).createAgentWeb().ready().go(url), back(), webLifeCycle, webCreator.webView,
 * urlLoader.reload(), AgentWebConfig.syncCookie and its WebViewClient.
 */
package com.just.agentweb

import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.webkit.CookieManager
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.widget.FrameLayout
import android.widget.ProgressBar
import androidx.fragment.app.Fragment

/** AgentWeb's client: the callbacks are those of Android's WebViewClient. */
open class WebViewClient : android.webkit.WebViewClient()

interface WebLifeCycle {
    fun onResume()
    fun onPause()
    fun onDestroy()
}

interface WebCreator {
    val webView: WebView
}

interface IUrlLoader {
    fun loadUrl(url: String)
    fun reload()
}

class AgentWeb private constructor(
    fragment: Fragment, parent: ViewGroup, lp: ViewGroup.LayoutParams, indicator: Boolean, client: WebViewClient?
) : WebLifeCycle, WebCreator, IUrlLoader {

    override val webView: WebView = WebView(fragment.requireActivity()).apply {
        settings.javaScriptEnabled = true
        settings.domStorageEnabled = true
        webViewClient = client ?: WebViewClient()
    }

    // the default indicator: a thin progress bar over the top of the page while it loads
    private val progressBar: ProgressBar? =
        if (indicator) ProgressBar(parent.context, null, android.R.attr.progressBarStyleHorizontal) else null

    init {
        val frame = FrameLayout(parent.context)
        frame.addView(webView, FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
        progressBar?.let {
            val height = (3 * parent.resources.displayMetrics.density).toInt()
            frame.addView(it, FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height, Gravity.TOP))
        }
        parent.addView(frame, lp)
        webView.webChromeClient = object : WebChromeClient() {
            override fun onProgressChanged(view: WebView, newProgress: Int) {
                progressBar?.progress = newProgress
                progressBar?.visibility = if (newProgress < 100) View.VISIBLE else View.GONE
            }
        }
    }

    val webLifeCycle: WebLifeCycle get() = this
    val webCreator: WebCreator get() = this
    val urlLoader: IUrlLoader get() = this

    fun ready(): AgentWeb = this

    fun go(url: String?): AgentWeb {
        if (!url.isNullOrEmpty()) loadUrl(url)
        return this
    }

    /** Goes back in the page history; false when there is nothing to go back to. */
    fun back(): Boolean {
        if (!webView.canGoBack()) return false
        webView.goBack()
        return true
    }

    override fun loadUrl(url: String) = webView.loadUrl(url)

    override fun reload() = webView.reload()

    override fun onResume() {
        webView.onResume()
        webView.resumeTimers()
    }

    override fun onPause() {
        webView.onPause()
        webView.pauseTimers()
    }

    override fun onDestroy() {
        (webView.parent as? ViewGroup)?.let { (it.parent as? ViewGroup)?.removeView(it) }
        webView.destroy()
    }

    class AgentBuilder internal constructor(private val fragment: Fragment) {
        private var parent: ViewGroup? = null
        private var lp: ViewGroup.LayoutParams? = null
        private var indicator = false
        private var client: WebViewClient? = null

        fun setAgentWebParent(parent: ViewGroup, lp: ViewGroup.LayoutParams) = apply {
            this.parent = parent
            this.lp = lp
        }

        fun useDefaultIndicator() = apply { indicator = true }

        fun setWebViewClient(client: WebViewClient) = apply { this.client = client }

        fun createAgentWeb(): AgentWeb = AgentWeb(
            fragment, parent ?: throw IllegalStateException("setAgentWebParent first"),
            lp ?: ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT), indicator, client
        )
    }

    companion object {
        @JvmStatic
        fun with(fragment: Fragment) = AgentBuilder(fragment)
    }
}

object AgentWebConfig {
    /** Sets a cookie ("name=value") for the url in Android's CookieManager, which the WebView sends. */
    @JvmStatic
    fun syncCookie(url: String, cookie: String) {
        val cookieManager = CookieManager.getInstance()
        cookieManager.setAcceptCookie(true)
        cookieManager.setCookie(url, cookie)
        cookieManager.flush()
    }
}
