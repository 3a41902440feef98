/*
 * Runs the virus-scan animation: a ValueAnimator counts from 1 to 100 over nine seconds, and each
 * step updates the percentage label and a status line chosen from a string array by progress. When
 * the count starts, an AnimatorSet rotates the outer and inner images together. When it ends, the
 * scan container is hidden, the end view is shown, an inner image blinks, and fetchData runs
 * unless the view is destroyed. The rotation and alpha animators look up their views on first
 * access, so the fragment view must exist when initData first touches them. onDestroyView cancels
 * every animator.
 */
package com.caldavio.watermelonclean.fragment.clean.anim

import android.animation.Animator
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.view.View
import android.widget.ImageView

import androidx.constraintlayout.widget.ConstraintLayout

import com.caldavio.common.base.utils.LogUtil
import com.caldavio.watermelonclean.R
import com.caldavio.watermelonclean.bean.AdPositonType
import com.caldavio.watermelonclean.bean.PageType
import com.caldavio.watermelonclean.view.AnimBottomDescView
import com.caldavio.watermelonclean.view.AnimEndView

/**
 * description:病毒查杀动画
 *
 */
class VirusKillFragment : BaseAnimFragment() {

    val va: ValueAnimator by lazy {
        ValueAnimator.ofInt(
            1,
            100
        )
    }

    val animatorSet by lazy { AnimatorSet() }

    /**
     * The keyframes 1, 0, 0, 1 fade the image out and back in. With 200 ms and one repeat, the
     * blink lasts 400 ms in total.
     */
    val alphaAnimator by lazy {
        ObjectAnimator.ofFloat(
            view!!.findViewById<ImageView>(R.id.iv_base_inner2),
            "alpha", 1f, 0f, 0f, 1f
        )
    }

    val rotateAnim1 by lazy {
        ObjectAnimator.ofFloat(
            view!!.findViewById<ImageView>(R.id.iv_base),
            "rotation", 0f, -180f
        )
    }

    val rotateAnim2 by lazy {
        ObjectAnimator.ofFloat(
            view!!.findViewById<ImageView>(R.id.iv_base_inner1),
            "rotation", 0f, 1080f
        )
    }

    override fun getAnimLayoutId(): Int = R.layout.fragment_virus_kill

    override fun getTitleRes(): Int = R.string.virus_scan

    override fun getPageType(): PageType = PageType.Antivirus

    override fun initData() {
        super.initData()
        alphaAnimator.duration = 200
        alphaAnimator.repeatCount = 1
        // rotateAnim1 runs twice (18000 ms) and rotateAnim2 runs three times (13500 ms), so both
        // keep turning after the 9000 ms count has finished.
        rotateAnim1.duration = 9000
        rotateAnim1.repeatCount = 1
        rotateAnim2.duration = 4500
        rotateAnim2.repeatCount = 2
        va.addListener(object : Animator.AnimatorListener {
            override fun onAnimationStart(animator: Animator) {
                animatorSet?.playTogether(rotateAnim1, rotateAnim2)
                animatorSet?.start()
            }

            override fun onAnimationEnd(animator: Animator) {
                view!!.findViewById<ConstraintLayout>(R.id.cl_container_virus_kill)
                    ?.visibility = View.GONE
                view!!.findViewById<AnimEndView>(R.id.anim_end_view)
                    ?.visibility = View.VISIBLE
                alphaAnimator?.start()
                if (!isDestroyView) {
                    fetchData()
                }
            }

            override fun onAnimationCancel(animator: Animator) {
            }

            override fun onAnimationRepeat(animator: Animator) {
            }
        })
        val textList = resources.getStringArray(R.array.virus_kill_options)
        va.addUpdateListener {
            val i = it.animatedValue as Int
            LogUtil.dOther("$i")
            view!!.findViewById<AnimBottomDescView>(R.id.abdv)
                ?.leftTopText = "$i"
            // Integer division maps progress to an option. With five options, i = 50 gives 2 and i
            // = 100 gives 5, which is clamped below to 4. Because i starts at 1, the index is
            // never negative.
            var index = i * textList.size / 100
            if (index <= 0) {
                index = 0
            }
            if (index > 0 && index >= textList.size) {
                index = textList.size - 1
            }
            view!!.findViewById<AnimBottomDescView>(R.id.abdv)
                ?.bottomText = textList[index]
        }
        va.duration = 9000
        va.start()
    }

    override fun getAdType(): AdPositonType = AdPositonType.AD_SCAN_VIRUS
    override fun getAdTypeDialog(): AdPositonType {
        return AdPositonType.AD_SCAN_VIRUS_DIALOG
    }

    override fun onDestroyView() {
        super.onDestroyView()
        alphaAnimator?.cancel()
        rotateAnim1?.cancel()
        rotateAnim2?.cancel()
        animatorSet?.cancel()
        va?.cancel()
    }
}
