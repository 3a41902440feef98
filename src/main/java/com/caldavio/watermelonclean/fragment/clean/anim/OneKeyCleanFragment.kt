/*
 * Plays a 5-second cleaning animation. While it runs, an inner image pulses and another spins, and
 * the bottom text shows the percent and the name of an app picked from MyApp.app.process30 by
 * progress. The ValueAnimator starts the two endless animators in its start callback. When it
 * ends, the progress container is hidden, the end view fades in, FirstPageFragment.isCleanFinish
 * is set and fetchData runs, but only while the view is alive. onDestroyView cancels every
 * animator, because the two looping ones would never stop by themselves.
 */
package com.caldavio.watermelonclean.fragment.clean.anim

import android.animation.Animator
import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.view.View
import android.view.animation.LinearInterpolator
import android.widget.ImageView

import androidx.constraintlayout.widget.ConstraintLayout

import com.caldavio.watermelonclean.MyApp
import com.caldavio.watermelonclean.R
import com.caldavio.watermelonclean.bean.AdPositonType
import com.caldavio.watermelonclean.bean.PageType
import com.caldavio.watermelonclean.filesys.AppInfoBean
import com.caldavio.watermelonclean.fragment.FirstPageFragment
import com.caldavio.watermelonclean.view.AnimBottomDescView
import com.caldavio.watermelonclean.view.AnimEndView

class OneKeyCleanFragment : BaseAnimFragment() {
    override fun getAdType(): AdPositonType {
        return AdPositonType.AD_ONEKEY_CLEAN
    }

    override fun getPageType(): PageType {
        return PageType.Clean
    }
    override fun getTitleRes(): Int {
        return R.string.mobile_clean
    }
    override fun getAdTypeDialog(): AdPositonType {
        return AdPositonType.AD_ONEKEY_CLEAN_DIALOG
    }

    override fun getAnimLayoutId(): Int {
        return R.layout.fragment_one_key_clean
    }

    companion object{
        const val VA_MAX_NUM = 100
    }


    /**
     * Counts 1 to 100 as the percent shown to the user.
     */
    val va: ValueAnimator by lazy { ValueAnimator.ofInt(1, VA_MAX_NUM) }
    val alphaAnimationG: ObjectAnimator by lazy { ObjectAnimator.ofFloat(view!!.findViewById<ImageView>(R.id.iv_qingli_base_inner1), "alpha", 0f, 1f) }
    val alphaAnimationContainer: ObjectAnimator by lazy { ObjectAnimator.ofFloat(view!!.findViewById<AnimEndView>(R.id.anim_end_view), "alpha", 0f, 1f) }
    /**
     * Three full turns per cycle; with the duration and linear interpolator set in initData, this
     * gives steady spinning.
     */
    val rotateAnim: ObjectAnimator by lazy { ObjectAnimator.ofFloat(view!!.findViewById<ImageView>(R.id.iv_qingli_base_inner2), "rotation", 0f, 360f * 3)
    }

    override fun initData() {
        super.initData()
        va.addListener(object : Animator.AnimatorListener {
            override fun onAnimationCancel(animation: Animator) {
            }

            override fun onAnimationEnd(animation: Animator) {
                view!!.findViewById<ConstraintLayout?>(R.id.cl_container_qingli_progress)?.visibility = View.GONE
                view!!.findViewById<AnimEndView?>(R.id.anim_end_view)?.visibility = View.VISIBLE
                alphaAnimationContainer?.start()
                if (!isDestroyView) {
                    FirstPageFragment.isCleanFinish = true
                    fetchData()
                }
            }

            override fun onAnimationRepeat(animation: Animator) {
            }

            override fun onAnimationStart(animation: Animator) {

                // The decorative animators start only with the progress animator, so they stay in
                // step with it.
                alphaAnimationG?.start()
                rotateAnim?.start()
            }
        }
        )
        va.addUpdateListener(object : ValueAnimator.AnimatorUpdateListener {
            override fun onAnimationUpdate(animation: ValueAnimator) {
                val value = animation.animatedValue as Int
                view!!.findViewById<AnimBottomDescView?>(R.id.abdv)?.leftTopText = value.toString()

                val appCount = MyApp.app.process30.size
                // Spreads the apps over the progress. With 30 apps, value 50 picks index 15 and
                // value 100 gives 30, which is clamped to 29.
                var idx: Int = value * appCount / VA_MAX_NUM
                if (idx <= 0) {
                    idx = 0
                }
                if (idx > 0 && idx >= appCount) {
                    idx = appCount - 1
                }
                val appInfo: AppInfoBean? = MyApp.app.process30.get(idx)
                if (appInfo != null) {

                    view!!.findViewById<AnimBottomDescView>(R.id.abdv)?.bottomText = String.format(getString(R.string.scanning_app), appInfo.appName)
                }
            }
        }
        )
        rotateAnim.duration = 2500
        rotateAnim.setRepeatCount(ValueAnimator.INFINITE)
        rotateAnim.interpolator = LinearInterpolator()
        alphaAnimationContainer.setDuration(200)
        alphaAnimationG.setDuration(800)
        // Fades in and out every 800 ms without end, using REVERSE.
        alphaAnimationG.setRepeatCount(ValueAnimator.INFINITE)
        alphaAnimationG.setRepeatMode(ValueAnimator.REVERSE)
        va.setDuration(5000)

        va.start()

    }

    override fun onDestroyView() {
        super.onDestroyView()
        rotateAnim?.cancel()
        alphaAnimationG?.cancel()
        // The view is still attached inside onDestroyView, so the end view can be cleared here.
        view!!.findViewById<AnimEndView?>(R.id.anim_end_view)?.clearAnimation()
        // Cancelling also calls onAnimationEnd above, where the isDestroyView check skips setting
        // isCleanFinish and calling fetchData.
        va?.cancel()
    }

}
