/*
 * Application that keeps a static instance, which other code reads through MyApp.app, and reads
 * battery, temperature and process information on demand.
 */
package com.caldavio.watermelonclean

import android.app.Application
import android.content.Intent
import android.content.IntentFilter
import android.os.BatteryManager
import com.blankj.utilcode.util.Utils
import com.caldavio.watermelonclean.filesys.AppInfoBean
import com.caldavio.watermelonclean.filesys.ProcessManager
import com.caldavio.watermelonclean.utils.WxUtil
import java.io.File

open class MyApp : Application() {

    /** 最多 30 个用户应用，供一键清理、加速动画逐个扫描 */
    val process30: MutableList<AppInfoBean> by lazy { ProcessManager.instance.getAllAppInfosLimit30(this) }

    /**
     * instance must be set before WxUtil.api is touched, because that object's initializer reads
     * MyApp.app; referencing api here forces WxUtil to initialise at start-up.
     */
    override fun onCreate() {
        super.onCreate()
        instance = this
        Utils.init(this)
        WxUtil.api
        InitManager.initSessionId()
        InitManager.initGlobleBean()
    }

    /**
     * cpuTemp takes the highest positive reading among the thermal_zone files and divides values
     * above 1000 by 1000, so 45000 reads as 45.0.
     */
    companion object {
        lateinit var instance: MyApp

        val app: MyApp
            get() = instance

        /**
         * A null receiver returns the last sticky battery broadcast without registering anything.
         * batterTemp divides its tenths of a degree by 10, so 312 gives 31.2.
         */
        private fun batteryIntent(): Intent? =
            instance.registerReceiver(null, IntentFilter(Intent.ACTION_BATTERY_CHANGED))

        /** 电池温度（°C），来自系统电池广播 */
        val batterTemp: Double
            get() = (batteryIntent()?.getIntExtra(BatteryManager.EXTRA_TEMPERATURE, 0) ?: 0) / 10.0

        /** CPU 温度（°C）：读取内核温度传感器，读不到时以电池温度代替 */
        val cpuTemp: Double
            get() = File("/sys/class/thermal/").listFiles { f -> f.name.startsWith("thermal_zone") }
                ?.mapNotNull { File(it, "temp").takeIf(File::canRead)?.readText()?.trim()?.toDoubleOrNull() }
                ?.filter { it > 0 }?.maxOrNull()?.let { if (it > 1000) it / 1000 else it }
                ?: batterTemp

        /** 剩余电量百分比；电量广播到来时由首页更新 */
        var powerLeft: String = ""
            get() = field.ifEmpty {
                // A level of 45 on a scale of 100 gives "45"; when there is no broadcast the
                // result is "0".
                batteryIntent()?.let {
                    (it.getIntExtra(BatteryManager.EXTRA_LEVEL, 0) * 100 / it.getIntExtra(BatteryManager.EXTRA_SCALE, 100)).toString()
                } ?: "0"
            }
    }
}
