/*
 * Runs the app's standalone helpers against fixed inputs and asserts their exact outputs. The
 * helpers covered are arithmetic and string utilities, HTML file filters, the soft-keyboard window
 * adjuster, formatters and a delegate, QR encoding, ad config loading and process listing. Each
 * test builds its own input, through temp files, Robolectric shadows or the base class's app,
 * launch and waitFor helpers. The only shared state is the application and its server connection,
 * which the network and ad checks go through. No test depends on another having run first.
 */
package com.caldavio.watermelonclean

import android.app.ActivityManager
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.view.Gravity
import android.widget.EditText
import androidx.recyclerview.widget.RecyclerView
import app.html.filter.HtmlDirectoryFilter
import app.html.filter.HtmlFileFilter
import app.keyboard.SoftInputWindowAdjuster
import app.util.*
import com.caldavio.watermelonclean.activity.MainActivity
import com.caldavio.watermelonclean.filesys.ProcessManager
import com.caldavio.watermelonclean.filesys.SortMethod
import com.caldavio.watermelonclean.filesys.SortUtil
import com.caldavio.watermelonclean.net.NetManager
import com.caldavio.watermelonclean.net.RequestFactory
import com.caldavio.watermelonclean.util.StringUtil
import com.caldavio.watermelonclean.utils.QrCodeUtil
import com.caldavio.watermelonclean.utils.Weak
import org.junit.Assert.*
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import com.caldavio.watermelonclean.utils.addTextChangedListener
import com.caldavio.watermelonclean.utils.transToString
import okhttp3.RequestBody
import okhttp3.ResponseBody
import java.nio.file.Files
import java.text.SimpleDateFormat

/** The public helpers compute what their names say. */
class HelpersTest : AppTestBase() {

    @Test
    fun appUtilArithmeticAndStrings() {
        // Expected values are fixed points for each helper, for example mapInt over these four
        // arguments must give 91 and divideOffset must give 3.
        assertEquals(91, mapInt(10, 1, 10, 1))
        assertEquals(4.5f, mapFloat(2f, 1f, 3f, 1.5f))
        assertEquals(3, divideOffset(10, 2, 3, 3))
        assertEquals(7, scaleDivide(3, 4, 2, 2))
        assertEquals(5u, addToUInt(3u, 2))
        // The byte -1 read as unsigned is 255, so an identity lambda shows invokeUByteAt hands the
        // block the unsigned value at the index.
        assertEquals(255u.toUByte(), byteArrayOf(-1).invokeUByteAt(0) { it })
        assertEquals("a1b", concatIntBetween("a", 1, "b"))
        assertEquals("x7y", newBuilderWithInt("x", 7, "y").toString())
        val map = LinkedHashMap<String, ArrayList<Int>>()
        map.putNewList("k").add(1)
        assertEquals(listOf(1), map["k"])
        // A bare RecyclerView has neither adapter nor layout manager, so the label must report
        // null for both; only the prefix is compared because the context's text varies per run.
        val rv = RecyclerView(app)
        assertTrue(rv.appendExceptionLabel(StringBuilder("err")).startsWith("err $rv, adapter:null, layout:null, context:"))
        // The request body is the global config serialised as JSON, sent through NetManager's JSON
        // media type.
        val config = RequestBody.create(NetManager.JSON, RequestFactory.getGlobleConfig())
        // blockingFirst waits on the calling thread for the first emission, so the reply is
        // complete before the body is read; the cast assumes the call yields a raw ResponseBody.
        val answer = fetchFromApi(NetManager.instance, null, "apiService.fetch(config)", config).blockingFirst() as ResponseBody
        assertTrue(answer.string().contains("\"code\":0"))
    }

    @Test
    fun htmlFiltersPickHtmlFilesAndLocaleFolders() {
        // The temp tree lives under the app's cache directory, so the Robolectric sandbox holds
        // it.
        val dir = Files.createTempDirectory(app.cacheDir.toPath(), "site")
        val de = Files.createDirectory(dir.resolve("html-de"))
        val en = Files.createDirectory(dir.resolve("html-en"))
        val page = Files.createFile(dir.resolve("index.html"))
        val other = Files.createFile(dir.resolve("notes.txt"))
        assertTrue(HtmlDirectoryFilter.instance.accept(de))
        // Among the locale folders only html-de passes, and a plain file is refused even though it
        // ends in .html.
        assertFalse(HtmlDirectoryFilter.instance.accept(en) || HtmlDirectoryFilter.instance.accept(page))
        assertTrue(HtmlFileFilter(emptyList<String>()).accept(page))
        assertFalse(HtmlFileFilter(emptyList<String>()).accept(other))
        // A non-empty list shuts out a page not named in it, even a valid .html file.
        assertFalse(HtmlFileFilter(listOf("about.html")).accept(page))
    }

    @Test
    fun keyboardAdjusterMovesTheWindowWithTheKeyboard() {
        val window = launch<MainActivity>().window
        val adjuster = SoftInputWindowAdjuster(window)
        // A keyboard height of 300 must lift the window by exactly 300 and pin it to the bottom; a
        // height of 0 puts it back in the centre.
        adjuster.onSoftInputChanged(300)
        assertEquals(300, window.attributes.y)
        assertEquals(Gravity.BOTTOM, window.attributes.gravity)
        adjuster.onSoftInputChanged(0)
        assertEquals(Gravity.CENTER, window.attributes.gravity)
    }

    @Test
    fun extensionsFormattersAndDelegates() {
        // Formatting epoch 0 with the same pattern in the default zone keeps the check independent
        // of the machine's time zone.
        assertEquals(SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(0L), 0L.transToString())
        var typed = ""
        // setText fires the afterChanged callback synchronously, so typed is already filled on the
        // next line.
        EditText(app).apply { addTextChangedListener(afterChanged = { typed = it.toString() }) }.setText("abc")
        assertEquals("abc", typed)
        // 65 000 ms is 1 min 5 s, giving "01:05"; 3 723 000 ms is 1 h 2 min 3 s, and the hour
        // field appears once the duration reaches an hour.
        assertEquals("01:05", StringUtil.parseDuration(65_000))
        assertEquals("01:02:03", StringUtil.parseDuration(3_723_000))
        assertEquals("date_modified desc", SortUtil.instance.buildSortOrder(SortMethod.DATE))
        // Sorting by TYPE yields an empty order clause rather than a column.
        assertEquals("", SortUtil.instance.buildSortOrder(SortMethod.TYPE))
        // The delegate's block gives the first value; assigning must replace it for later reads.
        val holder = object { var value: String? by Weak { "kept" } }
        holder.value = "next"
        assertEquals("next", holder.value)
    }

    @Test
    fun qrCodeEncodesTheUrlAndNothingForEmpty() {
        val bitmap = QrCodeUtil.creatQRCode("http://127.0.0.1/download", 200, 200)!!
        assertEquals(200, bitmap.width)
        val pixels = IntArray(200 * 200).also { bitmap.getPixels(it, 0, 200, 0, 0, 200, 200) }
        // Exactly two distinct colours means the bitmap holds only dark modules and background,
        // with no grey edges.
        assertTrue(pixels.distinct().size == 2)
        // An empty text encodes to nothing and returns null instead of a blank bitmap.
        assertNull(QrCodeUtil.creatQRCode(""))
    }

    @Test
    fun fixedAdConfigComesFromTheServersAdPositions() {
        var loaded = false
        // The callback runs once the config has loaded; waitFor polls the flag instead of blocking
        // the main looper that delivers it.
        InitManager.initAdConfig { loaded = true }
        waitFor("ad config") { loaded }
        // The play redirect must point at ApiServer's base URL, showing the fixed config is built
        // from the server's ad positions.
        assertTrue(InitManager.getFixedAdConfig()!!.play.redirect.startsWith(stubs.api.ApiServer.BASE))
    }

    @Test
    fun processManagerSplitsUserAndSystemApps() {
        val pm = shadowOf(app.packageManager)
        // The package info and its application info carry the same name, and only FLAG_SYSTEM
        // decides which of the two counts as a system app.
        fun install(name: String, system: Boolean) = pm.installPackage(PackageInfo().apply {
            packageName = name
            applicationInfo = ApplicationInfo().apply { packageName = name; flags = if (system) ApplicationInfo.FLAG_SYSTEM else 0 }
        })
        install("com.example.user", false)
        install("com.example.system", true)
        val all = ProcessManager.instance.getAllAppInfos(app).associateBy { it.appPackageName }
        assertFalse(all.getValue("com.example.user").isSystem)
        assertTrue(all.getValue("com.example.system").isSystem)
        // The limited list keeps user apps and drops system ones.
        val limited = ProcessManager.instance.getAllAppInfosLimit30(app).map { it.appPackageName }
        assertTrue("com.example.user" in limited && "com.example.system" !in limited)
    }

    @Test
    fun cleanAllProcessKillsEveryRunningProcess() {
        val am = app.getSystemService(ActivityManager::class.java)
        // Two extra processes, with pids 100 and 101, are appended to the list the shadow already
        // reports.
        shadowOf(am).setProcesses(am.runningAppProcesses + listOf("com.example.one", "com.example.two").mapIndexed { i, name ->
            ActivityManager.RunningAppProcessInfo(name, 100 + i, arrayOf(name))
        })
        // Three entries means the existing list held only the app's own process.
        assertEquals(3, ProcessManager.instance.getRunningProcessInfos(app).size)
        ProcessManager.instance.cleanAllProcess(app)
        // After cleaning, only the app's own process may remain.
        assertEquals(listOf(app.packageName), am.runningAppProcesses.map { it.processName })
    }
}
