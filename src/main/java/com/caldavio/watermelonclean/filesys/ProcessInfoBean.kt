package com.caldavio.watermelonclean.filesys

import android.graphics.drawable.Drawable

/**
 * 进程信息
 */
data class ProcessInfoBean(
    var appIcon: Drawable?,
    var appName: String?,
    var isSystem: Boolean,
    var appPackageName: String,
    var lastUpdateTime: Long,
    var isChecked: Boolean = false
)
