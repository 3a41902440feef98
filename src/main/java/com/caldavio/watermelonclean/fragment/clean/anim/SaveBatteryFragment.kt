/*
 * Runs the power-saving animation: a ValueAnimator counts from 0 to the stored battery level over
 * six seconds, and each step updates the battery drawing, the percentage label and a status line,
 * while an image spins in place. When the count ends, the progress container is hidden, the end
 * view fades in, the spin stops, and fetchData runs unless the view is destroyed. initData must
 * assign powerMax before va is first read, because the lazy animator takes its end value only
 * once. Main-thread EventBus events can later overwrite the percentage label.
 */
package com.caldavio.watermelonclean.fragment.clean.anim

import android.animation.Animator
import android.animation.ValueAnimator
import android.view.View
import android.view.animation.AlphaAnimation
import android.view.animation.RotateAnimation
import android.widget.ImageView

import androidx.constraintlayout.widget.ConstraintLayout

import com.caldavio.common.base.utils.LogUtil
import com.caldavio.watermelonclean.MyApp
import com.caldavio.watermelonclean.R
import com.caldavio.watermelonclean.bean.AdPositonType
import com.caldavio.watermelonclean.bean.PageType
import com.caldavio.watermelonclean.view.AnimBottomDescView
import com.caldavio.watermelonclean.view.AnimEndView
import com.caldavio.watermelonclean.view.BatteryView

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * description:省电动画
 *
 */
class SaveBatteryFragment : BaseAnimFragment() {

    /**
     * End value of the count; it is read once, when va is first created, so changing it later does
     * not affect the running animator.
     */
    var powerMax: Float = 1.0f

    val va: ValueAnimator by lazy { ValueAnimator.ofFloat(0f, powerMax) }

    override fun getAnimLayoutId(): Int = R.layout.fragment_save_battery

    override fun getTitleRes(): Int = R.string.improve_save_battery

    override fun getPageType(): PageType = PageType.PowerSaved

    override fun initData() {
        super.initData()
        // Must run before the first use of va below; otherwise the lazy animator would be built
        // with the default end value of 1.
        powerMax = MyApp.powerLeft.toFloat()

        va.addListener(object : Animator.AnimatorListener {
            override fun onAnimationStart(animator: Animator) {
                view!!.findViewById<ImageView>(R.id.iv_base)
                    ?.startAnimation(rotateAnim)
            }

            override fun onAnimationEnd(animator: Animator) {
                view!!.findViewById<ConstraintLayout>(R.id.cl_container_save_battery)
                    ?.visibility = View.GONE
                view!!.findViewById<AnimEndView>(R.id.anim_end_view)
                    ?.visibility = View.VISIBLE
                view!!.findViewById<AnimEndView>(R.id.anim_end_view)
                    ?.startAnimation(alphaAnimationContainer)
                // Four rotation passes of 2000 ms take 8000 ms, which outlasts the 6000 ms count,
                // so the spin is stopped here.
                rotateAnim?.cancel()
                if (!isDestroyView) {
                    fetchData()
                }
            }

            override fun onAnimationCancel(animator: Animator) {
            }

            override fun onAnimationRepeat(animator: Animator) {
            }

        })
        val textList = resources.getStringArray(R.array.save_battery_options)
        va.addUpdateListener {
            val f = it.animatedValue as Float
            view!!.findViewById<BatteryView>(R.id.batteryView)
                ?.setBattery(f.toInt())
            view!!.findViewById<AnimBottomDescView>(R.id.abdv)?.leftTopText = f.toInt().toString()
            LogUtil.d("num=${f}", "aaa")
            LogUtil.d("index float=${(f * 10f * textList.size / (powerMax * 10f))}", "aaa")
            // Works out to f * size / powerMax. With powerMax 80 and four options, f = 40 gives 2
            // and f = 80 gives 4, which the clamp below turns into 3. With powerMax 0 and f 0 the
            // result is NaN, which toInt turns into 0.
            var index = (f * 10f * textList.size / (powerMax * 10f)).toInt()
            if (index <= 0) {
                index = 0
            }
            if (index > 0 && index >= textList.size) {
                index = textList.size - 1
            }
            view!!.findViewById<AnimBottomDescView>(R.id.abdv)
                ?.bottomText = textList[index]
        }
        alphaAnimationContainer.duration = 200
        rotateAnim.duration = 2000
        // repeatCount 3 means four passes from 0 to 1080 degrees around the image centre.
        rotateAnim.repeatCount = 3
        va.duration = 6000
        va.start()
    }

    /**
     * 旋转动画
     */
    val rotateAnim by lazy {
        RotateAnimation(
            0f, 1080f,
            RotateAnimation.RELATIVE_TO_SELF, 0.5f,
            RotateAnimation.RELATIVE_TO_SELF, 0.5f
        )
    }

    /**
     * 透明度动画
     */
    val alphaAnimationContainer by lazy {
        AlphaAnimation(0f, 1f)
    }

    override fun getAdType(): AdPositonType = AdPositonType.AD_SAVE_BATTERY

    override fun getAdTypeDialog(): AdPositonType {
        return AdPositonType.AD_SAVE_BATTERY_DIALOG
    }

    override fun onDestroyView() {
        super.onDestroyView()
        view!!.findViewById<ImageView>(R.id.iv_base)?.clearAnimation()
        view!!.findViewById<AnimEndView>(R.id.anim_end_view)?.clearAnimation()
        va?.cancel()
    }

    override fun useEventBus(): Boolean {
        return true
    }

    /**
     * Delivered on the main thread. Only a value of 0 replaces the percentage label with
     * MyApp.powerLeft; null and any other value are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun refreshPower(isCharging: Int?) {
        if (isCharging == 0) {
            view!!.findViewById<AnimBottomDescView>(R.id.abdv)?.leftTopText = MyApp.powerLeft
        }
    }
}
