/*
 * Shows a full-screen dialog that lists up to three names in fixed rows. show copies the caller's
 * names into the fragment's list and opens the dialog_frag_get layout. onStart then turns that
 * list into row visibility and text. onDestroy empties the two container layouts. The list is the
 * only state these methods share.
 */
package com.caldavio.watermelonclean.dialog

import android.view.View
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.fragment.app.FragmentManager
import com.blankj.utilcode.util.ScreenUtils
import com.caldavio.common.base.BaseDialogFragment
import com.caldavio.watermelonclean.R

class FragGetDialog : BaseDialogFragment() {

    /**
     * Created on first access and kept for the fragment's lifetime; show clears it before each
     * refill, so names from an earlier call do not linger.
     */
    val list: MutableList<String> by lazy { ArrayList<String>() }

    /**
     * The list parameter shadows the field, so the body writes through this.list to reach the
     * stored copy.
     */
    fun show(list: List<String>, manager: FragmentManager?, func: (View) -> Unit) {
        // Passes the app screen width and height, read at call time, as the dialog size.
        showDialog(
            manager,
            R.layout.dialog_frag_get,
            false,
            false,
            ScreenUtils.getAppScreenWidth(),
            ScreenUtils.getAppScreenHeight()
        ) {
            // the names are copied in once the dialog view exists, before the caller's callback runs
            if (list != null) {
                this.list.clear()
                this.list.addAll(list)
            }
            func.invoke(it)
        }
    }

    override fun onDestroy() {
        super.onDestroy()

        // Each removal is skipped when customView is null.
        customView?.findViewById<RelativeLayout>(R.id.fl_container_ad_dialog_frag)?.removeAllViews()

        customView?.findViewById<RelativeLayout>(R.id.rl_container_frag)?.removeAllViews()
    }

    override fun onStart() {
        super.onStart()
        // Rows follow the list size: 0 hides all three, 1 or 2 show that many, and anything larger
        // shows three, so with five names only list[0], list[1] and list[2] appear.
        when (list.size) {
            0 -> {
                customView.findViewById<LinearLayout>(R.id.ll_container1).visibility = View.GONE
                customView.findViewById<LinearLayout>(R.id.ll_container2).visibility = View.GONE
                customView.findViewById<LinearLayout>(R.id.ll_container3).visibility = View.GONE
            }

            1 -> {
                customView.findViewById<LinearLayout>(R.id.ll_container1).visibility = View.VISIBLE
                customView.findViewById<TextView>(R.id.tv_name1).text = list[0]

                customView.findViewById<LinearLayout>(R.id.ll_container2).visibility = View.GONE
                customView.findViewById<LinearLayout>(R.id.ll_container3).visibility = View.GONE
            }
            2 -> {
                customView.findViewById<LinearLayout>(R.id.ll_container1).visibility = View.VISIBLE
                customView.findViewById<TextView>(R.id.tv_name1).text = list[0]

                customView.findViewById<LinearLayout>(R.id.ll_container2).visibility = View.VISIBLE
                customView.findViewById<TextView>(R.id.tv_name2).text = list[1]

                customView.findViewById<LinearLayout>(R.id.ll_container3).visibility = View.GONE
            }
            else -> {
                customView.findViewById<LinearLayout>(R.id.ll_container1).visibility = View.VISIBLE
                customView.findViewById<TextView>(R.id.tv_name1).text = list[0]

                customView.findViewById<LinearLayout>(R.id.ll_container2).visibility = View.VISIBLE
                customView.findViewById<TextView>(R.id.tv_name2).text = list[1]

                customView.findViewById<LinearLayout>(R.id.ll_container3).visibility = View.VISIBLE
                customView.findViewById<TextView>(R.id.tv_name3).text = list[2]
            }
        }
    }
}
