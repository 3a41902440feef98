/*
 * Shows a web page chosen by the fragment's arguments in an AgentWeb view with a title bar.
 * initData reads the title and URL, ties the back icon and the host's back press to web history,
 * then loads the page. Lifecycle calls are passed on to AgentWeb.
 */
package com.caldavio.watermelonclean.fragment

import android.widget.LinearLayout

import com.frank.wallet.base.BaseFragment
import com.just.agentweb.AgentWeb
import com.caldavio.common.base.CommonActivity
import com.caldavio.watermelonclean.R

class WebPolicyFragment : BaseFragment() {

    private var mAgentWeb: AgentWeb? = null


    override fun initData() {
        super.initData()

        // Missing arguments become empty strings.
        var title = arguments?.getString("key_string_web_title") ?: ""
        var url = arguments?.getString("key_string_web_url") ?: ""
        initCommonTitle(title)
        ivBack?.let {
            it.setOnClickListener {
                // The activity closes only when back() reports no earlier page. While mAgentWeb is
                // still null the comparison is false, so nothing happens.
                if (mAgentWeb?.back() == false) {
                    activity?.finish()
                }
            }
        }

       val hostActivity = activity
        if (hostActivity is CommonActivity) {
            hostActivity.setOnBackPressedListener {
                if (mAgentWeb?.back() == false) {
                    activity?.finish()
                }
            }
        }


        mAgentWeb = AgentWeb.with(this)
            .setAgentWebParent(
                requireView().findViewById<LinearLayout>(R.id.ll_container_web),
                LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.MATCH_PARENT
                )
            )
            .useDefaultIndicator()
            .createAgentWeb()
            .ready()
            .go(url)

    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_web_policy
    }

    override fun onDestroyView() {
        // AgentWeb is destroyed before the view goes away.
        mAgentWeb?.webLifeCycle?.onDestroy()
        super.onDestroyView()
    }

    override fun onPause() {
        mAgentWeb?.webLifeCycle?.onPause()
        super.onPause()
    }

    override fun onResume() {
        mAgentWeb?.webLifeCycle?.onResume()
        super.onResume()
    }

    fun getAgentWeb(): AgentWeb? {
        return mAgentWeb

    }
}
