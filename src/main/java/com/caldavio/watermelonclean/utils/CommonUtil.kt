/*
 * App-wide helpers that use MyApp.app as their context: device id, toasts, clipboard, view
 * snapshots, memory figures and battery standby estimates.
 */
package com.caldavio.watermelonclean.utils

import android.annotation.SuppressLint
import android.app.ActivityManager
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.provider.Settings
import android.text.TextUtils
import android.view.View
import android.widget.Toast
import com.caldavio.watermelonclean.MyApp

object CommonUtil {
    /** 满电时的待机分钟数（3 天），按剩余电量折算待机时间 */
    private const val FULL_STANDBY_MINUTES = 3 * 24 * 60

    @SuppressLint("HardwareIds")
    @JvmStatic
    fun getAndroidId(): String =
        Settings.Secure.getString(MyApp.app.contentResolver, Settings.Secure.ANDROID_ID) ?: ""

    @JvmStatic
    fun showToast(msg: String?) {
        // A null or empty message shows nothing.
        if (TextUtils.isEmpty(msg)) return
        Toast.makeText(MyApp.app, msg, Toast.LENGTH_SHORT).show()
    }

    /** 复制到剪贴板 */
    fun copy(text: String) {
        val cm = MyApp.app.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        cm.setPrimaryClip(ClipData.newPlainText(null, text))
    }

    /** 把一个已布局的 View 画成图片 */
    fun createBitmapFromView(view: View): Bitmap {
        // Falls back to the measured size when the view has not been laid out, and to at least 1,
        // because Bitmap.createBitmap rejects a zero width or height.
        val width = if (view.width > 0) view.width else view.measuredWidth.coerceAtLeast(1)
        val height = if (view.height > 0) view.height else view.measuredHeight.coerceAtLeast(1)
        val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
        view.draw(Canvas(bitmap))
        return bitmap
    }

    private fun memoryInfo(context: Context?): ActivityManager.MemoryInfo {
        // A null context falls back to the application.
        val am = (context ?: MyApp.app).getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        return ActivityManager.MemoryInfo().also { am.getMemoryInfo(it) }
    }

    /** 总内存（字节） */
    fun getTotalMemory(context: Context?): Long = memoryInfo(context).totalMem

    /** 可用内存（字节） */
    fun getAvailMemory(context: Context?): Long = memoryInfo(context).availMem

    /** 按剩余电量百分比估算的待机时间，如 "36小时0分钟" */
    fun getDaijiTime(percent: Int): String {
        // Input outside 0..100 is clamped first. 50 percent gives 4320 * 50 / 100 = 2160 minutes,
        // shown as 36小时0分钟.
        val minutes = FULL_STANDBY_MINUTES * percent.coerceIn(0, 100) / 100
        return "${minutes / 60}小时${minutes % 60}分钟"
    }

    /** 可清理的垃圾（MB）：已占用、可以释放的内存 */
    fun getGarbageLeft(): Int {
        val info = memoryInfo(null)
        // Used memory in MiB: 4096 MiB total with 1024 MiB available gives 3072.
        return ((info.totalMem - info.availMem) / (1024 * 1024)).toInt()
    }
}
