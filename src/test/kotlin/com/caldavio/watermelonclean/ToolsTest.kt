/*
 * Runs the home page and its six tools end to end with Robolectric, stepping animation frames by
 * hand. openMain and openTool start MainActivity and then the CommonActivity a home entry
 * launches, keeping their controllers in main and tool. frames, until and animate drive the paused
 * choreographer in 20 ms steps while tests read texts off the shared bottom figure. Each tool test
 * checks its texts, the end view and the reward dialog with its doubled gold. clearStatics
 * destroys the tool and resets the static clean and power flags so one test's results cannot reach
 * the next.
 */
package com.caldavio.watermelonclean

import android.app.ActivityManager
import android.content.Intent
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.os.BatteryManager
import android.os.Environment
import android.os.Looper
import android.view.View
import android.widget.TextView
import com.caldavio.common.base.CommonActivity
import com.caldavio.watermelonclean.activity.MainActivity
import com.caldavio.watermelonclean.fragment.CleanFragment
import com.caldavio.watermelonclean.fragment.FirstPageFragment
import com.caldavio.watermelonclean.fragment.GiftFragment
import com.caldavio.watermelonclean.fragment.WithdrawFragment
import com.caldavio.watermelonclean.fragment.clean.anim.*
import com.caldavio.watermelonclean.view.BatteryView
import com.caldavio.watermelonclean.view.DashboardView
import com.frank.wallet.base.BaseFragment
import org.junit.After
import org.junit.Before
import org.junit.Assert.*
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowChoreographer
import org.robolectric.shadows.ShadowStatFs
import java.time.Duration

/** The home page and the six tools, each ending in its reward dialog and the double. */
class ToolsTest : AppTestBase() {

    /**
     * Set by openMain on each call, so after a second openTool it refers to the newest main
     * activity.
     */
    private lateinit var main: ActivityController<MainActivity>
    private var tool: ActivityController<CommonActivity>? = null

    /** Animation frames run only as the test advances the clock. */
    @Before
    fun pauseFrames() = ShadowChoreographer.setPaused(true)

    @After
    fun clearStatics() {
        // The tool is destroyed before the statics are reset, so its teardown cannot write them
        // again afterwards.
        tool?.destroy()
        FirstPageFragment.isCleanFinish = false
        MyApp.powerLeft = ""
    }

    /**
     * setup takes the activity through create, start and resume, and the controller is added to
     * the base class's opened list; 100 ms gives five frames for the first layout.
     */
    private fun openMain(): MainActivity = Robolectric.buildActivity(MainActivity::class.java).setup().also { main = it; opened += it; frames(100) }.get()

    /**
     * Throws if no FirstPageFragment is attached.
     */
    private fun home(): View = main.get().supportFragmentManager.fragments.first { it is FirstPageFragment }.requireView()

    private fun View.text(id: Int) = findViewById<TextView>(id).text.toString()

    /** Opens the tool behind the home page entry [entry] as a user taps it. */
    private inline fun <reified T : BaseAnimFragment> openTool(entry: Int): T {
        openMain()
        home().findViewById<View>(entry).performClick()
        // Pausing and stopping main mirrors a real switch to the tool, and the restart later
        // depends on that order.
        main.pause().stop()
        // The tool is built from the intent main actually started, so a wrong entry fails here.
        val page = Robolectric.buildActivity(CommonActivity::class.java, shadowOf(main.get()).nextStartedActivity).setup().also { tool = it }.get()
        idle()
        // single fails if the tool holds zero or several fragments of the requested type.
        return page.supportFragmentManager.fragments.filterIsInstance<T>().single()
    }

    /** Advances the clock by [ms] in 20 ms steps, one animation frame each, running [each] after every step. */
    private fun frames(ms: Long, each: () -> Unit = {}) =
        repeat((ms / 20).toInt()) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20)); each() }

    /** Waits for [done] while frames go on (a pending layout pass holds back the main thread's other messages). */
    private fun until(what: String, done: () -> Boolean) = waitFor(what) { frames(20); done() }

    /** Runs the tool's animations for [ms]; returns every text its bottom figure showed. */
    private fun animate(f: BaseAnimFragment, ms: Long): Set<String> =
        linkedSetOf<String>().also { seen -> frames(ms) { seen += texts(f.requireView().findViewById(R.id.abdv)) } }

    private fun assertEnded(f: BaseAnimFragment) =
        assertEquals(View.VISIBLE, f.requireView().findViewById<View>(R.id.anim_end_view).visibility)

    /** The task reward dialog shows [gold]; its double button pays it again and hides. */
    private fun rewardAndDouble(f: BaseAnimFragment, gold: Int) {
        // Polling with frames lets the end animation finish before the dialog appears.
        until("reward dialog") { f.baseFragmentDialog.dialog?.isShowing == true }
        val d = f.baseFragmentDialog.customView
        assertEquals(app.getString(R.string.clean_success_desc), d.text(R.id.tv_title))
        assertEquals("+${gold}金币", d.text(R.id.tv_gold_plus_desc))
        d.findViewById<View>(R.id.tv_double_get).performClick()
        // Doubling pays the amount again, so the text must move from +gold to twice gold.
        until("doubled reward") { d.text(R.id.tv_gold_plus_desc) == "+${gold * 2}金币" }
        assertEquals(View.GONE, d.findViewById<View>(R.id.tv_double_get).visibility)
    }

    /**
     * Every install uses the same package name, so only the label differs between tests.
     */
    private fun installUserApp(label: String) = shadowOf(app.packageManager).installPackage(PackageInfo().apply {
        packageName = "com.example.notes"
        applicationInfo = ApplicationInfo().apply { packageName = "com.example.notes"; nonLocalizedLabel = label }
    })

    /**
     * The scale is 100, so the level is also the percentage; the temperature is in tenths of a
     * degree, so 365 reads as 36.5°C.
     */
    private fun battery(level: Int) = app.sendStickyBroadcast(Intent(Intent.ACTION_BATTERY_CHANGED)
        .putExtra(BatteryManager.EXTRA_LEVEL, level).putExtra(BatteryManager.EXTRA_SCALE, 100).putExtra(BatteryManager.EXTRA_TEMPERATURE, 365))

    @Test
    fun homePageShowsTheDeviceFiguresAndGarbageAnimation() {
        val gib = 1L shl 30
        // Total 4 GiB with 1 GiB free, so the page must show 3.00GB used.
        shadowOf(app.getSystemService(ActivityManager::class.java)).setMemoryInfo(ActivityManager.MemoryInfo().apply { totalMem = 4 * gib; availMem = gib })
        // 4 × 1024 × 1024 blocks of 4096 bytes make 16 GiB, and 1 GiB of free blocks leaves
        // 15.00GB used.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 4 * 1024 * 1024, gib.toInt() / 4096, gib.toInt() / 4096)
        openMain()
        battery(80)
        frames(20)
        val h = home()
        assertEquals(listOf("已用内存  3.00GB", "总内存  4.00GB"), texts(h.findViewById(R.id.msiv_memory)).take(2))
        assertEquals(listOf("已用存储  15.00GB", "总存储  16.00GB"), texts(h.findViewById(R.id.msiv_sd)).take(2))
        assertTrue(texts(h.findViewById(R.id.msiv_cpu)).take(2).let { it[0].matches(Regex("CPU温度  [\\d.]+°C")) && it[1] == "电池温度  36.5°C" })
        // At 80% the standby figure must read 57 h 36 min.
        assertEquals(listOf("待机时间 57小时36分钟", "剩余电量  80%"), texts(h.findViewById(R.id.msiv_daiji)).take(2))
        until("gold count") { h.text(R.id.tv_firstpage_goldcoin_qty) == "金币:0" }
        // 9500 ms gives 475 frames, enough for the garbage count to reach its end.
        frames(9500)
        // 3072 is 3 × 1024, the used memory in MB.
        assertEquals("3072MB", h.text(R.id.tv_garbage_num))
        assertEquals(View.VISIBLE, h.findViewById<View>(R.id.tv_clean_onekey).visibility)
    }

    @Test
    fun everyHomeEntryOpensItsTool() {
        val m = openMain()
        val pages = mapOf(R.id.tv_clean_onekey to OneKeyCleanFragment::class.java, R.id.msiv_memory to OneKeyCleanFragment::class.java,
            R.id.cv_container_mobile_speedup to MobileSpeedFragment::class.java, R.id.cv_container_improve_save_battery to SaveBatteryFragment::class.java,
            R.id.msiv_daiji to SaveBatteryFragment::class.java, R.id.cv_container_virus_scan to VirusKillFragment::class.java,
            R.id.utiv_moble_low_temp to MobileCoolingFragment::class.java, R.id.msiv_cpu to MobileCoolingFragment::class.java,
            R.id.utiv_net_speedup to NetSpeedFragment::class.java, R.id.ll_firstpage_withdraw to WithdrawFragment::class.java)
        // nextStartedActivity removes each intent as it is read, so every click is checked against
        // a fresh one.
        for ((id, page) in pages) {
            home().findViewById<View>(id).performClick()
            assertEquals(page, shadowOf(m).nextStartedActivity?.getSerializableExtra(BaseFragment.KEY_CLASS))
        }
        val tabs = mapOf(R.id.utiv_deep_clean to CleanFragment::class.java, R.id.msiv_sd to CleanFragment::class.java,
            R.id.iv_qiandao_goldcoin to GiftFragment::class.java, R.id.utiv_gift to GiftFragment::class.java)
        for ((id, tab) in tabs) {
            // Tab entries leave the home page, so it is selected again before each click; exactly
            // one fragment must then be visible.
            m.changeToFirstPage()
            home().findViewById<View>(id).performClick()
            assertEquals(tab, m.supportFragmentManager.fragments.single { it.isVisible }.javaClass)
        }
    }

    @Test
    fun oneKeyCleanScansAppsPaysAndMarksTheHomePageClean() {
        installUserApp("便签")
        val f = openTool<OneKeyCleanFragment>(R.id.tv_clean_onekey)
        val seen = animate(f, 6500)
        // The scan must name the installed app's label and reach 100.
        assertTrue(seen.toString(), "正在扫描：便签" in seen && "100" in seen)
        assertEnded(f)
        rewardAndDouble(f, 50)
        f.requireActivity().finish()
        // Restarting main after the tool closes lets the home page read the finished state.
        main.restart().resume()
        val h = home()
        assertEquals(View.VISIBLE, h.findViewById<View>(R.id.tv_garbage_clean_finish).visibility)
        // 100 is the 50 reward plus its doubling.
        until("gold after the tool") { h.text(R.id.tv_firstpage_goldcoin_qty) == "金币:100" }
    }

    @Test
    fun leavingMidAnimationStopsTheAnimatorsAndMarksNothingClean() {
        val clean = openTool<OneKeyCleanFragment>(R.id.tv_clean_onekey)
        // One second in, the animators are still running when the tool is torn down.
        frames(1000)
        tool!!.pause().stop().destroy().also { tool = null }
        frames(200)
        // The animator must have stopped with the fragment, and the home page must not be marked
        // clean.
        assertFalse(clean.alphaAnimationG.isRunning)
        main.restart().resume()
        assertNotEquals(View.VISIBLE, home().findViewById<View>(R.id.tv_garbage_clean_finish).visibility)
        // The same exit is repeated for net speed; it passes if nothing throws in the 500 ms after
        // destroy.
        openTool<NetSpeedFragment>(R.id.utiv_net_speedup)
        frames(1000)
        tool!!.pause().stop().destroy().also { tool = null }
        frames(500)
    }

    @Test
    fun speedUpRunsOverTheUserAppsAndPays() {
        installUserApp("便签")
        val f = openTool<MobileSpeedFragment>(R.id.cv_container_mobile_speedup)
        assertEquals(app.getString(R.string.mobile_speedup), f.titleView?.text)
        val seen = animate(f, 6500)
        assertTrue(seen.toString(), "正在加速：便签" in seen && "100" in seen)
        assertEnded(f)
        rewardAndDouble(f, 50)
    }

    @Test
    fun batterySavingFillsToTheLevelFollowsItAndPays() {
        val f = openTool<SaveBatteryFragment>(R.id.cv_container_improve_save_battery)
        val seen = animate(f, 7500)
        // All option texts must appear, and the count must stop at the battery level of 80.
        assertTrue(seen.toString(), seen.containsAll(app.resources.getStringArray(R.array.save_battery_options).toList()) && "80" in seen)
        assertEquals(80, f.requireView().findViewById<BatteryView>(R.id.batteryView).level)
        assertEnded(f)
        rewardAndDouble(f, 50)
        // After the reward, a new level of 55 must replace the shown figure within 500 ms.
        battery(55)
        frames(500)
        assertEquals("55", f.requireView().findViewById<View>(R.id.abdv).text(R.id.tv_top_left))
    }

    @Test
    fun virusScanGoesThroughEveryStepAndPays() {
        val f = openTool<VirusKillFragment>(R.id.cv_container_virus_scan)
        // The virus scan runs longer, 10 500 ms or 525 frames, and pays 60.
        val seen = animate(f, 10500)
        assertTrue(seen.toString(), seen.containsAll(app.resources.getStringArray(R.array.virus_kill_options).toList()) && "100" in seen)
        assertEnded(f)
        rewardAndDouble(f, 60)
    }

    @Test
    fun coolingCountsUpToTheCpuTemperatureAndPays() {
        val f = openTool<MobileCoolingFragment>(R.id.utiv_moble_low_temp)
        val seen = animate(f, 7500)
        // The count must end at the fragment's own CPU temperature.
        assertTrue(seen.toString(), seen.containsAll(app.resources.getStringArray(R.array.mobile_cooling_options).toList()) && "${f.cpuTemp}°C" in seen)
        assertEnded(f)
        rewardAndDouble(f, 40)
    }

    @Test
    fun netSpeedShowsTheMeasuredDownloadSpeedAndPays() {
        val f = openTool<NetSpeedFragment>(R.id.utiv_net_speedup)
        frames(600)
        val abdv = f.requireView().findViewById<View>(R.id.abdv)
        // The top-left text must take the form of a number, a space and a byte unit such as "1.5
        // MB".
        until("measured speed") { abdv.text(R.id.tv_top_left).matches(Regex("[\\d.,]+ [kMG]?B")) }
        animate(f, 10000)
        // A percent of 1 means the dashboard has reached its full sweep.
        assertEquals(1f, f.requireView().findViewById<DashboardView>(R.id.dashboradview).percent)
        assertEnded(f)
        rewardAndDouble(f, 40)
    }

    @Test
    fun secondRewardForTheSameToolTheSameDayIsRefusedAndToasted() {
        val first = openTool<OneKeyCleanFragment>(R.id.tv_clean_onekey)
        animate(first, 6500)
        until("first reward") { first.baseFragmentDialog.dialog?.isShowing == true }
        // The second run of the same tool on the same day reopens main and the tool.
        val again = openTool<OneKeyCleanFragment>(R.id.tv_clean_onekey)
        animate(again, 6500)
        until("refusal toast") { latestToast() == "今日一键清理奖励已领取，明天再来" }
        // Refusal comes as a toast, and no reward dialog is created.
        assertNull(again.baseFragmentDialog.dialog)
    }
}
