/*
 * Pushes a title bar down by the status bar height, at most once per view.
 */
package com.caldavio.common.base.utils

import android.content.Context
import android.view.View
import android.view.ViewGroup
import com.gyf.immersionbar.ImmersionBar

object StatusBarUtil {
    /**
     * 沉浸式状态栏下，给标题栏加上状态栏高度的顶部内边距（只加一次）
     */
    fun setPaddingSmart(context: Context?, view: View?) {
        if (context == null || view == null) return
        // A true tag under the view's own id marks it as done, so repeat calls add nothing.
        if (view.getTag(view.id) == true) return
        val statusBarHeight = ImmersionBar.getStatusBarHeight(context)
        view.layoutParams?.let {
            // Only a fixed height grows; WRAP_CONTENT and MATCH_PARENT are negative values and are
            // left alone.
            if (it.height > 0) it.height += statusBarHeight
        }
        view.setPadding(view.paddingLeft, view.paddingTop + statusBarHeight, view.paddingRight, view.paddingBottom)
        view.setTag(view.id, true)
    }
}
