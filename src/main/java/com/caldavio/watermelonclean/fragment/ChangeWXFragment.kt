/*
 * Shows a two-step screen for switching the WeChat account, using two view groups of which only
 * one is visible at a time. The isShowConfirmPage flag swaps the groups, so the back arrow, "next"
 * and the confirm page all work through that one property. Confirming starts a WeChat login
 * through WxUtil and closes the host activity, while "give up" just closes it. A policy link opens
 * a dialog that can be closed from its own close icon.
 */
package com.caldavio.watermelonclean.fragment

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.Group
import com.frank.wallet.base.BaseFragment
import com.caldavio.common.base.BaseDialogFragment
import com.caldavio.watermelonclean.MyApp
import com.caldavio.watermelonclean.R
import com.caldavio.watermelonclean.utils.WxUtil
import kotlin.properties.Delegates

class ChangeWXFragment : BaseFragment() ,View.OnClickListener{

    /**
     * Setting this flag swaps which group is visible, so it must only be set after the fragment's
     * view exists, because requireView() throws otherwise. False shows the first page and true
     * shows the confirm page.
     */
    var isShowConfirmPage by Delegates.observable(false) { _, _, newValue ->
        if(newValue){
            requireView().findViewById<Group>(R.id.group1).visibility=View.GONE
            requireView().findViewById<Group>(R.id.group2).visibility=View.VISIBLE
        }else{
            requireView().findViewById<Group>(R.id.group1).visibility=View.VISIBLE
            requireView().findViewById<Group>(R.id.group2).visibility=View.GONE
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_change_w_x
    }

    override fun initData() {
        super.initData()
        val title=getString(R.string.change_wx)
        initCommonTitle(title)
        // Back goes from the confirm page to the first page, and only closes the activity from the
        // first page.
        ivBack?.setOnClickListener {
            if(isShowConfirmPage){
                isShowConfirmPage=false
            }else{
                activity?.finish()
            }
        }
        requireView().findViewById<TextView>(R.id.tv_user_policy).setOnClickListener(this)
        requireView().findViewById<TextView>(R.id.tv_next).setOnClickListener(this)
        requireView().findViewById<TextView>(R.id.tv_confirm_change).setOnClickListener(this)
        requireView().findViewById<TextView>(R.id.tv_give_up).setOnClickListener(this)
    }

    override fun onClick(v: View?) {
        when(v?.id){
            R.id.tv_user_policy->{
                dialogFragment.showDialog(
                    fragmentManager,
                    R.layout.dialog_change_wx,
                    false,
                    false
                ){
                    // The handler dismisses the same dialogFragment instance that showDialog was
                    // called on.
                    it.findViewById<ImageView>(R.id.iv_dissmis).setOnClickListener{
                        dialogFragment.dismiss()
                    }
                }
            }
            R.id.tv_give_up->{
                activity?.finish()
            }
            R.id.tv_confirm_change->{
                // If WeChat is not installed, the tap does nothing and the screen stays open.
                if(!WxUtil.isWeiXinAppInstall(MyApp.app)) return
                WxUtil.login()
                activity?.finish()
            }
            R.id.tv_next->{
                isShowConfirmPage=true
            }
        }
    }
    /**
     * One dialog instance lives as long as this fragment and is reused for every policy-link tap.
     */
    val dialogFragment=BaseDialogFragment()

}
