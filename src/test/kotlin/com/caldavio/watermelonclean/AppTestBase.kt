package com.caldavio.watermelonclean

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import org.robolectric.RuntimeEnvironment
import com.blankj.utilcode.util.SPUtils
import org.junit.After
import org.junit.Before
import org.junit.BeforeClass
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.android.controller.ActivityController
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import stubs.api.ApiServer

/**
 * Runs the app under Robolectric against the API stand-in (stubs/host/stubs/api) on this machine.
 */
@RunWith(RobolectricTestRunner::class)
abstract class AppTestBase {
    val app: MyApp get() = RuntimeEnvironment.getApplication() as MyApp

    @Before
    fun loggedIn() {
        waitFor("start-up login") { InitManager.session_id.isNotEmpty() && InitManager.account != null }
    }

    /** Robolectric gives each test a new app, but SPUtils and InitManager keep static state: start the next one fresh. */
    @After
    fun resetState() {
        opened.reversed().forEach { runCatching { it.pause().stop().destroy() } }
        SPUtils.getInstance().clear(true)
        InitManager.apply {
            session_id = ""; account = null; globleBean = null; adPositonConfigBeanList = null
            isCloseFirstPage = false; isCloseDeepClean = false; isCloseGiveGift = false
            isCloseNews = false; isCloseCenter = false; isCloseWithdraw = false
        }
        ApiServer.reset()
    }

    /** Runs the main looper until [done] holds (network answers arrive on the main thread). */
    fun waitFor(what: String = "condition", timeoutMs: Long = 15000, done: () -> Boolean) {
        val end = System.currentTimeMillis() + timeoutMs
        while (true) {
            shadowOf(Looper.getMainLooper()).idle()
            if (done()) return
            if (System.currentTimeMillis() > end) throw AssertionError("timed out waiting for $what")
            Thread.sleep(20)
        }
    }

    fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /** Screens opened by [launch]; closed after each test, so their fragments leave EventBus and stop their timers. */
    val opened = mutableListOf<ActivityController<*>>()

    inline fun <reified T : Activity> launch(intent: Intent? = null): T =
        Robolectric.buildActivity(T::class.java, intent).also { opened += it }.setup().get()

    /** The activity that [from] started last, created and shown. */
    inline fun <reified T : Activity> nextActivity(from: Activity): T {
        val started = shadowOf(from).nextStartedActivity
        return Robolectric.buildActivity(T::class.java, started).setup().get()
    }

    /** Class names of the activities that [from] started, in order. */
    fun started(from: Activity): List<String> =
        generateSequence { shadowOf(from).nextStartedActivity }.map { it.component!!.className }.toList()

    fun latestToast(): String? = ShadowToast.getTextOfLatestToast()

    /** Texts of the visible TextViews below [root]. */
    fun texts(root: View): List<String> {
        val out = mutableListOf<String>()
        fun walk(v: View) {
            if (v.visibility != View.VISIBLE) return
            if (v is TextView && v.text.isNotBlank()) out += v.text.toString()
            if (v is ViewGroup) for (i in 0 until v.childCount) walk(v.getChildAt(i))
        }
        walk(root)
        return out
    }

    companion object {
        @JvmStatic
        @BeforeClass
        fun startServer() {
            ApiServer.start()
        }
    }
}
