/*
 * Plays a phone-cooling animation and then shows the result view. Once the background container is
 * laid out, a ValueAnimator counts from 1 up to the rounded-up CPU temperature over six seconds.
 * Its start launches a spinning inner image and a gradient that slides up by the container's
 * height. Each tick writes the current degree and a matching option text into the bottom
 * description view. When the count ends, the cooling container is hidden, the end view is shown
 * and faded, the side animations are stopped, and fetchData runs if the view still exists.
 */
package com.caldavio.watermelonclean.fragment.clean.anim

import android.animation.Animator
import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.view.View
import android.widget.ImageView
import androidx.constraintlayout.widget.ConstraintLayout
import com.caldavio.watermelonclean.MyApp
import com.caldavio.watermelonclean.R
import com.caldavio.watermelonclean.bean.AdPositonType
import com.caldavio.watermelonclean.bean.PageType
import com.caldavio.watermelonclean.view.AnimBottomDescView
import com.caldavio.watermelonclean.view.AnimEndView
import kotlin.math.ceil

class MobileCoolingFragment : BaseAnimFragment() {

    var trans: ObjectAnimator? = null
    /**
     * Rounded up, so 36.2 becomes 37; initData reads the value again before the animation starts.
     */
    var cpuTemp = ceil(MyApp.cpuTemp).toInt()

    /**
     * Lazy, so the range is built on first use inside the post block, after initData has refreshed
     * cpuTemp.
     */
    val va  by lazy { ValueAnimator.ofInt(1, cpuTemp) }

    val alphaAnimator by lazy {
        // Keyframes 1, 0, 0, 1 take the end view to transparent and back within the 200 ms set
        // below.
        ObjectAnimator.ofFloat(
            requireView().findViewById<AnimEndView>(R.id.anim_end_view),
            "alpha",
            1f, 0f, 0f, 1f
        )
    }
    val rotateAnim by lazy {
        ObjectAnimator.ofFloat(
            requireView().findViewById<ImageView>(R.id.iv_base_inner1),
            "rotation", 0f, 1080f
        )
    }

    override fun getPageType(): PageType {
        return PageType.Cooling
    }

    override fun getAnimLayoutId(): Int = R.layout.fragment_mobile_cooling

    override fun initData() {
        super.initData()
        cpuTemp = ceil(MyApp.cpuTemp).toInt()
        // Posting waits for layout, so the container height used as the slide distance has been
        // measured.
        requireView().findViewById<ConstraintLayout>(R.id.cl_container_bg).post {
            val ivTopGrad = requireView().findViewById<ImageView>(R.id.iv_grad1)
            trans = ObjectAnimator.ofFloat(
                ivTopGrad,
                "translationY",
                0f,
                -requireView().findViewById<ConstraintLayout>(R.id.cl_container_bg).height.toFloat()
            )
            trans?.duration = 5000L

            va.addListener(
                object : Animator.AnimatorListener {
                    override fun onAnimationStart(animator: Animator) {
                        rotateAnim?.start()
                        trans?.start()
                    }

                    override fun onAnimationEnd(animator: Animator) {
                        // This listener is reached both on a natural finish and when va is
                        // cancelled, so it can run during teardown; fetchData is skipped once
                        // isDestroyView is set.
                        requireView().findViewById<ConstraintLayout>(R.id.cl_container_mobile_cooling)?.visibility = View.GONE
                        requireView().findViewById<AnimEndView>(R.id.anim_end_view)?.visibility = View.VISIBLE

                        // The rotation runs three passes of 3 s, 9 s in all, so it is still
                        // spinning when the 6 s count ends and must be stopped here.
                        rotateAnim?.cancel()
                        trans?.cancel()
                        alphaAnimator?.start()
                        if (!isDestroyView) {
                            fetchData()
                        }
                    }

                    override fun onAnimationCancel(animator: Animator) {

                    }

                    override fun onAnimationRepeat(animator: Animator) {

                    }

                }
            )
            val textList = resources.getStringArray(R.array.mobile_cooling_options)
            va.addUpdateListener(
                object : ValueAnimator.AnimatorUpdateListener {
                    override fun onAnimationUpdate(animator: ValueAnimator) {
                        val temp = animator.animatedValue as Int
                        requireView().findViewById<AnimBottomDescView>(R.id.abdv)?.leftTopText = "$temp" + getString(R.string.sheshidu_symbol)

                        // map the current temperature onto one of the option texts
                        var i = temp * textList.size / cpuTemp
                        // With 4 texts and cpuTemp 40, temp 20 gives index 2, while temp 40 gives
                        // 4 and is clamped to the last index, 3.
                        if (i <= 0) i = 0
                        if (i > 0 && i < textList.size) {
                        } else if (i >= textList.size) {
                            i = textList.size - 1

                        }
                        requireView().findViewById<AnimBottomDescView>(R.id.abdv)?.let {
                            it.bottomText = textList[i]
                        }

                    }

                }
            )
            alphaAnimator.duration = 200
            rotateAnim.duration = 3000L
            rotateAnim.repeatCount = 2
            va.duration = 6000
            va.start()
        }
    }

    override fun getTitleRes(): Int = R.string.mobile_low_temp

    override fun getAdType(): AdPositonType = AdPositonType.AD_MOBILE_LOW_TEMP

    override fun getAdTypeDialog(): AdPositonType = AdPositonType.AD_MOBILE_LOW_TEMP_DIALOG

    /**
     * Cancels every animator so none keeps driving views of the torn-down layout.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        trans?.cancel()
        alphaAnimator?.cancel()
        rotateAnim?.cancel()
        va?.cancel()
    }
}
