/*
 * Shows a customer-service page with the app's common title and copy buttons for the QQ and WeChat
 * numbers. Each button reads its number from the matching TextView, trims it, copies it and
 * confirms with a toast.
 */
package com.caldavio.watermelonclean.fragment

import android.widget.TextView
import com.blankj.utilcode.util.ToastUtils
import com.frank.wallet.base.BaseFragment
import com.caldavio.watermelonclean.R
import com.caldavio.watermelonclean.utils.CommonUtil

class CustomerServiceFragment:BaseFragment() {
    override fun getLayoutId(): Int {
        return R.layout.fragment_customer_service
    }

    override fun initData() {
        super.initData()
        val title=getString(R.string.serviceinfo)
        initCommonTitle(title)
        // The number is read from the view when tapped, so whatever text the layout or later code
        // sets is copied, without leading or trailing spaces.
        requireView().findViewById<TextView>(R.id.tv_copy_qq).setOnClickListener(){
            val qqNum=requireView().findViewById<TextView>(R.id.tv_qq_num).text.toString()
            CommonUtil.copy(qqNum.trim())
            ToastUtils.showShort(getString(R.string.copy_success))
        }
        requireView().findViewById<TextView>(R.id.tv_copy_wx).setOnClickListener(){
            val wxNum=requireView().findViewById<TextView>(R.id.tv_wx_num).text.toString()
            CommonUtil.copy(wxNum.trim())
            ToastUtils.showShort(getString(R.string.copy_success))
        }
    }
}
