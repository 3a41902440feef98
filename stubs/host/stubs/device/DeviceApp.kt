/*
 * Stand-in for the phone the app starts on, under Robolectric (set as the application in
 * src/test/resources/robolectric.properties, for the tests and the start): before the app's own
 * MyApp.onCreate runs, the device state a real phone already has is put in place: an ANDROID_ID
 * (one per app start, so every run registers its own user), the sticky battery broadcast (80 %,
 * 36.5 °C), the memory and storage figures (taken from this machine's /proc/meminfo and disk) and the media store
 * provider (stubs.mediastore). Everything else is the app's own start.
 */
package stubs.device

import android.app.ActivityManager
import android.content.Intent
import android.os.BatteryManager
import android.os.Environment
import android.provider.Settings
import com.caldavio.watermelonclean.MyApp
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowEnvironment
import org.robolectric.shadows.ShadowStatFs
import stubs.mediastore.MediaStoreProvider
import java.io.File

class DeviceApp : MyApp() {
    override fun onCreate() {
        Settings.Secure.putString(contentResolver, Settings.Secure.ANDROID_ID, "%016x".format(++starts + System.nanoTime()))
        sendStickyBroadcast(
            Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, 80)
                .putExtra(BatteryManager.EXTRA_SCALE, 100).putExtra(BatteryManager.EXTRA_TEMPERATURE, 365)
        )
        val mem = File("/proc/meminfo").readLines().associate { l -> l.substringBefore(':') to (l.substringAfter(':').trim().substringBefore(' ').toLongOrNull() ?: 0L) * 1024 }
        shadowOf(getSystemService(ActivityManager::class.java)).setMemoryInfo(ActivityManager.MemoryInfo().apply {
            totalMem = mem["MemTotal"] ?: 0; availMem = mem["MemAvailable"] ?: 0
        })
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED)
        for (dir in listOf(Environment.getExternalStorageDirectory(), Environment.getDataDirectory())) {
            dir.mkdirs()
            ShadowStatFs.registerStats(dir, (dir.totalSpace / ShadowStatFs.BLOCK_SIZE).toInt(), (dir.freeSpace / ShadowStatFs.BLOCK_SIZE).toInt(), (dir.usableSpace / ShadowStatFs.BLOCK_SIZE).toInt())
        }
        MediaStoreProvider.register()
        super.onCreate()
    }

    companion object {
        private var starts = 0L
    }
}
