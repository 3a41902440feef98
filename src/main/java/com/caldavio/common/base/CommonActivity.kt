/*
 * Hosts one fragment in fl_container. The fragment's class is named in the launching intent, and
 * the intent's fragment bundle becomes its arguments. A hosted fragment may take over the back key
 * through setOnBackPressedListener.
 */
package com.caldavio.common.base

import android.os.Bundle
import com.caldavio.common.R
import com.frank.wallet.base.BaseActivity
import com.frank.wallet.base.BaseFragment

/**
 * 承载单个 Fragment 的通用页面：Fragment 类由 BaseFragment.KEY_CLASS 指定，参数在 KEY_BUNDLE_FRAG 中
 */
class CommonActivity : BaseActivity() {
    private var onBackPressedListener: (() -> Unit)? = null

    override fun getLayoutId(): Int = R.layout.activity_common

    override fun initView() {
        // After recreation the restored fragment is already in the container, so a second one is
        // never added.
        if (supportFragmentManager.findFragmentById(R.id.fl_container) != null) return
        @Suppress("UNCHECKED_CAST")
        val clazz = intent.getSerializableExtra(BaseFragment.KEY_CLASS) as? Class<out BaseFragment> ?: return finish()
        val fragment = clazz.newInstance()
        fragment.arguments = intent.getBundleExtra(BaseFragment.KEY_BUNDLE_FRAG)
        supportFragmentManager.beginTransaction().replace(R.id.fl_container, fragment).commit()
    }

    fun setOnBackPressedListener(listener: () -> Unit) {
        onBackPressedListener = listener
    }

    override fun onBackPressed() {
        onBackPressedListener?.invoke() ?: super.onBackPressed()
    }
}
