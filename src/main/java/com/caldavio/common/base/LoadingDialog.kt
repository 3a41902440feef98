/*
 * Loading indicator that inflates dialog_loading and is shown with its class name as the tag.
 */
package com.caldavio.common.base

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import com.caldavio.common.R

/**
 * 加载中弹窗
 */
class LoadingDialog : DialogFragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(R.layout.dialog_loading, container, false)

    fun show(manager: FragmentManager) {
        // Does nothing if it is already added or if the manager's state is saved, because a show
        // at that point would throw.
        if (isAdded || manager.isStateSaved) return
        show(manager, javaClass.simpleName)
    }
}
