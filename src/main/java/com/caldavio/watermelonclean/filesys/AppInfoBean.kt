/*
 * Holds one installed app's icon, name, package, system flag and update time, with size fields
 * that default to empty and zero.
 */
package com.caldavio.watermelonclean.filesys

import android.graphics.drawable.Drawable

data class AppInfoBean(var appIcon: Drawable,
                       var appName: String,
                       var appPackageName: String,
                       var isSystem: Boolean,
                       var lastUpdateTime: Long,
                       var fileSize: String = "",
                       var size: Long = 0L)
