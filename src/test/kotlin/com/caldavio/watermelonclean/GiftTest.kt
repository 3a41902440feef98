/*
 * Robolectric tests for the gift tab: the seven-day check-in and its gold dialog, free fragment
 * claims, prize exchange with a contact form, and the history pages, all served by the stub
 * ApiServer. ApiServer.setDayOffset(1) is how the tests move to the next day. giftTab stores the
 * launched activity in main, which opened() reads, so giftTab must run before anything that calls
 * opened(). shown and close wait for a dialog fragment to appear and to detach, and signIn and
 * claimFree are built from them. waitTicking idles the looper 200 ms inside each poll for results
 * that need posted or delayed work.
 */
package com.caldavio.watermelonclean

import android.content.Intent
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.caldavio.common.base.BaseDialogFragment
import com.caldavio.common.base.CommonActivity
import com.caldavio.watermelonclean.activity.MainActivity
import com.caldavio.watermelonclean.activity.TabRecordActivity
import com.caldavio.watermelonclean.fragment.FragExchangeFragment
import com.caldavio.watermelonclean.fragment.FragGainsHistoryFragment
import com.caldavio.watermelonclean.fragment.GiftFragment
import com.caldavio.watermelonclean.fragment.WebPolicyFragment
import com.frank.wallet.base.BaseFragment
import com.google.android.material.tabs.TabLayout
import com.scwang.smart.refresh.layout.constant.RefreshState
import org.junit.Assert.*
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import stubs.api.ApiServer
import java.time.Duration

/** Check-in tab, free fragments, prize exchange, history. */
class GiftTest : AppTestBase() {
    /**
     * Set by every giftTab call and replaced when a test calls it again. The history test also
     * clicks tabs on it directly.
     */
    private lateinit var main: MainActivity

    private fun giftTab(): GiftFragment {
        main = launch()
        main.findViewById<View>(R.id.tv_tab_gift).performClick()
        val gift = main.supportFragmentManager.fragments.filterIsInstance<GiftFragment>().single()
        waitFor("check-in page") { gift.entity != null }
        return gift
    }

    private fun View.text(id: Int) = findViewById<TextView>(id).text.toString()
    private fun Fragment.click(id: Int) = requireView().findViewById<View>(id).performClick()
    private fun Fragment.enabled(id: Int) = requireView().findViewById<View>(id).isEnabled
    /**
     * Drains every started intent and returns the last one. last() throws if nothing was started.
     */
    private fun opened(): Intent = generateSequence { shadowOf(main).nextStartedActivity }.last()

    private fun waitTicking(what: String, done: () -> Boolean) =
        waitFor(what) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200)); done() }

    /**
     * Starts 10 px inside the edge opposite the pull, then moves in ten equal steps. With dy =
     * -300 it goes from height - 10 up to height - 310 in 30 px steps. Negative dy pulls up to
     * load more, and positive dy pulls down to refresh.
     */
    private fun drag(v: View, dy: Float) {
        val x = v.width / 2f
        val y = if (dy < 0) v.height - 10f else 10f
        fun touch(action: Int, d: Float) = MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action, x, y + d, 0)
            .also { v.dispatchTouchEvent(it); it.recycle() }
        touch(MotionEvent.ACTION_DOWN, 0f)
        for (i in 1..10) touch(MotionEvent.ACTION_MOVE, i * dy / 10)
        touch(MotionEvent.ACTION_UP, dy)
    }

    /**
     * Falls back to the first text in the latest toast's custom view when latestToast() gives
     * null.
     */
    private fun toast(): String? = latestToast() ?: ShadowToast.getLatestToast()?.view?.let { texts(it).firstOrNull() }

    private fun shown(d: BaseDialogFragment): View {
        waitFor("dialog") { d.dialog?.isShowing == true }
        return d.customView
    }

    private fun close(d: BaseDialogFragment) {
        d.customView.findViewById<View>(R.id.iv_dissmis).performClick()
        // Waits until the dialog fragment is detached, so it can be shown again by the next call.
        waitFor("dialog closed") { !d.isAdded }
    }

    private fun signIn(gift: GiftFragment): View {
        gift.click(R.id.iv_signin)
        return shown(gift.baseFragmentDialog)
    }

    /**
     * Returns only the name rows whose parent row is visible, so hidden slots are left out. The
     * dialog is closed before returning so the next claim can show it again.
     */
    private fun claimFree(gift: GiftFragment): List<String> {
        gift.click(R.id.tv_get_frag_free)
        val v = shown(gift.fragGetDialog)
        val rows = listOf(R.id.tv_name1, R.id.tv_name2, R.id.tv_name3).map { v.findViewById<TextView>(it) }
            .filter { (it.parent as View).visibility == View.VISIBLE }.map { it.text.toString() }
        close(gift.fragGetDialog)
        return rows
    }

    /**
     * Three claims reach the daily limit that the refusal test checks, so the fourth claim, which
     * completes the earbud set, is made on the next day.
     */
    private fun collectEarbuds(gift: GiftFragment) {
        repeat(3) { claimFree(gift) }
        ApiServer.setDayOffset(1)
        claimFree(gift)
    }

    private fun openPrize(gift: GiftFragment, cell: Int): FragExchangeFragment {
        gift.click(cell)
        val page = launch<CommonActivity>(opened())
        val f = page.supportFragmentManager.fragments.filterIsInstance<FragExchangeFragment>().single()
        waitFor("prize detail") { f.entity != null }
        return f
    }

    /**
     * Keeps only view texts shaped like "have/need", in the order the views are read.
     */
    private fun counts(f: Fragment) = texts(f.requireView()).filter { it.matches(Regex("\\d+/\\d+")) }

    /**
     * Opens the form once and returns a function that refills all three fields and reports whether
     * submit is enabled. This lets one dialog be checked against several inputs.
     */
    private fun contactForm(prize: FragExchangeFragment): (String, String, String) -> Boolean {
        prize.click(R.id.tv_frag_exchange)
        val form = shown(prize.dialogFragment)
        return { name, mobile, address ->
            form.findViewById<EditText>(R.id.et_name).setText(name)
            form.findViewById<EditText>(R.id.et_phone_num).setText(mobile)
            form.findViewById<EditText>(R.id.et_destination_address).setText(address)
            form.findViewById<View>(R.id.tv_submit).isEnabled
        }
    }

    // The 7-day table, sign in -> gold dialog -> double, signed-in state, rules page.
    @Test
    fun signInShowsTheDaysGoldAndDoubleDoublesIt() {
        val gift = giftTab()
        val page = gift.requireView()
        assertEquals("0天", page.text(R.id.tv_signin_num))
        val cells = listOf(R.id.tv_signin1, R.id.tv_signin2, R.id.tv_signin3, R.id.tv_signin4, R.id.tv_signin5, R.id.tv_signin6, R.id.tv_signin7)
        assertEquals(listOf("+10", "+20", "+30", "+40", "+50", "+60", "+100"), cells.map { page.text(it) })
        assertEquals(listOf("智能手机", "0/4"), listOf(page.text(R.id.tv_prize1), page.text(R.id.tv_prize1_num)))
        assertTrue(page.text(R.id.ftv_horn_text).contains("集齐全部碎片即可兑换奖品"))
        // The grid fills only after ticking, so this polls with the looper advancing until all
        // eleven texts match.
        waitTicking("fragment grid") { texts(page.findViewById(R.id.rv_list)) == listOf("1天", "2天", "1", "3天", "4天", "1", "5天", "6天", "1", "7天", "2") }
        val dialog = signIn(gift)
        assertEquals(listOf("签到成功", "+10金币"), listOf(dialog.text(R.id.tv_title), dialog.text(R.id.tv_gold_plus_desc)))
        dialog.findViewById<View>(R.id.tv_double_get).performClick()
        // The doubled amount comes back after a server round trip, so this waits, and the double
        // button then hides.
        waitFor("doubled") { dialog.text(R.id.tv_gold_plus_desc) == "+20金币" }
        assertEquals(View.GONE, dialog.findViewById<View>(R.id.tv_double_get).visibility)
        close(gift.baseFragmentDialog)
        waitFor("signed-in state") { page.text(R.id.tv_signin_num) == "1天" }
        // The sign-in button stays disabled for the rest of the day.
        assertFalse(gift.enabled(R.id.iv_signin))
        gift.click(R.id.ll_container_regular)
        val rules = opened()
        assertEquals(WebPolicyFragment::class.java, rules.getSerializableExtra(BaseFragment.KEY_CLASS))
        assertEquals(app.getString(R.string.url_activity_regular), rules.getBundleExtra(BaseFragment.KEY_BUNDLE_FRAG)!!.getString("key_string_web_url"))
    }

    // Streak branch: the next day shows day 1 done, sign-in open again, and pays day 2.
    @Test
    fun nextDayContinuesTheStreak() {
        // Signs in on the first day without closing the dialog. The second giftTab relaunches the
        // activity on the shifted day.
        signIn(giftTab())
        ApiServer.setDayOffset(1)
        val gift = giftTab()
        assertEquals("1天", gift.requireView().text(R.id.tv_signin_num))
        assertTrue(gift.enabled(R.id.iv_signin))
        // Day 1's cell now shows the drawable created from the already-claimed coin resource.
        assertEquals(R.mipmap.ic_goldcoin_already, shadowOf(gift.requireView().findViewById<ImageView>(R.id.iv_signin1).drawable).createdFromResId)
        assertEquals("+20金币", signIn(gift).text(R.id.tv_gold_plus_desc))
    }

    // Each claim shows what the server granted; closing refreshes the prize progress.
    @Test
    fun freeFragmentsShowWhatWasGranted() {
        val gift = giftTab()
        assertEquals(listOf("1  手机碎片A", "1  手机碎片B"), claimFree(gift))
        assertEquals(listOf("1  手机碎片C", "1  手机碎片D"), claimFree(gift))
        assertEquals(listOf("1  耳机碎片A", "1  耳机碎片B"), claimFree(gift))
        waitFor("prize progress") { gift.requireView().text(R.id.tv_prize2_num) == "2/3" }
    }

    // Refusals: a double tap signs in once, the second gets the reason; the daily free limit too.
    @Test
    fun secondCheckInAndFourthFreeClaimAreRefusedAndToasted() {
        val gift = giftTab()
        // Two clicks with no idle between them, so both reach the server. The first yields the
        // dialog and the second the refusal toast.
        gift.click(R.id.iv_signin)
        gift.click(R.id.iv_signin)
        waitFor("refusal") { latestToast() == "今日已签到，明天再来" }
        // Only one check-in dialog is shown, still with the day-1 amount.
        assertEquals("+10金币", shown(gift.baseFragmentDialog).text(R.id.tv_gold_plus_desc))
        close(gift.baseFragmentDialog)
        repeat(3) { claimFree(gift) }
        gift.click(R.id.tv_get_frag_free)
        waitFor("daily limit") { latestToast() == "今日免费碎片已领完（每天3次）" }
        // The fourth claim of the day shows no dialog, only the toast.
        assertFalse(gift.fragGetDialog.isAdded)
    }

    // Every type complete -> exchange -> success toast; the fragments are taken.
    @Test
    fun exchangeWithEveryFragmentSucceeds() {
        val gift = giftTab()
        collectEarbuds(gift)
        val prize = openPrize(gift, R.id.ll_container_prize2)
        assertTrue(prize.enabled(R.id.tv_frag_exchange))
        assertTrue(contactForm(prize)("张三", "13800138000", "北京市朝阳区1号"))
        prize.dialogFragment.customView.findViewById<View>(R.id.tv_submit).performClick()
        waitFor("success toast") { latestToast() == app.getString(R.string.exchange_success) }
        val again = openPrize(gift, R.id.ll_container_prize2)
        // Reopening the prize after the exchange shows every type back at zero, and exchange is
        // disabled again.
        waitTicking("fragments taken") { counts(again) == listOf("0/1", "0/1", "0/1") }
        assertFalse(again.enabled(R.id.tv_frag_exchange))
    }

    // Exchange guards: disabled while a type is short; submit only for a name, a valid mobile and an address.
    @Test
    fun exchangeWaitsForEveryTypeAndAValidContact() {
        val gift = giftTab()
        repeat(3) { claimFree(gift) }
        val short = openPrize(gift, R.id.ll_container_prize2)
        // After three claims, two earbud types are complete and the third is missing, so exchange
        // stays disabled.
        waitTicking("prize fragments") { counts(short) == listOf("1/1", "1/1", "0/1") }
        assertFalse(short.enabled(R.id.tv_frag_exchange))
        ApiServer.setDayOffset(1)
        claimFree(gift)
        val form = contactForm(openPrize(gift, R.id.ll_container_prize2))
        // Each call sets all three fields at once. Two malformed mobiles are refused, one of 11
        // digits and one of 10. Blank-only text counts as empty for the address and the name.
        assertFalse(form("张三", "12345678901", "北京市朝阳区1号"))
        assertFalse(form("张三", "1380013800", "北京市朝阳区1号"))
        assertFalse(form("张三", "13800138000", " "))
        assertFalse(form(" ", "13800138000", "北京市朝阳区1号"))
        assertTrue(form("张三", "13800138000", "北京市朝阳区1号"))
    }

    // Fragment gains listed, page two empty -> toast, refresh back to page one, empty exchanges, gold gains.
    @Test
    fun historyListsWhatWasRecordedAndPagesToTheEnd() {
        val gift = giftTab()
        signIn(gift)
        close(gift.baseFragmentDialog)
        claimFree(gift)
        gift.click(R.id.ll_history_record)
        val record = launch<TabRecordActivity>(opened())
        val gains = record.fragments[0] as FragGainsHistoryFragment
        waitTicking("fragment gains") { gains.view != null && texts(gains.requireView()).containsAll(listOf("手机碎片B+1", "手机碎片A+1", "免费领碎片")) }
        val srl = gains.srl!!
        // Pulling up asks for page two. It is empty, so the no-more-data toast shows and the
        // layout settles back to None.
        drag(srl, -300f)
        waitTicking("no more data") { toast() == app.getString(R.string.no_more_data) && srl.state == RefreshState.None }
        drag(srl, 300f)
        // Pulling down reloads from page one, and only page one's two records remain.
        waitTicking("refreshed") { gains.pageNo == 1 && srl.state == RefreshState.None }
        assertEquals(2, gains.list.size)
        // Selecting tab 1 shows the exchange history, empty here because this test made no
        // exchange.
        record.findViewById<TabLayout>(R.id.tablayout).getTabAt(1)!!.select()
        val exchanges = record.fragments[1]
        waitTicking("exchange tab") { exchanges.view != null && texts(exchanges.requireView()).contains("暂无记录") }
        // The gold history opens from the center tab of the same main activity, and it lists the
        // day-1 check-in reward.
        main.findViewById<View>(R.id.tv_tab_center).performClick()
        main.findViewById<View>(R.id.tv_click_cur_goldcoin).performClick()
        val gold = launch<TabRecordActivity>(opened()).fragments[0]
        waitTicking("gold gains") { gold.view != null && texts(gold.requireView()).containsAll(listOf("签到第1天", "+10金币")) }
    }
}
