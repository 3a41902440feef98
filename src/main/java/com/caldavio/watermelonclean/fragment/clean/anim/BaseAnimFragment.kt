/*
 * Serves as the abstract base for animated clean-result screens, where subclasses supply the
 * layout, the title, the page type and the ad positions. initData styles the title white, starts
 * an endless upward scroll of two stacked background images and kills background processes.
 * fetchData waits one second and then asks TaskPresenter for a reward. The success callback shows
 * a RocketDialog whose double button calls doubleGet, and onDoubleGetSuccess updates that same
 * dialog in place.
 */
package com.caldavio.watermelonclean.fragment.clean.anim

import android.animation.ValueAnimator
import android.view.View
import android.view.animation.LinearInterpolator
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import com.blankj.utilcode.util.ProcessUtils
import com.frank.wallet.base.BaseFragment
import com.gyf.immersionbar.ImmersionBar
import com.caldavio.watermelonclean.MyApp
import com.caldavio.watermelonclean.R
import com.caldavio.watermelonclean.bean.AdPositonType
import com.caldavio.watermelonclean.bean.PageType
import com.caldavio.watermelonclean.bean.RocketDialogBean
import com.caldavio.watermelonclean.contract.TaskContract
import com.caldavio.watermelonclean.dialog.RocketDialog
import com.caldavio.watermelonclean.presenter.TaskPresenter

abstract class BaseAnimFragment : BaseFragment(), TaskContract.View {

    abstract fun getAdType(): AdPositonType

    /**
     * Stays null until the posted block runs after layout, and is cancelled in onDestroyView.
     */
    var vabg: ValueAnimator? = null

    override fun initData() {
        super.initData()

        getPageType()
        getAdType()
        getAdTypeDialog()
        initCommonTitle(getString(getTitleRes()), true)
        ivBack?.setImageResource(R.mipmap.ic_arrow_white_left)
        titleView?.apply {
            setTextColor(MyApp.instance.resources.getColor(R.color.white))
        }


        requireView().findViewById<ImageView>(R.id.iv_anim_base_bg1)?.apply {
            // Posting waits until the image is laid out, so height is its real size and not zero
            // when the animator range 0..height is built.
            post {
                vabg = ValueAnimator.ofInt(0, this.height)
                vabg?.apply {
                    duration = 1500
                    repeatCount = ValueAnimator.INFINITE
                    // bg2 sits one height below bg1, so the two images move up together. For
                    // example, with height 800 and cv 200, bg1 is at y = -200 and bg2 at y = 600,
                    // and each 1500 ms cycle restarts at 0.
                    addUpdateListener {
                        val cv = it.animatedValue as Int
                        requireView().findViewById<ImageView>(R.id.iv_anim_base_bg1)?.y =
                            -cv.toFloat()
                        requireView().findViewById<ImageView>(R.id.iv_anim_base_bg2)?.y =
                            (height - cv).toFloat()
                    }
                    interpolator = LinearInterpolator()
                    start()
                }
            }
        }
        // Runs on every initData and kills other apps' background processes through ProcessUtils.
        ProcessUtils.killAllBackgroundProcesses()

    }

    fun fetchData() {
        // The request is sent one second later, posted on ivBack; if ivBack is null, no request is
        // made.
        ivBack?.postDelayed({
            taskPresenter.taskGet(getPageType().type)
            activity
        }, 1000)
    }

    abstract fun getTitleRes(): Int

    abstract fun getPageType(): PageType

    abstract fun getAdTypeDialog(): AdPositonType

    abstract fun getAnimLayoutId(): Int

    override fun getLayoutId(): Int {
        // Light status-bar icons are set here, before the layout is inflated, to suit the white
        // title and back arrow.
        ImmersionBar.with(this).statusBarDarkFont(false).init()
        return getAnimLayoutId()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Cancelling the infinite animator stops its update listener from moving views after they
        // are destroyed, and the ad container is emptied.
        vabg?.cancel()
        requireView().findViewById<FrameLayout>(R.id.fl_container_ad_anim)?.removeAllViews()
    }

    /**
     * Created on first use, with this fragment as the view that receives the results.
     */
    val taskPresenter by lazy {
        TaskPresenter(this)
    }

    override fun onTaskGetSuccess(rocketDialogBean: RocketDialogBean?) {
        // A null result shows no dialog. doubleStatus == 1 tells the dialog to offer the double
        // reward, and the lambda wires the close and double buttons once the dialog's view exists.
        rocketDialogBean?.apply {
            baseFragmentDialog.show(
                this@BaseAnimFragment.getString(R.string.clean_success_desc),
                rocketDialogBean.goldCount,
                rocketDialogBean.doubleStatus == 1,
                fragmentManager
            ) {
                it.findViewById<ImageView>(R.id.iv_dissmis).setOnClickListener {
                    baseFragmentDialog.dismiss()
                }
                it.findViewById<TextView>(R.id.tv_double_get).setOnClickListener {
                    //去获得双倍收益 弹框
                    taskPresenter.doubleGet(rocketDialogBean.id.toString())
                }
            }
        }
    }

    override fun onDoubleGetSuccess(rocketDialogBean: RocketDialogBean?) {
        baseFragmentDialog.apply {
            // Updates only while the dialog is still showing. It rewrites the gold text and keeps
            // the double button only if doubleStatus is still 1.
            if (dialog?.isShowing == true) {
                rocketDialogBean?.apply {
                    customView.apply {
                        findViewById<TextView>(R.id.tv_gold_plus_desc).text =
                            "+" + goldCount + resources.getString(R.string.goldcoin)
                        if (rocketDialogBean.doubleStatus == 1) {
                            findViewById<TextView>(R.id.tv_double_get).visibility = View.VISIBLE
                        } else {
                            findViewById<TextView>(R.id.tv_double_get).visibility = View.GONE
                        }
                    }
                }
            }

        }
    }

    /**
     * A single dialog instance is shared by both callbacks, so onDoubleGetSuccess can find the
     * view that onTaskGetSuccess showed.
     */
    val baseFragmentDialog by lazy { RocketDialog() }

}
