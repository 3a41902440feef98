/*
 * Shows a full-screen reward dialog with a title, a gold amount and an optional double-reward
 * line. show stores the three values in fields before opening dialog_rocket, and onStart reads
 * those fields into the views, so they must be set before the dialog starts.
 */
package com.caldavio.watermelonclean.dialog

import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.fragment.app.FragmentManager
import com.blankj.utilcode.util.ScreenUtils
import com.caldavio.common.base.BaseDialogFragment
import com.caldavio.watermelonclean.R

class RocketDialog : BaseDialogFragment() {

    var title = ""
    var goldNum = 0
    var doubleStatus = false

    override fun onDestroy() {
        super.onDestroy()

        customView?.findViewById<RelativeLayout>(R.id.fl_container_ad_dialog)?.removeAllViews()

        customView?.findViewById<RelativeLayout>(R.id.rl_container_rocket)?.removeAllViews()
    }

    fun show(title: String, goldNum: Int, doubleStatus: Boolean, manager: FragmentManager?, func: (View) -> Unit) {
        this@RocketDialog.title = title
        this@RocketDialog.goldNum = goldNum
        this@RocketDialog.doubleStatus = doubleStatus
        showDialog(
            manager,
            R.layout.dialog_rocket,
            false,
            false,
            ScreenUtils.getAppScreenWidth(),
            ScreenUtils.getAppScreenHeight()
        ) {
            func.invoke(it)
        }
    }

    override fun onStart() {
        super.onStart()
        customView.findViewById<TextView>(R.id.tv_title).text = title
        // For goldNum 50 the text is "+50" followed by the goldcoin string resource.
        customView.findViewById<TextView>(R.id.tv_gold_plus_desc).text = "+" + goldNum + resources.getString(R.string.goldcoin)
        // When doubleStatus is false, GONE removes tv_double_get from the layout rather than
        // leaving an empty gap.
        customView.findViewById<TextView>(R.id.tv_double_get).visibility = if (doubleStatus) View.VISIBLE else View.GONE
    }
}
