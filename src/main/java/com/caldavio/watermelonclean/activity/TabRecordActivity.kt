/*
 * Shows two history lists as swipeable ViewPager2 pages, with tab titles attached through
 * TabLayoutMediator. The "key_boolean" intent extra picks the set: either two
 * FragGainsHistoryFragment pages under the exchange-history title, or a GoldGainsHistoryFragment
 * page followed by a FragGainsHistoryFragment page under the gold-history title. initView fills
 * tabTitles and fragments in matching order before the adapter is attached, and each page receives
 * its own "key_boolean" argument.
 */
package com.caldavio.watermelonclean.activity

import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.viewpager2.widget.ViewPager2
import com.frank.wallet.base.BaseActivity
import com.frank.wallet.base.BaseFragment
import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator
import com.gyf.immersionbar.ImmersionBar
import com.caldavio.common.base.utils.StatusBarUtil
import com.caldavio.watermelonclean.R
import com.caldavio.watermelonclean.adapter.Page2Adapter
import com.caldavio.watermelonclean.fragment.FragGainsHistoryFragment
import com.caldavio.watermelonclean.fragment.GoldGainsHistoryFragment

class TabRecordActivity : BaseActivity() {
    /**
     * Defaults to true when the caller passes no extra, so the gift-coin set of tabs is the
     * fallback.
     */
    val isFromGiftGoldCoin: Boolean by lazy {
        intent.getBooleanExtra("key_boolean", true); }
    val tabTitles by lazy { mutableListOf<String>() }
    val fragments by lazy { mutableListOf<BaseFragment>() }
    /**
     * Built lazily on its first use in initView, which comes after fragments has been filled for
     * the chosen set.
     */
    val vpAdapter by lazy { Page2Adapter(this, fragments) }

    override fun getLayoutId(): Int {
        ImmersionBar.with(this)
            .statusBarDarkFont(true) //状态栏字体是深色，不写默认为亮色
            .init();
        return R.layout.activity_tab_record
    }

    override fun initView() {
        StatusBarUtil.setPaddingSmart(this, findViewById<ConstraintLayout>(R.id.cl_common_title_container))
        findViewById<ImageView>(R.id.iv_back).setOnClickListener { finish() }
        if (isFromGiftGoldCoin) {
            tabTitles.add(resources.getString(R.string.fragment_reward))
            tabTitles.add(resources.getString(R.string.exchange_history))
            fragments.add(
                BaseFragment.newInstance<FragGainsHistoryFragment>().apply {
                    // Both pages here share one class, so this argument, true for the first page
                    // and false for the second, is what separates them.
                    arguments?.putBoolean("key_boolean", true)
                }
            )
            fragments.add(
                BaseFragment.newInstance<FragGainsHistoryFragment>().apply {
                    arguments?.putBoolean("key_boolean", false)
                }
            )
            findViewById<TextView>(R.id.tv_title).text =
                resources.getString(R.string.exchange_history)
        } else {
            tabTitles.add(resources.getString(R.string.gains_record))
            tabTitles.add(resources.getString(R.string.exchange_record))
            fragments.add(
                BaseFragment.newInstance<GoldGainsHistoryFragment>().apply {
                    arguments?.putBoolean("key_boolean", true)
                }
            )
            fragments.add(
                BaseFragment.newInstance<FragGainsHistoryFragment>().apply {
                    arguments?.putBoolean("key_boolean", false)
                }
            )
            findViewById<TextView>(R.id.tv_title).text =
                resources.getString(R.string.gold_history)
        }
        val viewPager = findViewById<ViewPager2>(R.id.vp_container)
        viewPager.adapter = vpAdapter
        val tabLayout = findViewById<TabLayout>(R.id.tablayout)
        // Each tab title is looked up by page position, so tabTitles needs an entry for every
        // fragment in the same order; for example, position 1 shows the second title added above.
        TabLayoutMediator(tabLayout, viewPager) { tab, position ->
            tab.text = tabTitles[position]
        }.attach()
    }
}
