/*
 * Reads installed-package and running-process data from PackageManager and ActivityManager, turns
 * each entry into an AppInfoBean or ProcessInfoBean for display, and asks the system to kill
 * background processes. A single shared instance comes from the companion object and keeps no
 * state between calls, so each method queries the system afresh. When a package lookup fails,
 * getAllAppInfos and getRunningProcessInfos fall back to the name with a default drawable, while
 * getAllAppInfosLimit30 leaves that package out. cleanAllProcess builds the full running list
 * first and then passes each entry's package name to cleanProcess.
 */
package com.caldavio.watermelonclean.filesys

import android.app.ActivityManager
import android.content.Context
import android.content.pm.ApplicationInfo
import android.content.pm.PackageManager
import android.graphics.drawable.Drawable
import android.text.format.Formatter

import com.caldavio.watermelonclean.MyApp
import com.caldavio.watermelonclean.R

import java.io.File

class ProcessManager private constructor() {
    companion object {
        val instance = ProcessManager()
    }


    // 全部应用信息
    fun getAllAppInfos(context: Context): MutableList<AppInfoBean> {
        val pm = context.packageManager
        // 安装的所有的应用程序信息
        val installedPackages = pm.getInstalledPackages(0)
        val appInfoBeanList = mutableListOf<AppInfoBean>()
        // Each package is looked up again with getPackageInfo to read lastUpdateTime and
        // applicationInfo; if that lookup throws NameNotFoundException, the catch branch supplies
        // fallback values.
        installedPackages.forEach {
            val packageName = it.packageName
            val bean: AppInfoBean
            var drawable: Drawable
            var appName: String
            var isSystemApp: Boolean
            // These defaults stay in place when the lookup fails or sourceDir is null, giving a
            // time of 0, an empty size text and a size of 0.
            var lastUpdateTime: Long = 0
            var appSize: String = ""
            var fileSize: Long = 0
            try {
                val packageInfo = pm.getPackageInfo(packageName, 0)
                lastUpdateTime = packageInfo.lastUpdateTime
                val applicationInfo = packageInfo.applicationInfo
                //应用程序图标
                drawable = applicationInfo.loadIcon(pm)
                //应用程序名称
                appName = applicationInfo.loadLabel(pm).toString()
                //文件路径
                val sourceDir = applicationInfo.sourceDir
                // APP大小  APK路径
                if (null != sourceDir) {
                    //获取APK文件
                    val file = File(sourceDir)
                    //大小
                    fileSize = file.length()
                    appSize = Formatter.formatFileSize(MyApp.app, file.length())
                }
                //表示系统的app
                val flags = applicationInfo.flags
                // The mask keeps only the FLAG_SYSTEM bit, so any flags value with that bit set
                // gives true whatever its other bits are, and a value without it gives false.
                isSystemApp = (flags and ApplicationInfo.FLAG_SYSTEM == ApplicationInfo.FLAG_SYSTEM)
            } catch (e: PackageManager.NameNotFoundException) {
                // On failure the entry is still added: the label is the package name, it counts as
                // a system app, and its time and sizes stay at their defaults.
                drawable = context.resources.getDrawable(R.drawable.ic_launcher_background)
                appName = packageName
                isSystemApp = true
            }
            bean = AppInfoBean(drawable, appName, packageName, isSystemApp, lastUpdateTime, appSize, fileSize)
            appInfoBeanList.add(bean)
        }

        return appInfoBeanList;
    }


    /**
     * 每次最多显示20个非系统应用
     */
    fun getAllAppInfosLimit30(context: Context): MutableList<AppInfoBean> {
        val pm = context.packageManager
        // 安装的所有的应用程序信息
        val installedPackages = pm.getInstalledPackages(0)
        val appInfoBeanList = mutableListOf<AppInfoBean>()
        // Packages are visited in the order getInstalledPackages returns them, so which 20 apps
        // appear depends on that order.
        for (installedPackage in installedPackages) {
            val packageName = installedPackage.packageName
            val bean: AppInfoBean
            val drawable: Drawable
            val appName: String
            val isSystemApp: Boolean
            var lastUpdateTime: Long = 0
            try {
                val packageInfo = pm.getPackageInfo(packageName, 0)
                lastUpdateTime = packageInfo.lastUpdateTime
                val applicationInfo = packageInfo.applicationInfo
                //应用程序图标
                drawable = applicationInfo.loadIcon(pm)
                //应用程序名称
                appName = applicationInfo.loadLabel(pm).toString()
                //表示系统的app
                val flags = applicationInfo.flags
                isSystemApp = (flags and ApplicationInfo.FLAG_SYSTEM == ApplicationInfo.FLAG_SYSTEM)
            } catch (e: PackageManager.NameNotFoundException) {
                context.resources.getDrawable(R.drawable.ic_launcher_background)
                // A package whose lookup fails is left out of the result.
                continue
            }
            // System apps are skipped before adding, so only non-system apps count toward the cap.
            if (isSystemApp) {
                continue
            }
            bean = AppInfoBean(drawable, appName, packageName, isSystemApp, lastUpdateTime)
            appInfoBeanList.add(bean)
            // The check runs after each add, so the list never exceeds 20; on the 20th add the
            // size reaches 20 and the loop ends.
            if (appInfoBeanList.size >= 20) {
                break
            }
        }
        return appInfoBeanList;
    }

    /**
     * 正在运行的进程列表
     */
    @Suppress("DEPRECATION")
    fun getRunningProcessInfos(context: Context): MutableList<ProcessInfoBean> {
        val am = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        val pm = context.packageManager
        val appProcessInfos = am.runningAppProcesses
        val processInfoList = mutableListOf<ProcessInfoBean>()
        appProcessInfos.forEach {
            var appName: String
            var packageName: String
            var appIcon: Drawable
            var memSize: Long = 0
            var isSystemApp = false
            var lastUpdateTime: Long = 0
            try {
                // The process name is used as the package name, so a process whose name matches no
                // installed package goes to the catch branch.
                val packageInfo = pm.getPackageInfo(it.processName, 0)
                lastUpdateTime = packageInfo.lastUpdateTime
                val applicationInfo = packageInfo.applicationInfo
                //应用程序图标
                appIcon = applicationInfo.loadIcon(pm)
                //应用程序名称
                appName = applicationInfo.loadLabel(pm).toString()
                packageName = it.processName

                //表示系统的app
                val flags = applicationInfo.flags
                isSystemApp = (flags and ApplicationInfo.FLAG_SYSTEM == ApplicationInfo.FLAG_SYSTEM)
            } catch (e: PackageManager.NameNotFoundException) {
                appIcon = context.resources.getDrawable(R.drawable.ic_launcher_background)
                appName = it.processName
                packageName = it.processName
                // Unknown processes are labelled by their process name and treated as system apps.
                isSystemApp = true
            }
            // 获取进程占用的内存信息, 传入一个进程pid,
            val memoryInfo = am.getProcessMemoryInfo(intArrayOf(it.pid))[0]
            memSize = memoryInfo.totalPss.toLong()
            // 进程占用内存的大小

            processInfoList.add(
                ProcessInfoBean(
                    appIcon,
                    appName,
                    isSystemApp,
                    packageName,
                    lastUpdateTime
                )
            )
        }
        return processInfoList;
    }


    /**
     * 获取正在运行的进程数量
     */
    fun getRunningProcessNum(context: Context): Int {
        val am = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        // Counts every entry ActivityManager reports, with no package lookup or filtering.
        return am.runningAppProcesses.size
    }

    /**
     * 清理指定进程
     */
    fun cleanProcess(context: Context, packageName: String?) {
        // killBackgroundProcesses needs the KILL_BACKGROUND_PROCESSES permission; any exception is
        // swallowed, so a failed kill leaves no trace for the caller.
        try {
            val am = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
            am.killBackgroundProcesses(packageName)
        } catch (e: Exception) {
        }

    }

    /**
     * 清理所有进程
     */
    fun cleanAllProcess(context: Context) {
        // Icons, labels and memory are gathered for every process, but only appPackageName is used
        // here; for failed lookups this is the process name.
        getRunningProcessInfos(context).forEach {
            cleanProcess(context, it.appPackageName)
        }
    }
}
