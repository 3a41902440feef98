/*
 * Shows a dialog whose content is any layout resource. showDialog stores the layout, size and
 * cancel options in fields and calls show, and the lifecycle then uses them in order. onCreateView
 * inflates the layout into customView, and onViewCreated applies the outside-touch rule and hands
 * the view to onShow for binding. onStart makes the window background transparent and sets the
 * window size. showDialogWithImmersionBar only adds an ImmersionBar setup on start.
 */
package com.caldavio.common.base

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import com.gyf.immersionbar.ImmersionBar

/**
 * 通用弹窗：显示 layoutId 布局，布局创建后回调 onShow 绑定数据
 */
open class BaseDialogFragment : DialogFragment() {
    /**
     * Set only in onCreateView; because it is lateinit, reading it before the layout is inflated
     * throws.
     */
    lateinit var customView: View
    private var layoutId = 0
    private var canceledOnTouchOutside = true
    private var fullWindow = false
    private var width = WindowManager.LayoutParams.WRAP_CONTENT
    private var height = WindowManager.LayoutParams.WRAP_CONTENT
    private var immersionBar = false
    private var onShow: (View) -> Unit = {}

    fun showDialog(
        manager: FragmentManager?,
        layoutId: Int,
        canceledOnTouchOutside: Boolean = true,
        fullWindow: Boolean = false,
        width: Int = WindowManager.LayoutParams.WRAP_CONTENT,
        height: Int = WindowManager.LayoutParams.WRAP_CONTENT,
        onShow: (View) -> Unit = {}
    ) {
        // Returns without showing when there is no manager, when this instance is already added,
        // or when the manager has saved its state, since a show committed then would throw.
        if (manager == null || isAdded || manager.isStateSaved) return
        this.layoutId = layoutId
        this.canceledOnTouchOutside = canceledOnTouchOutside
        this.fullWindow = fullWindow
        this.width = width
        this.height = height
        this.onShow = onShow
        show(manager, javaClass.simpleName + layoutId)
    }

    fun showDialogWithImmersionBar(
        manager: FragmentManager?,
        layoutId: Int,
        canceledOnTouchOutside: Boolean = true,
        fullWindow: Boolean = false,
        width: Int = WindowManager.LayoutParams.WRAP_CONTENT,
        height: Int = WindowManager.LayoutParams.WRAP_CONTENT,
        onShow: (View) -> Unit = {}
    ) {
        immersionBar = true
        showDialog(manager, layoutId, canceledOnTouchOutside, fullWindow, width, height, onShow)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        customView = inflater.inflate(layoutId, container, false)
        return customView
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        dialog?.setCanceledOnTouchOutside(canceledOnTouchOutside)
        onShow(view)
    }

    override fun onStart() {
        super.onStart()
        dialog?.window?.let { window ->
            window.setBackgroundDrawableResource(android.R.color.transparent)
            // fullWindow overrides width and height with MATCH_PARENT in both directions.
            if (fullWindow) {
                window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT)
            } else {
                window.setLayout(width, height)
            }
        }
        if (immersionBar) ImmersionBar.with(this).init()
    }
}
