/*
 * Bottom-tab screen. Each Tab pairs a label id with a config check and a fragment factory.
 * initView hides the labels of closed tabs and selects the first open tab. select hides the
 * current fragment, creates and adds the chosen one on first use, shows it, recolours every label
 * and records it as current. The changeTo methods and the back handling index into this fixed list
 * order.
 */
package com.caldavio.watermelonclean.activity

import android.view.View
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.caldavio.watermelonclean.InitManager
import com.caldavio.watermelonclean.R
import com.caldavio.watermelonclean.fragment.CenterFragment
import com.caldavio.watermelonclean.fragment.CleanFragment
import com.caldavio.watermelonclean.fragment.FirstPageFragment
import com.caldavio.watermelonclean.fragment.GiftFragment
import com.caldavio.watermelonclean.fragment.NewsFragment
import com.frank.wallet.base.BaseActivity
import com.frank.wallet.base.BaseFragment

/**
 * 主页：首页 / 深度清理 / 签到 / 资讯 / 我的，配置关闭的标签不显示
 */
class MainActivity : BaseActivity() {

    /**
     * closed is a function, so the config is read again on every check; fragment stays null until
     * the tab is first selected.
     */
    private class Tab(val tabId: Int, val closed: () -> Boolean, val create: () -> BaseFragment) {
        var fragment: BaseFragment? = null
    }

    private val tabs = listOf(
        Tab(R.id.tv_tab_first_page, { InitManager.isCloseFirstPage }) { FirstPageFragment() },
        Tab(R.id.tv_tab_clean, { InitManager.isCloseDeepClean }) { CleanFragment() },
        Tab(R.id.tv_tab_gift, { InitManager.isCloseGiveGift }) { GiftFragment() },
        Tab(R.id.tv_tab_news, { InitManager.isCloseNews }) { NewsFragment() },
        Tab(R.id.tv_tab_center, { InitManager.isCloseCenter }) { CenterFragment() }
    )
    private var current: Tab? = null
    private var onBackPressedListener: (() -> Boolean)? = null

    override fun getLayoutId(): Int = R.layout.activity_main

    override fun initView() {
        tabs.forEach { tab ->
            findViewById<TextView>(tab.tabId).apply {
                visibility = if (tab.closed()) View.GONE else View.VISIBLE
                setOnClickListener { select(tab) }
            }
        }
        tabs.firstOrNull { !it.closed() }?.let { select(it) }
    }

    private fun select(tab: Tab) {
        // Selecting the current tab again, or any closed tab, is ignored.
        if (tab === current || tab.closed()) return
        val transaction = supportFragmentManager.beginTransaction()
        // Fragments are hidden rather than replaced, so each one keeps its state between switches.
        current?.fragment?.let { transaction.hide(it) }
        val fragment = tab.fragment ?: tab.create().also {
            tab.fragment = it
            transaction.add(R.id.fl_container, it)
        }
        // Runs synchronously, so the fragment is attached by the time select returns, and it does
        // not throw after state has been saved.
        transaction.show(fragment).commitNowAllowingStateLoss()
        tabs.forEach {
            findViewById<TextView>(it.tabId).setTextColor(
                ContextCompat.getColor(this, if (it === tab) R.color.blue01 else R.color.grey11)
            )
        }
        current = tab
    }

    fun changeToFirstPage() = select(tabs[0])

    fun changeToCleanPage() = select(tabs[1])

    fun changeToGiftPage() = select(tabs[2])

    /** 资讯页的返回处理：返回 true 时按默认方式返回 */
    fun setOnBackPressedListener(listener: () -> Boolean) {
        onBackPressedListener = listener
    }

    override fun onBackPressed() {
        // Back is swallowed only while the news tab (index 3) is current and its listener returns
        // false; with no listener set, back works as usual.
        if (current === tabs[3] && onBackPressedListener?.invoke() == false) return
        super.onBackPressed()
    }
}
