/*
 * Robolectric tests that drive the Me tab, settings, phone binding, feedback, customer service,
 * WeChat sign-in, withdraw and news pages through real clicks. They check screens, toasts, the
 * clipboard, started intents, and what ApiServer and WeChatApp recorded. Each test inherits
 * AppTestBase, so it starts after the start-up login and its static state is cleared afterwards.
 * Server answers reach the main thread asynchronously, so steps that depend on them go through
 * waitFor instead of asserting at once. The helpers open screens, reach list rows and poll task
 * status.
 */
package com.caldavio.watermelonclean

import android.app.Activity
import android.content.ClipboardManager
import android.content.Intent
import android.graphics.drawable.BitmapDrawable
import android.net.Uri
import android.view.*
import android.webkit.*
import android.widget.*
import androidx.recyclerview.widget.RecyclerView
import com.caldavio.common.base.BaseDialogFragment
import com.caldavio.common.base.CommonActivity
import com.caldavio.watermelonclean.activity.MainActivity
import com.caldavio.watermelonclean.bean.PageType
import com.caldavio.watermelonclean.fragment.*
import com.frank.wallet.base.BaseFragment
import com.google.zxing.*
import com.google.zxing.common.HybridBinarizer
import com.google.zxing.qrcode.QRCodeReader
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX
import org.junit.Assert.*
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import stubs.api.ApiServer
import stubs.wechat.WeChatApp
import io.reactivex.plugins.RxJavaPlugins
import io.reactivex.schedulers.TestScheduler
import java.net.URL
import java.util.concurrent.TimeUnit

/** News, Me tab, settings, phone / WeChat binding, feedback, customer service, withdraw. */
class CenterTest : AppTestBase() {
    /**
     * The number used for binding; the code the server sent to it is read back with
     * ApiServer.lastSmsCode.
     */
    private val phone = "13800138000"

    /**
     * Goes through launch, so the screen is recorded in opened and closed after the test.
     */
    private inline fun <reified T : Activity> open(intent: Intent? = null): T = launch(intent)

    private fun main(): MainActivity {
        waitFor("config") { InitManager.globleBean != null }
        return open()
    }

    /**
     * Selecting the Me tab adds CenterFragment on first use, so exactly one is found; the wait
     * covers the task list arriving from the server.
     */
    private fun meTab(): Pair<MainActivity, CenterFragment> {
        val main = main()
        main.findViewById<View>(R.id.tv_tab_center).performClick()
        val me = main.supportFragmentManager.fragments.filterIsInstance<CenterFragment>().single()
        waitFor("me tab") { me.list.isNotEmpty() }
        return main to me
    }

    /**
     * Navigates from the main screen and opens the CommonActivity it started, whose intent names
     * the fragment to host.
     */
    private fun page(type: PageType): CommonActivity {
        val main = main()
        AppNavigator.instance.navigation(main, type.redirectUrl, type.type)
        return open(shadowOf(main).nextStartedActivity)
    }

    /**
     * Rows are bound only when on screen, so the list is scrolled to the row and laid out before
     * its holder is read; an unknown id fails on the !!.
     */
    private fun CenterFragment.row(id: Int): View {
        val i = list.indexOfFirst { it.id == id }
        val rv = requireView().findViewById<RecyclerView>(R.id.rv_list)
        rv.scrollToPosition(i)
        idle()
        return rv.findViewHolderForAdapterPosition(i)!!.itemView
    }

    /**
     * Task status changes on the server, so every 25th failed poll (at least half a second, given
     * waitFor's 20 ms sleeps) asks the fragment to refresh its list.
     */
    private fun CenterFragment.await(id: Int, status: Int) {
        var polls = 0
        waitFor("task $id status $status") {
            (list.first { it.id == id }.status == status).also { if (!it && ++polls % 25 == 0) refreshData() }
        }
    }

    private fun View.tv(id: Int) = findViewById<TextView>(id)
    private fun Activity.tv(id: Int) = findViewById<TextView>(id)
    private fun Activity.type(id: Int, s: String) = findViewById<EditText>(id).setText(s)
    private fun View.shown(id: Int) = findViewById<View>(id).visibility == View.VISIBLE
    private fun str(id: Int) = app.getString(id)

    /**
     * Depth-first search that returns the first WebView under v, or null.
     */
    private fun webView(v: View): WebView? = v as? WebView
        ?: (v as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { webView(g.getChildAt(it)) } }

    /**
     * Passes a main-frame GET to the page's WebViewClient. true means the client handled the URL
     * itself; false means the WebView would load it.
     */
    private fun go(web: WebView, url: String) = shadowOf(web).webViewClient.shouldOverrideUrlLoading(web, object : WebResourceRequest {
        override fun getUrl() = Uri.parse(url)
        override fun isForMainFrame() = true
        override fun isRedirect() = false
        override fun hasGesture() = true
        override fun getMethod() = "GET"
        override fun getRequestHeaders() = emptyMap<String, String>()
    })

    // Me tab: the server's account, gold and tasks (to do, claimable, done); claim shows the dialog, double once
    @Test
    fun meTabShowsAccountAndTasksAndClaimsWithDouble() {
        val (_, me) = meTab()
        val v = me.requireView()
        assertEquals(str(R.string.hello) + " " + InitManager.account!!.userName, v.tv(R.id.tv_name).text.toString())
        // All three counters start at zero, with the balance shown as 0.00.
        assertEquals(listOf("0", "0.00", "0"), listOf(R.id.tv_cur_goldcoin_qty, R.id.tv_cur_balance, R.id.tv_goldcoin_qty).map { v.tv(it).text.toString() })
        // Task 2 is unfinished, so only its reward label shows.
        val todo = me.row(2)
        assertEquals("手机加速" to "+50金币", todo.tv(R.id.tv_task_name).text to todo.tv(R.id.tv_yellow).text)
        assertTrue(todo.shown(R.id.tv_yellow) && !todo.shown(R.id.ll_container) && !todo.shown(R.id.tv_complete))
        // Reporting task 12's link as opened moves it to status 1. Its row then shows
        // ll_container, with the reward in tv_yellow_stroke instead of the yellow label.
        InitManager.notifySeverWhenOpenHerf("12")
        me.await(12, 1)
        val row = me.row(12)
        assertTrue(row.shown(R.id.ll_container) && !row.shown(R.id.tv_yellow))
        assertEquals("+20金币", row.tv(R.id.tv_yellow_stroke).text)
        row.performClick()
        waitFor("reward dialog") { me.baseFragmentDialog.dialog?.isShowing == true }
        val d = me.baseFragmentDialog.customView
        assertEquals(str(R.string.task_success_desc) to "+20金币", d.tv(R.id.tv_title).text to d.tv(R.id.tv_gold_plus_desc).text)
        // Doubling turns +20 into +40 and hides the double button, so it can be used only once.
        d.tv(R.id.tv_double_get).performClick()
        waitFor("doubled") { d.tv(R.id.tv_gold_plus_desc).text == "+40金币" }
        assertFalse(d.shown(R.id.tv_double_get))
        d.findViewById<View>(R.id.iv_dissmis).performClick()
        // Closing the dialog updates both totals to the doubled 40, and the task row then shows as
        // complete.
        waitFor("gold") { v.tv(R.id.tv_cur_goldcoin_qty).text == "40" }
        assertEquals("40", v.tv(R.id.tv_goldcoin_qty).text)
        assertTrue(me.row(12).shown(R.id.tv_complete))
    }

    // a link task opens its page and tells the server, which makes it claimable
    @Test
    fun linkTaskOpensItsPageAndNotifiesTheServer() {
        val (main, me) = meTab()
        val task = me.list.first { it.id == 11 }
        me.row(11).performClick()
        // The click opens WebPolicyFragment in a CommonActivity, with the task's redirectUrl and
        // name as the page URL and title; the server then makes the task claimable.
        val intent = shadowOf(main).nextStartedActivity
        assertEquals(WebPolicyFragment::class.java, intent.getSerializableExtra(BaseFragment.KEY_CLASS))
        val args = intent.getBundleExtra(BaseFragment.KEY_BUNDLE_FRAG)!!
        assertEquals(task.redirectUrl to task.name, args.getString("key_string_web_url") to args.getString("key_string_web_title"))
        me.await(11, 1)
    }

    // invite (config not yet loaded: fetched first): QR code of the download URL, share to the WeChat timeline
    @Test
    fun inviteDialogShowsQrOfDownloadUrlAndShares() {
        WeChatApp.install()
        val (_, me) = meTab()
        // Clearing the config after the tab has loaded makes the invite click load it again before
        // the dialog is built.
        InitManager.globleBean = null
        me.row(10).performClick()
        waitFor("invite dialog") { me.inviteDialog.dialog?.isShowing == true }
        val qr = (me.inviteDialog.customView.findViewById<ImageView>(R.id.iv_qrcode).drawable as BitmapDrawable).bitmap
        // Reads the QR bitmap's ARGB pixels so that ZXing can decode the text they encode.
        val px = IntArray(qr.width * qr.height).also { qr.getPixels(it, 0, qr.width, 0, 0, qr.width, qr.height) }
        val text = QRCodeReader().decode(BinaryBitmap(HybridBinarizer(RGBLuminanceSource(qr.width, qr.height, px)))).text
        assertEquals(ApiServer.BASE + "page/download.html", text)
        me.inviteDialog.customView.findViewById<View>(R.id.iv_share_pyq).performClick()
        // takeRequest returns the request that reached WeChatApp; its extras rebuild a
        // SendMessageToWX.Req, whose scene must be the timeline.
        val request = WeChatApp.takeRequest()!!
        assertEquals(SendMessageToWX.Req.WXSceneTimeline, SendMessageToWX.Req(request.extras).scene)
        idle()
        // Sharing also dismisses the invite dialog, which shows once the looper has idled.
        assertFalse(me.inviteDialog.isAdded)
    }

    // settings: each entry opens its screen
    @Test
    fun settingsEntriesOpenTheirScreens() {
        val (main, me) = meTab()
        me.requireView().findViewById<View>(R.id.iv_setting).performClick()
        val settings = open<CommonActivity>(shadowOf(main).nextStartedActivity)
        // Each click is followed by draining one started intent, reduced to the hosted fragment
        // class and, for web pages, the URL argument.
        val opens = listOf(R.id.siv_bindmobile, R.id.siv_change_wx, R.id.siv_customer_service_info, R.id.siv_user_feedback,
            R.id.siv_user_policy, R.id.siv_private_policy).map { settings.findViewById<View>(it).performClick(); shadowOf(settings).nextStartedActivity }
            .map { it.getSerializableExtra(BaseFragment.KEY_CLASS) to it.getBundleExtra(BaseFragment.KEY_BUNDLE_FRAG)?.getString("key_string_web_url") }
        assertEquals(listOf(MobileBindFragment::class.java to null, ChangeWXFragment::class.java to null, CustomerServiceFragment::class.java to null,
            UserFeedBackFragment::class.java to null, WebPolicyFragment::class.java to str(R.string.url_user_policy),
            WebPolicyFragment::class.java to str(R.string.url_privacy_policy)), opens)
    }

    // bind phone: code sent, countdown, a wrong code toasts the server's reason, the sent code binds
    @Test
    fun bindPhoneWithTheSmsCode() {
        val p = page(PageType.BindMoblilephone)
        val send = p.tv(R.id.tv_send_verify_code)
        // The send button stays disabled until a phone number is typed.
        assertFalse(send.isEnabled)
        p.type(R.id.et_phone_num, phone)
        send.performClick()
        waitFor("code sent") { latestToast() == "验证码发送成功" }
        // The button reads reget plus the seconds left. Non-numeric text maps to 99, so it never
        // passes; a value below 60 shows the countdown has ticked.
        waitFor("countdown") { (send.text.removePrefix(str(R.string.reget)).toString().toIntOrNull() ?: 99) < 60 }
        assertFalse(send.isEnabled)
        // A wrong code leaves the page open, binds nothing and shows the server's reason as a
        // toast.
        p.type(R.id.et_verify_code, "12345")
        p.tv(R.id.tv_confirm).performClick()
        waitFor("reason") { latestToast() == "验证码错误" }
        assertFalse(p.isFinishing || InitManager.isBindMobilephoneStatus)
        // The code ApiServer actually sent binds the number, finishes the page and sets
        // InitManager.isBindMobilephoneStatus.
        p.type(R.id.et_verify_code, ApiServer.lastSmsCode(phone)!!)
        p.tv(R.id.tv_confirm).performClick()
        waitFor("bound") { p.isFinishing }
        assertEquals(str(R.string.bindmobile_success), latestToast())
        assertTrue(InitManager.isBindMobilephoneStatus)
    }

    // a new number asked for during the countdown restarts it: one countdown runs, the earlier one is stopped
    @Test
    fun codeForAnotherNumberRestartsTheCountdown() {
        val clock = TestScheduler()
        // The computation scheduler is replaced by a TestScheduler, so the countdown moves only
        // when the test advances it; the finally block restores the real schedulers for later
        // tests.
        RxJavaPlugins.setComputationSchedulerHandler { clock }
        try {
            val p = page(PageType.BindMoblilephone)
            val send = p.tv(R.id.tv_send_verify_code)
            p.type(R.id.et_phone_num, phone)
            send.performClick()
            clock.advanceTimeBy(10, TimeUnit.SECONDS)
            idle()
            p.type(R.id.et_phone_num, "13900139000")
            send.performClick()
            // Ten seconds into the first countdown, a second number restarts it. 55 seconds later,
            // 5 seconds are left, which fits only a fresh 60-second count; the first would have
            // ended 50 seconds after the restart.
            clock.advanceTimeBy(55, TimeUnit.SECONDS)
            idle()
            assertEquals(str(R.string.reget) + 5, send.text.toString())
            assertFalse(send.isEnabled)
            // Five more seconds end the count, and the button text returns to send_verify_code.
            clock.advanceTimeBy(5, TimeUnit.SECONDS)
            idle()
            assertEquals(str(R.string.send_verify_code), send.text.toString())
        } finally {
            RxJavaPlugins.reset()
        }
    }

    // a repeat request within a minute shows the image captcha; its text sends the code
    @Test
    fun repeatCodeRequestAsksForTheImageCaptcha() {
        val first = page(PageType.BindMoblilephone)
        first.type(R.id.et_phone_num, phone)
        first.tv(R.id.tv_send_verify_code).performClick()
        waitFor("code sent") { ApiServer.lastSmsCode(phone) != null }
        // A second page asks again for the same number within the minute, and the server answers
        // with an image captcha.
        val p = page(PageType.BindMoblilephone)
        p.type(R.id.et_phone_num, phone)
        p.tv(R.id.tv_send_verify_code).performClick()
        lateinit var captcha: BaseDialogFragment
        waitFor("captcha dialog") {
            // The captcha dialog is whichever BaseDialogFragment on that page is showing.
            p.supportFragmentManager.fragments.filterIsInstance<BaseDialogFragment>()
                .firstOrNull { it.dialog?.isShowing == true }?.also { captcha = it } != null
        }
        val d = captcha.customView
        assertNotNull(d.findViewById<ImageView>(R.id.iv_image_code).drawable)
        d.tv(R.id.tv_image_code_confirm).performClick()
        // Confirming with an empty field shows the toast at once, without waiting for the server.
        assertEquals(str(R.string.image_code_un_invalid), latestToast())
        d.findViewById<EditText>(R.id.et_image_code).setText(ApiServer.lastCaptchaText(phone))
        d.tv(R.id.tv_image_code_confirm).performClick()
        // The captcha is used up once the code goes out, so lastCaptchaText returns null, and the
        // dialog is then removed.
        waitFor("code sent after captcha") { ApiServer.lastCaptchaText(phone) == null && latestToast() == "验证码发送成功" }
        assertFalse(captcha.isAdded)
    }

    // feedback: submit only for a valid contact and more than five characters, then submits
    @Test
    fun feedbackValidatesThenSubmits() {
        val p = page(PageType.UserFeedBack)
        val submit = p.tv(R.id.tv_submit)
        // Types both fields and reports whether submit is enabled.
        fun enabled(contact: String, text: String): Boolean {
            p.type(R.id.et_contact_channel, contact); p.type(R.id.et_des_question, text); return submit.isEnabled
        }
        // A contact that is neither a phone number nor an email keeps submit disabled, as does a
        // five-character description; six characters are enough.
        assertFalse(enabled("qq12345", "清理后手机变卡了"))
        assertFalse(enabled("me@mail.com", "太卡了啊啊"))
        assertTrue(enabled(phone, "太卡了啊啊啊"))
        assertTrue(enabled("me@mail.com", "清理后手机变卡了"))
        submit.performClick()
        // Submitting finishes the page and shows the feedback_success toast.
        waitFor("submitted") { p.isFinishing }
        assertEquals(str(R.string.feedback_success), latestToast())
    }

    // customer service: copy puts the QQ / WeChat numbers on the clipboard
    @Test
    fun customerServiceCopiesNumbers() {
        val p = page(PageType.CustomerService)
        val clip = app.getSystemService(ClipboardManager::class.java)
        // Each copy button replaces the clipboard contents with its own string resource.
        p.tv(R.id.tv_copy_qq).performClick()
        assertEquals(str(R.string.service_qq), clip.primaryClip!!.getItemAt(0).text.toString())
        p.tv(R.id.tv_copy_wx).performClick()
        assertEquals(str(R.string.service_wx), clip.primaryClip!!.getItemAt(0).text.toString())
    }

    // change WeChat: two steps, back, rules dialog, confirm asks WeChat to sign in
    @Test
    fun changeWeChatStepsAndSignIn() {
        WeChatApp.install()
        val p = page(PageType.ChangeWX)
        val root = p.window.decorView
        // tv_next swaps group1 for group2; iv_back swaps them back without finishing the screen.
        p.tv(R.id.tv_next).performClick()
        assertTrue(root.shown(R.id.group2) && !root.shown(R.id.group1))
        p.findViewById<View>(R.id.iv_back).performClick()
        assertTrue(root.shown(R.id.group1) && !root.shown(R.id.group2) && !p.isFinishing)
        p.tv(R.id.tv_user_policy).performClick()
        // The rules dialog belongs to the hosted ChangeWXFragment and is dismissed with
        // iv_dissmis.
        val rules = p.supportFragmentManager.fragments.filterIsInstance<ChangeWXFragment>().single().dialogFragment
        waitFor("rules dialog") { rules.dialog?.isShowing == true }
        rules.customView.findViewById<View>(R.id.iv_dissmis).performClick()
        idle()
        assertFalse(rules.isAdded)
        p.tv(R.id.tv_next).performClick()
        // Confirming finishes the page, and a sign-in request reaches WeChatApp.
        p.tv(R.id.tv_confirm_change).performClick()
        assertTrue(p.isFinishing)
        assertNotNull(WeChatApp.takeRequest())
    }

    // no WeChat installed: bind and change only toast, nothing is sent
    @Test
    fun withoutWeChatBindAndChangeOnlyToast() {
        val (_, me) = meTab()
        // WeChatApp.install is not called here. Row 9 only shows the wx_not_installed toast, and
        // confirming on the change page neither finishes it nor sends anything.
        me.row(9).performClick()
        assertEquals(str(R.string.wx_not_installed), latestToast())
        val p = page(PageType.ChangeWX)
        p.tv(R.id.tv_next).performClick()
        p.tv(R.id.tv_confirm_change).performClick()
        assertFalse(p.isFinishing)
        assertNull(WeChatApp.takeRequest())
    }

    // WeChat sign-in from the Me tab: denied / cancelled / failed only toast; approved registers and updates the account
    @Test
    fun weChatSignInUpdatesTheAccount() {
        WeChatApp.install()
        val (_, me) = meTab()
        val name = InitManager.account!!.userName
        // Denied, cancelled and failed answers each show their own toast and leave the account
        // name unchanged.
        for ((code, text) in listOf(BaseResp.ErrCode.ERR_AUTH_DENIED to R.string.errcode_deny,
                BaseResp.ErrCode.ERR_USER_CANCEL to R.string.errcode_cancel, BaseResp.ErrCode.ERR_SENT_FAILED to R.string.errcode_unknown)) {
            me.row(9).performClick()
            WeChatApp.deny(code)
            assertEquals(str(text), latestToast())
        }
        assertEquals(name, InitManager.account!!.userName)
        me.row(9).performClick()
        // approve returns an activity that must already be finishing. The account is then
        // registered under a name starting with 微信用户, and task 9 reaches status 1.
        assertTrue(WeChatApp.approve()!!.isFinishing)
        waitFor("registered") { me.requireView().tv(R.id.tv_name).text.contains("微信用户") }
        assertTrue(InitManager.account!!.userName!!.startsWith("微信用户"))
        me.await(9, 1)
    }

    // WeChat approved from the check-in tab's settings before the Me tab exists: the Me tab registers it on opening
    @Test
    fun weChatSignInBeforeTheMeTabIsRegisteredWhenItOpens() {
        WeChatApp.install()
        val main = main()
        // The sign-in starts from the check-in tab's settings, so CenterFragment does not exist
        // yet when WeChat approves.
        main.findViewById<View>(R.id.tv_tab_gift).performClick()
        main.supportFragmentManager.fragments.filterIsInstance<GiftFragment>().single().requireView().findViewById<View>(R.id.iv_setting).performClick()
        val settings = open<CommonActivity>(shadowOf(main).nextStartedActivity)
        settings.findViewById<View>(R.id.siv_change_wx).performClick()
        val p = open<CommonActivity>(shadowOf(settings).nextStartedActivity)
        p.tv(R.id.tv_next).performClick()
        p.tv(R.id.tv_confirm_change).performClick()
        WeChatApp.approve()
        assertEquals(str(R.string.errcode_success), latestToast())
        main.findViewById<View>(R.id.tv_tab_center).performClick()
        val me = main.supportFragmentManager.fragments.filterIsInstance<CenterFragment>().single()
        // Opening the Me tab afterwards registers the approved sign-in, which shows in the name
        // and in task 9.
        waitFor("registered") { me.view?.tv(R.id.tv_name)?.text?.contains("微信用户") == true }
        me.await(9, 1)
    }

    // withdraw: the page gets the session cookie; app://openWx signs in and reloads; app://closeWebview closes
    @Test
    fun withdrawPageGetsSessionCookieSignsInAndCloses() {
        WeChatApp.install()
        val (main, me) = meTab()
        // The balance link opens the withdraw page in a CommonActivity that holds a WebView.
        me.requireView().findViewById<View>(R.id.tv_click_cur_balance).performClick()
        val page = open<CommonActivity>(shadowOf(main).nextStartedActivity)
        val url = str(R.string.url_withdrawal)
        val web = webView(page.window.decorView)!!
        assertEquals(url, shadowOf(web).lastLoadedUrl)
        // The page URL must carry the session cookie. Fetching the page with that cookie returns
        // HTML containing the user's name, so the server accepts that session.
        val cookie = CookieManager.getInstance().getCookie(url)
        assertTrue(cookie.contains("app_session_id=" + InitManager.session_id))
        val html = URL(url).openConnection().apply { setRequestProperty("Cookie", cookie) }.getInputStream().reader().readText()
        assertTrue(html.contains(InitManager.account!!.userName!!))
        assertFalse(go(web, ApiServer.BASE + "page/news.html"))
        assertTrue(go(web, "app://openWx"))
        WeChatApp.approve()
        waitFor("reload") { shadowOf(web).reloadInvocations == 1 }
        assertTrue(go(web, "app://closeWebview"))
        assertTrue(page.isFinishing)
    }

    // news tab: the config's URL; jdq://app opens the app, other schemes are dropped; back in history
    @Test
    fun newsTabLoadsConfigUrlAndHandlesLinks() {
        val main = main()
        main.findViewById<View>(R.id.tv_tab_news).performClick()
        val web = webView(main.window.decorView)!!
        assertEquals(InitManager.globleBean!!.newsUrl, shadowOf(web).lastLoadedUrl)
        assertTrue(go(web, "jdq://app/open?from=news"))
        val view = shadowOf(main).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW to "jdq://app/open?from=news", view.action to view.dataString)
        assertTrue(go(web, "weixin://dl/chat"))
        assertNull(shadowOf(main).nextStartedActivity)
        assertFalse(go(web, ApiServer.BASE + "page/download.html"))
        // With two history entries, the first back goes back in the WebView, so the listener
        // returns false and MainActivity keeps the screen; the second back reaches the default
        // handling and finishes the screen.
        listOf(InitManager.globleBean!!.newsUrl, ApiServer.BASE + "page/download.html").forEach { shadowOf(web).pushEntryToHistory(it) }
        main.onBackPressed()
        assertFalse(main.isFinishing)
        assertEquals(1, shadowOf(web).goBackInvocations)
        main.onBackPressed()
        assertTrue(main.isFinishing)
    }
}
