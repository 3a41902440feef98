/*
 * Feeds a fixed list of prebuilt fragments to a ViewPager2, one page per list entry, in list
 * order.
 */
package com.caldavio.watermelonclean.adapter

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.viewpager2.adapter.FragmentStateAdapter
import com.frank.wallet.base.BaseFragment

class Page2Adapter(fragmentActivity: FragmentActivity,var fragments: List<BaseFragment>) : FragmentStateAdapter(fragmentActivity) {
    /**
     * Position indexes the list directly, so the valid pages run from 0 to size minus 1.
     */
    override fun createFragment(position: Int): Fragment {
        return fragments[position]
    }

    override fun getItemCount(): Int {
      return fragments.size
    }

}
