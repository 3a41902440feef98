/*
 * Builds the settings screen and routes taps on its entries to other pages. initData sets the
 * title and registers the fragment as the click listener of each of the six setting items. onClick
 * maps the tapped item's id to an AppNavigator.navigation call. Entries for app pages pass their
 * PageType redirect URL and type, while the two policy entries open a fixed protocol URL as an
 * Href page with a title. The ad container is emptied when the view is destroyed.
 */
package com.caldavio.watermelonclean.fragment

import android.os.Bundle
import android.view.View
import android.widget.FrameLayout

import com.frank.wallet.base.BaseFragment
import com.caldavio.watermelonclean.AppNavigator
import com.caldavio.watermelonclean.R
import com.caldavio.watermelonclean.bean.PageType
import com.caldavio.watermelonclean.utils.BaseProtocolUrlConstants
import com.caldavio.watermelonclean.view.SettingItemView

/**
 *@Description 设置页面
 */
class SettingFragment : BaseFragment(), View.OnClickListener {
    override fun initData() {
        super.initData()
        initCommonTitle(getString(R.string.settings), false)
        // All six items share this fragment as their listener, so onClick must handle each of
        // their ids.
        requireView().findViewById<SettingItemView>(R.id.siv_bindmobile).setOnClickListener(this)
        requireView().findViewById<SettingItemView>(R.id.siv_customer_service_info).setOnClickListener(this)
        requireView().findViewById<SettingItemView>(R.id.siv_user_policy).setOnClickListener(this)
        requireView().findViewById<SettingItemView>(R.id.siv_user_feedback).setOnClickListener(this)
        requireView().findViewById<SettingItemView>(R.id.siv_private_policy).setOnClickListener(this)
        requireView().findViewById<SettingItemView>(R.id.siv_change_wx).setOnClickListener(this)
        initAd()

    }

    private fun initAd() {

    }


    override fun getLayoutId(): Int {
        return R.layout.fragment_setting
    }

    override fun onClick(v: View?) {
        // A null view ends the click here; ids not listed below fall through the when and do
        // nothing.
        val viewId = v?.id ?: return
        when (viewId) {
            R.id.siv_bindmobile -> {
                AppNavigator.instance
                    .navigation(
                        activity,
                        PageType.BindMoblilephone.redirectUrl,
                        PageType.BindMoblilephone.type
                    )
            }
            R.id.siv_customer_service_info -> {
                AppNavigator.instance
                    .navigation(
                        activity,
                        PageType.CustomerService.redirectUrl,
                        PageType.CustomerService.type
                    )
            }
            // The policy pages use PageType.Href as the page type and pass an empty Bundle plus
            // the localized title as extra arguments.
            R.id.siv_user_policy -> {
                AppNavigator.instance
                    .navigation(
                        activity,
                        BaseProtocolUrlConstants.USE_POLICY,
                        PageType.Href.type,
                        Bundle(),
                        getString(R.string.user_policy)
                    )

            }
            R.id.siv_user_feedback -> {
                AppNavigator.instance.navigation(
                    activity,
                    PageType.UserFeedBack.redirectUrl,
                    PageType.UserFeedBack.type
                )
            }
            R.id.siv_private_policy -> {
                AppNavigator.instance
                    .navigation(
                        activity,
                        BaseProtocolUrlConstants.PRIVATE_POLICY,
                        PageType.Href.type,
                        Bundle(),
                        getString(R.string.privacy_policy)
                    )
            }

            R.id.siv_change_wx -> {
                AppNavigator.instance
                    .navigation(
                        activity,
                        PageType.ChangeWX.redirectUrl,
                        PageType.ChangeWX.type
                    )
            }
        }
    }


    override fun onDestroyView() {
        super.onDestroyView()
        // The ?. call skips removal if the layout holds no ad container.
        requireView().findViewById<FrameLayout>(R.id.fl_container_ad_setting)?.removeAllViews()
    }

}
