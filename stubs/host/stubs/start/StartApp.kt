/*
 * The start (README): the host's part only. Runs the API stand-in on this machine and launches the
 * app from its launcher activity under Robolectric, as a user would on a first start (consent dialog,
 * agree, main screen), prints what each screen shows and writes app/target/main-screen.png.
 * Not a test (surefire runs it only when asked: -Dtest=StartApp).
 */
package stubs.start

import android.content.Intent
import android.content.IntentFilter
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.caldavio.watermelonclean.InitManager
import com.caldavio.watermelonclean.R
import com.caldavio.watermelonclean.activity.MainActivity
import com.caldavio.watermelonclean.activity.SplashActivity
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import stubs.api.ApiServer
import java.io.File

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartApp {

    private fun runFor(ms: Long, until: () -> Boolean = { false }) {
        val end = System.currentTimeMillis() + ms
        while (System.currentTimeMillis() < end && !until()) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
    }

    private fun show(screen: String, root: View) {
        val texts = mutableListOf<String>()
        fun walk(v: View) {
            if (v.visibility != View.VISIBLE) return
            if (v is TextView && v.text.isNotBlank()) texts += v.text.toString().replace('\n', ' ')
            if (v is ViewGroup) for (i in 0 until v.childCount) walk(v.getChildAt(i))
        }
        walk(root)
        println("== $screen\n   " + texts.joinToString(" | "))
    }

    @Test
    fun start() {
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        runFor(10000) { splash.dialog.dialog?.isShowing == true }
        show("Launcher: SplashActivity, first start: consent dialog", splash.dialog.customView)
        splash.dialog.customView.findViewById<View>(R.id.tv_agree).performClick()
        runFor(200)
        val intent = generateSequence { shadowOf(splash).nextStartedActivity }
            .first { it.component?.className == MainActivity::class.java.name }
        val main = Robolectric.buildActivity(MainActivity::class.java, intent).setup().get()
        runFor(3000) { InitManager.account != null && InitManager.globleBean != null }
        // the phone's next battery update, as a real device sends them
        main.sendStickyBroadcast(main.registerReceiver(null, IntentFilter(Intent.ACTION_BATTERY_CHANGED)))
        runFor(1500)
        val root = main.window.decorView
        show("MainActivity: home tab (user ${InitManager.account?.userName})", root)
        writePng(root, File("target/main-screen.png"))
        val tabs = listOf(R.id.tv_tab_clean to "deep clean", R.id.tv_tab_gift to "check-in",
            R.id.tv_tab_news to "news", R.id.tv_tab_center to "me")
        for ((id, name) in tabs) {
            val tab = main.findViewById<View>(id)
            if (tab.visibility != View.VISIBLE) continue
            tab.performClick()
            runFor(1500)
            show("MainActivity: $name tab", root)
        }
    }

    private fun writePng(root: View, file: File) {
        try {
            val bitmap = Bitmap.createBitmap(root.width.coerceAtLeast(1), root.height.coerceAtLeast(1), Bitmap.Config.ARGB_8888)
            root.draw(Canvas(bitmap))
            file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
            println("== main screen picture: ${file.absolutePath} (${root.width}x${root.height})")
        } catch (e: Throwable) {
            println("== no picture: Robolectric's native graphics are not available here ($e)")
        }
    }

    companion object {
        @JvmStatic
        @BeforeClass
        fun server() {
            println("== API stand-in at " + ApiServer.start())
        }
    }
}
