/*
 * Robolectric tests that drive the clean tab of the main activity: its storage summary, its six
 * cleaner rows, the storage permission gate, and the app, picture and file cleaner pages. Helpers
 * set up state before any screen opens. file writes zero-filled files of a given size into
 * Download, grantStorage grants storage access, and installApp adds packages to the shadow package
 * manager. openCleaner then opens the tab, clicks a row and returns the fragment hosted by the
 * page that the click started. frame idles the main looper between steps so that posted layout and
 * click work runs. Assertions read view text, checkbox state, files on disk and the intents that
 * were started.
 */
package com.caldavio.watermelonclean

import android.Manifest.permission.READ_EXTERNAL_STORAGE
import android.Manifest.permission.WRITE_EXTERNAL_STORAGE
import android.app.Activity
import android.content.Intent
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.os.Environment
import android.os.Looper
import android.os.StatFs
import android.text.format.Formatter
import android.view.View
import android.widget.CheckBox
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.WhichButton
import com.afollestad.materialdialogs.actions.getActionButton
import com.blankj.utilcode.util.ConvertUtils
import com.blankj.utilcode.util.UtilsTransActivity
import com.caldavio.common.base.CommonActivity
import com.caldavio.watermelonclean.activity.MainActivity
import com.caldavio.watermelonclean.fragment.CleanFragment
import com.caldavio.watermelonclean.fragment.clean.file.FileCleanFragment
import com.caldavio.watermelonclean.fragment.clean.file.PicCleanFragment
import com.caldavio.watermelonclean.fragment.clean.file.ProcessCleanFragment
import com.frank.wallet.base.BaseFragment
import org.junit.Assert.*
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.io.File
import java.text.SimpleDateFormat
import java.time.Duration

/** Deep clean tab, app clean, picture clean, video / music / archive / document clean. */
class CleanTest : AppTestBase() {

    /**
     * The parent folders are created first so the write succeeds in an empty Download folder. The
     * bytes are all zero, so a file's name and its size are the only things that set it apart, and
     * the sizes fix the largest-first order that the picture and file tests expect.
     */
    private fun file(name: String, size: Int) =
        File(Environment.getExternalStorageDirectory(), "Download/$name").apply { parentFile!!.mkdirs(); writeBytes(ByteArray(size)) }

    private fun grantStorage() = shadowOf(app).grantPermissions(READ_EXTERNAL_STORAGE, WRITE_EXTERNAL_STORAGE)

    /**
     * Advances the paused main looper by 100 ms and runs every task due by then, including delayed
     * posts. Most steps here need this before their effects can be seen.
     */
    private fun frame() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))

    /**
     * Each call launches a new MainActivity. single() fails the test unless exactly one
     * CleanFragment is attached after the tab click.
     */
    private fun cleanTab(): Pair<MainActivity, RecyclerView> {
        val main = launch<MainActivity>()
        main.findViewById<View>(R.id.tv_tab_clean).performClick()
        frame()
        val clean = main.supportFragmentManager.fragments.single { it is CleanFragment }
        return main to clean.requireView().findViewById(R.id.rv_list)
    }

    /**
     * The first idle lets the list bind the row at pos. findViewHolderForAdapterPosition gives
     * null for an unbound row, and the !! then throws. The second idle runs whatever the click
     * posted.
     */
    private fun click(rv: RecyclerView, pos: Int) {
        frame()
        rv.findViewHolderForAdapterPosition(pos)!!.itemView.performClick()
        frame()
    }

    /**
     * Storage access is granted first. Without it, the click starts the permission activity rather
     * than the cleaner page, as the permission test shows. A pos that opens some other fragment
     * type fails at the cast to F.
     */
    private inline fun <reified F : Fragment> openCleaner(pos: Int): F {
        grantStorage()
        val (main, rv) = cleanTab()
        click(rv, pos)
        val page = nextActivity<CommonActivity>(main)
        frame()
        return page.supportFragmentManager.findFragmentById(com.caldavio.common.R.id.fl_container) as F
    }

    /**
     * Reads the checkbox of every row in adapter order. Every row must be bound, which holds for
     * the few items these tests create.
     */
    private fun checks(rv: RecyclerView) = (0 until rv.adapter!!.itemCount).map {
        rv.findViewHolderForAdapterPosition(it)!!.itemView.findViewById<CheckBox>(R.id.cb).isChecked
    }

    /** The storage figures from the device, the six cleaners, each opening its page. */
    @Test
    fun deepCleanTabShowsStorageAndOpensEachCleaner() {
        grantStorage()
        val (main, rv) = cleanTab()
        // The expected figures come from the same storage path the screen uses. The percent is
        // integer division of used space by total: with total 1000 and available 250, this gives
        // 750 * 100 / 1000 = 75, so the text is "75%".
        val fs = StatFs(Environment.getExternalStorageDirectory().path)
        assertEquals("${(fs.totalBytes - fs.availableBytes) * 100 / fs.totalBytes}%", main.findViewById<TextView>(R.id.tv_storage_percent).text)
        // contains rather than equals, because the description wraps the free size, formatted to
        // two decimals, in other text.
        assertTrue(main.findViewById<TextView>(R.id.tv_storage_desc).text.contains(ConvertUtils.byte2FitMemorySize(fs.availableBytes, 2)))
        val names = listOf(R.string.clean_application, R.string.clean_pic, R.string.clean_video, R.string.clean_music, R.string.clean_zip, R.string.clean_file)
        assertEquals(names.map { app.getString(it) }, texts(rv))
        // Clicks each row in turn and pairs the fragment class from the started intent with its
        // type_key. getInt yields 0 when the key is missing, so the expected 0 for the first two
        // rows also covers a bundle without the key.
        val opened = (0 until 6).map { i ->
            click(rv, i)
            shadowOf(main).nextStartedActivity.let { it.getSerializableExtra(BaseFragment.KEY_CLASS) to it.getBundleExtra(BaseFragment.KEY_BUNDLE_FRAG)!!.getInt("type_key") }
        }
        assertEquals(listOf(ProcessCleanFragment::class.java to 0, PicCleanFragment::class.java to 0) + (1..4).map { FileCleanFragment::class.java to it }, opened)
    }

    /** Without storage permission a cleaner asks for it instead of opening; a refusal shows the explanation dialog. */
    @Test
    fun withoutStoragePermissionNoCleanerOpensAndARefusalExplains() {
        // No grantStorage here, so the app starts without storage permission.
        val (main, rv) = cleanTab()
        click(rv, 1)
        // The only activity started is the utility permission activity. The null check on the next
        // line proves the picture cleaner did not open as well.
        val ask = shadowOf(main).nextStartedActivity
        assertEquals(UtilsTransActivity::class.java.name, ask.component!!.className)
        assertNull(shadowOf(main).nextStartedActivity)
        // Builds the permission activity from the captured intent so that its permission request
        // is made and recorded on the shadow.
        val perm = Robolectric.buildActivity(UtilsTransActivity::class.java, ask).setup().get()
        val asked = shadowOf(perm).lastRequestedPermission
        assertTrue(READ_EXTERNAL_STORAGE in asked.requestedPermissions)
        // Answers with a denial for every requested permission, using an array as long as the
        // request.
        perm.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, IntArray(asked.requestedPermissions.size) { PackageManager.PERMISSION_DENIED })
        idle()
        val dialog = ShadowDialog.getLatestDialog() as MaterialDialog
        assertTrue(dialog.isShowing && texts(dialog.view).contains(app.getString(R.string.sdpermissons)))
    }

    /**
     * The label goes in nonLocalizedLabel so no string resource is needed. FLAG_SYSTEM decides
     * whether the package is expected in the system list or the user list.
     */
    private fun installApp(pkg: String, label: String, system: Boolean) = shadowOf(app.packageManager).installPackage(PackageInfo().apply {
        packageName = pkg
        applicationInfo = ApplicationInfo().apply { packageName = pkg; nonLocalizedLabel = label; flags = if (system) ApplicationInfo.FLAG_SYSTEM else 0 }
    })

    /**
     * Runs the whole uninstall path and returns the fragment after the delete result is delivered.
     * The package is removed from the shadow manager before the result arrives, so any reload the
     * result triggers no longer finds Notes.
     */
    private fun uninstallFromAppClean(): ProcessCleanFragment {
        installApp("com.example.game", "Game", false)
        installApp("com.example.notes", "Notes", false)
        installApp("com.android.phone", "Phone", true)
        val frag = openCleaner<ProcessCleanFragment>(0)
        // Waits on both the loaded data and bound rows, because rows can only be clicked and read
        // once the list has children.
        waitFor("apps") { frag.userDatas.any { it.appName == "Notes" } && frag.adapter.recyclerView.childCount > 0 }
        frame()
        val users = texts(frag.adapter.recyclerView)
        assertTrue(users.containsAll(listOf("Game", "Notes")) && "Phone" !in users)
        // The index in userDatas is used as the adapter position, which assumes the adapter shows
        // userDatas in the same order.
        val pos = frag.userDatas.indexOfFirst { it.appName == "Notes" }
        click(frag.adapter.recyclerView, pos)
        val confirm = ShadowDialog.getLatestDialog() as MaterialDialog
        assertTrue(texts(confirm.view).any { it.endsWith("Notes") })
        confirm.getActionButton(WhichButton.POSITIVE).performClick()
        idle()
        val activity = frag.requireActivity()
        val delete = shadowOf(activity).nextStartedActivityForResult.intent
        assertEquals(Intent.ACTION_DELETE, delete.action)
        assertEquals("package:com.example.notes", delete.dataString)
        // EXTRA_RETURN_RESULT must be set, or the uninstaller would not report back for
        // receiveResult to deliver.
        assertTrue(delete.getBooleanExtra(Intent.EXTRA_RETURN_RESULT, false))
        shadowOf(app.packageManager).removePackage("com.example.notes")
        shadowOf(activity).receiveResult(delete, Activity.RESULT_OK, null)
        idle()
        return frag
    }

    /** User apps listed apart from system ones; confirm, delete intent, the result removes the app with a toast. */
    @Test
    fun appCleanListsUserAppsAndUninstallRemovesOne() {
        val frag = uninstallFromAppClean()
        assertEquals(app.getString(R.string.uninstall_success), latestToast())
        frame()
        val users = texts(frag.adapter.recyclerView)
        assertTrue("Game" in users && "Notes" !in users)
        assertTrue(frag.systemDatas.any { it.appName == "Phone" })
    }

    /** Coming back to app clean reloads the apps, but the shown lists change only on the main thread, with the adapters told. */
    @Test
    fun appListsReloadOnResumeOnlyOnTheMainThread() {
        installApp("com.example.game", "Game", false)
        val frag = openCleaner<ProcessCleanFragment>(0)
        waitFor("apps") { frag.userDatas.any { it.appName == "Game" } }
        installApp("com.example.notes", "Notes", false)
        // Pausing and resuming the fragment is what starts the reload that should pick up Notes.
        frag.onPause()
        frag.onResume()
        // For one second, polling every 20 ms, userDatas must never contain Notes. The looper is
        // not idled inside this loop, so a change posted to the main thread cannot run yet, and
        // any change seen here came from the loading thread.
        val end = System.currentTimeMillis() + 1000
        while (System.currentTimeMillis() < end) {
            assertFalse("list changed off the main thread", frag.userDatas.any { it.appName == "Notes" })
            Thread.sleep(20)
        }
        waitFor("reloaded apps") { frag.userDatas.any { it.appName == "Notes" } }
        frame()
        assertTrue("Notes" in texts(frag.adapter.recyclerView))
    }

    /** The media store's images (largest first), one selected and deleted with its file. */
    @Test
    fun pictureCleanListsImagesAndDeletesTheChosenOne() {
        // Three files are written but only two are images, so the mp4 must stay out of the list of
        // two. big.jpg is largest, so it sits at row 0.
        val big = file("big.jpg", 3000)
        val small = file("small.png", 1000)
        file("clip.mp4", 2000)
        val frag = openCleaner<PicCleanFragment>(1)
        waitFor("pictures") { frag.list.size == 2 }
        frame()
        val rv = frag.requireView().findViewById<RecyclerView>(R.id.rv_list)
        val delete = frag.requireView().findViewById<TextView>(R.id.tv_delete)
        // Delete is disabled while nothing is selected.
        assertFalse(delete.isEnabled)
        click(rv, 0)
        // Only the clicked first row is checked.
        assertEquals(listOf(true, false), checks(rv))
        assertTrue(delete.isEnabled)
        delete.performClick()
        frame()
        assertFalse(big.exists())
        assertTrue(small.exists())
        // One row is left, and delete goes back to disabled once the selection is gone.
        assertEquals(1, rv.adapter!!.itemCount)
        assertFalse(delete.isEnabled)
    }

    /** Select all / none, and selecting every item one by one, switch the button and the delete state. */
    @Test
    fun pictureSelectAllAndNone() {
        // Sizes of 300, 200 and 100 give the order a, b, c.
        val files = listOf(file("a.jpg", 300), file("b.jpg", 200), file("c.jpg", 100))
        val frag = openCleaner<PicCleanFragment>(1)
        waitFor("pictures") { frag.list.size == 3 }
        frame()
        val rv = frag.requireView().findViewById<RecyclerView>(R.id.rv_list)
        val select = frag.requireView().findViewById<TextView>(R.id.tv_select)
        val delete = frag.requireView().findViewById<TextView>(R.id.tv_delete)
        select.performClick(); frame()
        assertEquals(listOf(true, true, true), checks(rv))
        // After select all, the select button shows the cancel text and delete is enabled. A
        // second press clears everything and restores the select-all label.
        assertTrue(delete.isEnabled && select.text == app.getString(R.string.cancel))
        select.performClick(); frame()
        assertEquals(listOf(false, false, false), checks(rv))
        assertTrue(!delete.isEnabled && select.text == app.getString(R.string.quanxuan))
        (0..2).forEach { click(rv, it) }
        assertEquals(app.getString(R.string.cancel), select.text)
        click(rv, 1)
        assertEquals(app.getString(R.string.quanxuan), select.text)
        // Select all and delete, in one step, remove every file and empty the list.
        select.performClick(); delete.performClick(); frame()
        assertTrue(files.none { it.exists() })
        assertEquals(0, rv.adapter!!.itemCount)
    }

    /** Each of the four cleaners lists only its kind with name, size and date, and deletes the chosen file. */
    @Test
    fun videoMusicArchiveAndDocumentCleanListTheirFilesAndDeleteTheChosenOne() {
        // Seven files, one or two per kind, with falling sizes so each expected list is in
        // largest-first order: pack.zip (700) before old.rar (600). photo.jpg is an image that
        // none of these four cleaners may list.
        val all = listOf("movie.mp4" to 900, "song.mp3" to 800, "pack.zip" to 700, "old.rar" to 600, "book.pdf" to 500, "sheet.xlsx" to 400, "photo.jpg" to 300)
            .associate { (n, s) -> n to file(n, s) }
        // Rows 2 to 5 of the clean tab, each mapped to the names its cleaner should list, in
        // order.
        val expected = mapOf(2 to listOf("movie.mp4"), 3 to listOf("song.mp3"), 4 to listOf("pack.zip", "old.rar"), 5 to listOf("book.pdf", "sheet.xlsx"))
        for ((pos, names) in expected) {
            // Each pass opens a new MainActivity and cleaner, so files deleted in earlier passes
            // are already gone from disk.
            val frag = openCleaner<FileCleanFragment>(pos)
            waitFor("files of $names") { frag.list.isNotEmpty() }
            frame()
            val rv = frag.requireView().findViewById<RecyclerView>(R.id.rv_list)
            assertEquals(names, frag.list.map { it.displayName })
            val row = texts(rv.findViewHolderForAdapterPosition(0)!!.itemView)
            val first = all.getValue(names[0])
            // The row shows the modification time to the second, formatted in the default locale
            // and time zone, with the same pattern as here.
            val date = SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(first.lastModified() / 1000 * 1000)
            assertEquals(listOf(names[0], Formatter.formatFileSize(app, first.length()), date), row)
            click(rv, 0)
            frag.requireView().findViewById<View>(R.id.tv_delete).performClick()
            frame()
            assertFalse(first.exists())
            // After deleting row 0, the list keeps only the remaining names, in the same order.
            assertEquals(names.drop(1), frag.list.map { it.displayName })
            assertEquals(names.size - 1, rv.adapter!!.itemCount)
        }
        // After all four cleaners ran, the image file is still on disk.
        assertTrue(all.getValue("photo.jpg").exists())
    }
}
