/*
 * Drives the app's start-up flow and its server-fed configuration through Robolectric. The splash
 * tests cover the consent dialog's agree, reject and policy-link paths, a returning start and a
 * launch brought to the front, judged by the stored consent flag, finishing and started
 * activities. The InitManager tests read the session, account and config that start-up stores in
 * SPUtils and in InitManager's statics. They also show that the requests tolerate a stopped
 * ApiServer and that config flags hide tabs. The last tests check GsonUtil's parsing and
 * ResponseObserver's handling of failures, errors and success.
 */
package com.caldavio.watermelonclean

import android.content.Intent
import android.view.View
import android.webkit.WebView
import android.widget.TextView
import com.blankj.utilcode.util.SPUtils
import com.caldavio.common.base.CommonActivity
import com.caldavio.watermelonclean.activity.MainActivity
import com.caldavio.watermelonclean.activity.SplashActivity
import com.caldavio.watermelonclean.bean.BaseEntity
import com.caldavio.watermelonclean.bean.GlobleBean
import com.caldavio.watermelonclean.fragment.WebPolicyFragment
import com.caldavio.watermelonclean.net.ResponseObserver
import com.caldavio.watermelonclean.utils.GsonUtil
import com.frank.wallet.base.BaseFragment
import io.reactivex.Observable
import io.reactivex.plugins.RxJavaPlugins
import org.junit.Assert.*
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import stubs.api.ApiServer

/** Start, session and config, main screen, policy pages. */
class StartupTest : AppTestBase() {

    /**
     * Waits for the dialog to show, since it appears after start-up work rather than during
     * launch.
     */
    private fun splashWithConsent(): SplashActivity {
        val splash = launch<SplashActivity>()
        waitFor("consent dialog") { splash.dialog.dialog?.isShowing == true }
        return splash
    }

    @Test
    fun firstStartShowsConsentAndAgreeOpensMainScreen() {
        val splash = splashWithConsent()
        val consent = splash.dialog.customView
        // The consent text must name the app, read from the same string resource the UI uses.
        assertTrue(consent.findViewById<TextView>(R.id.tv_title).text.contains(app.getString(R.string.app_name)))
        consent.findViewById<View>(R.id.tv_agree).performClick()
        // idle runs the work the click posts, so the stored flag and the finish are in place
        // before the asserts.
        idle()
        assertTrue(SPUtils.getInstance().getBoolean("is_agree_use_privat_policy"))
        assertTrue(splash.isFinishing)
        assertTrue(MainActivity::class.java.name in started(splash))
    }

    @Test
    fun laterStartGoesStraightToMainScreen() {
        // Storing consent beforehand makes the splash skip the dialog entirely, so the dialog
        // object is never created.
        SPUtils.getInstance().put("is_agree_use_privat_policy", true)
        val splash = launch<SplashActivity>()
        waitFor("main screen") { splash.isFinishing }
        assertNull(splash.dialog.dialog)
        assertTrue(MainActivity::class.java.name in started(splash))
    }

    @Test
    fun splashBroughtToFrontClosesWithoutOpeningAnything() {
        SPUtils.getInstance().put("is_agree_use_privat_policy", true)
        val splash = launch<SplashActivity>(Intent(app, SplashActivity::class.java).addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT))
        // Waiting for the ad config gives the splash time to start an activity if it were going
        // to; none may be started.
        waitFor("ad config") { InitManager.adPositonConfigBeanList != null }
        assertTrue(splash.isFinishing)
        assertTrue(started(splash).isEmpty())
    }

    @Test
    fun rejectClosesTheApp() {
        val splash = splashWithConsent()
        splash.dialog.customView.findViewById<View>(R.id.tv_reject).performClick()
        idle()
        assertTrue(splash.isFinishing)
        // Reject must leave nothing started and keep consent false, so the next start asks again.
        assertNull(shadowOf(splash).nextStartedActivity)
        assertFalse(SPUtils.getInstance().getBoolean("is_agree_use_privat_policy"))
    }

    @Test
    fun policyLinkOpensTheWebPage() {
        val splash = splashWithConsent()
        splash.dialog.customView.findViewById<View>(R.id.tv_private_policy).performClick()
        val intent = shadowOf(splash).nextStartedActivity
        // The link opens the shared CommonActivity, which hosts the fragment class passed under
        // KEY_CLASS.
        assertEquals(WebPolicyFragment::class.java, intent.getSerializableExtra(BaseFragment.KEY_CLASS))
        // Launching the captured intent by hand reproduces what the system would do with it.
        val page = launch<CommonActivity>(intent)
        val web = findWebView(page.window.decorView)!!
        // The page must load the privacy-policy URL from resources and show the matching title.
        assertEquals(app.getString(R.string.url_privacy_policy), shadowOf(web).lastLoadedUrl)
        assertTrue(texts(page.window.decorView).contains(app.getString(R.string.privacy_policy)))
        page.onBackPressed()
        assertTrue(page.isFinishing)
    }

    @Test
    fun startUpLoginStoresSessionAndAccount() {
        // Login has already run during app start-up, so the session id must match in memory, in
        // SPUtils and on the account.
        assertEquals(InitManager.session_id, SPUtils.getInstance().getString("sessionid"))
        assertEquals(InitManager.session_id, InitManager.account?.sessionId)
        // The stored account JSON must carry the same session id, so a later start can restore it.
        assertTrue(SPUtils.getInstance().getString("account_info").contains(InitManager.session_id))
        waitFor("config") { InitManager.globleBean != null }
        // The news URL comes from the config reply and so starts with ApiServer's base.
        assertTrue(InitManager.globleBean!!.newsUrl.startsWith(ApiServer.BASE))
    }

    // offline: the config and login requests fail quietly, the app goes on with what it has
    @Test
    fun configAndLoginFailingOfflineDoNotCrash() {
        val errors = mutableListOf<Throwable>()
        // Any error that reaches RxJava's global handler instead of a subscriber is collected
        // here.
        RxJavaPlugins.setErrorHandler { errors += it }
        ApiServer.stop()
        try {
            InitManager.refreshGlobleBean()
            InitManager.login()
            InitManager.notifySeverWhenOpenHerf("1")
            // Fifty rounds of idling and 20 ms sleeps give the failing requests about a second to
            // settle.
            repeat(50) { idle(); Thread.sleep(20) }
            assertEquals(emptyList<Throwable>(), errors)
        } finally {
            // Resetting the handler and restarting the server in finally keeps later tests
            // unaffected even if the assert fails.
            RxJavaPlugins.reset()
            ApiServer.start()
        }
    }

    @Test
    fun configClosingATabHidesIt() {
        // The server names the news and givePhone buttons as closed, and refreshing the config
        // applies it.
        ApiServer.setCloseButtons("news,givePhone")
        InitManager.refreshGlobleBean()
        waitFor("config") { InitManager.isCloseNews }
        val main = launch<MainActivity>()
        assertEquals(View.GONE, main.findViewById<View>(R.id.tv_tab_news).visibility)
        assertEquals(View.GONE, main.findViewById<View>(R.id.tv_tab_gift).visibility)
        assertEquals(View.VISIBLE, main.findViewById<View>(R.id.tv_tab_clean).visibility)
        // Switching to the hidden gift tab and back must still leave exactly one fragment visible.
        main.changeToGiftPage()
        main.changeToCleanPage()
        assertEquals(1, main.supportFragmentManager.fragments.count { it.isVisible })
    }

    @Test
    fun updateGlobleBeanReadsEveryFlag() {
        // The closed list names four sections, and the other fields set the bind and ad flags
        // checked below.
        InitManager.updateGlobleBean(GlobleBean("d", 1, 0, 0, "mainPage,deepclean,usercenter,withdraw", "n", 0, 0, 0))
        assertTrue(InitManager.isCloseFirstPage && InitManager.isCloseDeepClean && InitManager.isCloseCenter && InitManager.isCloseWithdraw)
        assertFalse(InitManager.isCloseNews || InitManager.isCloseGiveGift)
        assertTrue(InitManager.isBindWxStatus && InitManager.isCloseAd)
        assertFalse(InitManager.isBindMobilephoneStatus)
        // The bean is also saved as JSON under globle_bean_json, and reading it back must return
        // the same downloadUrl.
        assertEquals("d", GsonUtil.parseJsonToBean(SPUtils.getInstance().getString("globle_bean_json"), GlobleBean::class.java)?.downloadUrl)
    }

    @Test
    fun gsonUtilParsesListsAndRejectsEmptyOrBrokenJson() {
        // Gson reads JSON numbers as doubles, so 2 comes back as 2.0.
        assertEquals(listOf(1.5, 2.0), GsonUtil.fromJsonArray("[1.5, 2]", Double::class.java))
        // Empty input gives an empty list, and empty or malformed JSON gives null, rather than an
        // exception.
        assertTrue(GsonUtil.fromJsonArray("", GlobleBean::class.java).isEmpty())
        assertNull(GsonUtil.parseJsonToBean("", GlobleBean::class.java))
        assertNull(GsonUtil.parseJsonToBean("{broken", GlobleBean::class.java))
    }

    @Test
    fun responseObserverToastsFailuresAndHidesLoading() {
        var hidden = 0
        var successes = 0
        val view = object : com.caldavio.common.base.BaseView {
            override fun hideLoading() { hidden++ }
            // isDestory is false, so the observer treats the view as alive and may call into it.
            override fun isDestory() = false
        }
        // A fresh observer is built for each stream, so none is reused across subscriptions.
        val observer = { object : ResponseObserver<String>(view) {
            override fun onSuccess(baseEntity: BaseEntity<String>) { successes++ }
        } }
        // A non-zero code is a failure, and its message is shown as a toast.
        Observable.just(BaseEntity(7, "已经领取过了", null as String?)).subscribe(observer())
        assertEquals("已经领取过了", latestToast())
        // A stream error toasts the exception's message.
        Observable.error<BaseEntity<String>>(java.io.IOException("timeout")).subscribe(observer())
        assertEquals("timeout", latestToast())
        Observable.just(BaseEntity(0, "ok", "x")).subscribe(observer())
        assertEquals(1, successes)
        // hideLoading runs at least once per stream, whether it succeeded, failed by code or
        // errored.
        assertTrue(hidden >= 3)
    }

    /**
     * Searches depth-first and returns the first WebView found, or null when the tree holds none.
     */
    private fun findWebView(v: View): WebView? = when (v) {
        is WebView -> v
        is android.view.ViewGroup -> (0 until v.childCount).asSequence().mapNotNull { findWebView(v.getChildAt(it)) }.firstOrNull()
        else -> null
    }
}
