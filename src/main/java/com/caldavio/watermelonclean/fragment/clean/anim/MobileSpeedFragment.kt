/*
 * Speed-up animation. va counts from 1 to 100 over five seconds while the inner image spins. Each
 * tick shows the count and the name of a user app picked from MyApp.process30 by progress. When va
 * ends, the spin stops, the progress container is hidden, the end view fades in, and fetchData
 * runs if the view still exists. onDestroyView cancels all three animators.
 */
package com.caldavio.watermelonclean.fragment.clean.anim

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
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
import com.caldavio.watermelonclean.view.AnimBottomDescView
import com.caldavio.watermelonclean.view.AnimEndView

/**
 * description:手机加速动画，逐个扫过最近的用户应用
 */
class MobileSpeedFragment : BaseAnimFragment() {

    companion object {
        /**
         * The last value of va, and the divisor that maps progress to an app index.
         */
        const val VA_MAX_NUM = 100
    }

    val va: ValueAnimator by lazy { ValueAnimator.ofInt(1, VA_MAX_NUM) }
    /**
     * These lazy animators find their targets through view!!, so they must first be used after the
     * view exists.
     */
    val rotateAnim: ObjectAnimator by lazy {
        ObjectAnimator.ofFloat(view!!.findViewById<ImageView>(R.id.iv_speed_base_inner), "rotation", 0f, 360f)
    }
    val alphaAnimationContainer: ObjectAnimator by lazy {
        ObjectAnimator.ofFloat(view!!.findViewById<AnimEndView>(R.id.anim_end_view), "alpha", 0f, 1f)
    }

    override fun getAdType(): AdPositonType = AdPositonType.AD_MOBLIE_SPEED

    override fun getAdTypeDialog(): AdPositonType = AdPositonType.AD_MOBLIE_SPEED_DIALOG

    override fun getPageType(): PageType = PageType.Speed

    override fun getTitleRes(): Int = R.string.mobile_speedup

    override fun getAnimLayoutId(): Int = R.layout.fragment_mobile_speed

    override fun initData() {
        super.initData()
        val apps = MyApp.app.process30
        va.addListener(object : AnimatorListenerAdapter() {
            override fun onAnimationStart(animation: Animator) {
                rotateAnim.start()
            }

            // ValueAnimator.cancel() also calls onAnimationEnd, so this also runs when va is
            // cancelled; fetchData is skipped once isDestroyView is set.
            override fun onAnimationEnd(animation: Animator) {
                rotateAnim.cancel()
                view!!.findViewById<ConstraintLayout?>(R.id.cl_container_mobile_speed)?.visibility = View.GONE
                view!!.findViewById<AnimEndView?>(R.id.anim_end_view)?.visibility = View.VISIBLE
                alphaAnimationContainer.start()
                if (!isDestroyView) {
                    fetchData()
                }
            }
        })
        va.addUpdateListener {
            // With 30 apps, value 50 picks index 50*30/100 = 15, and value 100 gives 30, which is
            // clamped to 29. An empty list picks nothing, and the bottom text is left unchanged.
            val value = it.animatedValue as Int
            val abdv = view!!.findViewById<AnimBottomDescView?>(R.id.abdv)
            abdv?.leftTopText = value.toString()
            // 按进度扫到第几个应用
            apps.getOrNull(minOf(value * apps.size / VA_MAX_NUM, apps.size - 1))?.let { app ->
                abdv?.bottomText = String.format(getString(R.string.speeding_app), app.appName)
            }
        }
        // One turn per second at constant speed, repeated until cancelled.
        rotateAnim.duration = 1000
        rotateAnim.repeatCount = ValueAnimator.INFINITE
        rotateAnim.interpolator = LinearInterpolator()
        alphaAnimationContainer.duration = 200
        va.duration = 5000
        va.start()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        rotateAnim.cancel()
        alphaAnimationContainer.cancel()
        va.cancel()
    }
}
