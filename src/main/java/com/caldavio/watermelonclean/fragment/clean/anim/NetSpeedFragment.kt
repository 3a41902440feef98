/*
 * Runs a timed network speed animation: a 9-second ValueAnimator drives a dashboard dial and a
 * bottom status text, while NetSpeedTestManager downloads repeatedly in the background. Download
 * progress is sampled at least 500 ms apart into a bytes-per-second string, which the handler
 * pushes to the bottom view. The handler also works as the stop flag: once the animator ends or
 * the view is destroyed, it is set to null, so no more updates are posted and no new download
 * starts. When the animator ends, the end view fades in and fetchData runs.
 */
package com.caldavio.watermelonclean.fragment.clean.anim

import android.animation.Animator
import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.os.Handler
import android.os.Message
import android.text.format.Formatter
import android.view.View

import androidx.constraintlayout.widget.ConstraintLayout

import com.caldavio.common.base.utils.LogUtil
import com.caldavio.watermelonclean.R
import com.caldavio.watermelonclean.bean.AdPositonType
import com.caldavio.watermelonclean.bean.PageType
import com.caldavio.watermelonclean.net.NetSpeedTestManager
import com.caldavio.watermelonclean.net.ProgressDownloadListener
import com.caldavio.watermelonclean.view.AnimBottomDescView
import com.caldavio.watermelonclean.view.AnimEndView
import com.caldavio.watermelonclean.view.DashboardView

class NetSpeedFragment : BaseAnimFragment() {

    /**
     * Lazy, so the view is looked up on first use, which is in onAnimationEnd; the view must still
     * exist then.
     */
    val alphaAnimationContainer: ObjectAnimator by lazy {
        ObjectAnimator.ofFloat(view!!.findViewById<AnimEndView>(R.id.anim_end_view), "alpha", 0f, 1f)
    }
    override fun getAdType(): AdPositonType {
        return AdPositonType.AD_NET_SPEED
    }
    override fun getAdTypeDialog(): AdPositonType {
        return AdPositonType.AD_NET_SPEED_DIALOG
    }
    override fun getPageType(): PageType {
        return PageType.NetworkSpeed
    }
    override fun getTitleRes(): Int {
        return R.string.net_speedup
    }

    override fun getAnimLayoutId(): Int {
        return R.layout.fragment_net_speed
    }

    /**
     * Values run from 1 to 100 over DURATION, and each value is read as a percent.
     */
    val va: ValueAnimator by lazy {
        ValueAnimator.ofInt(1, 100)
    }
    /**
     * Byte count and time of the last speed sample; each sample measures from these.
     */
    private var lastTotalBytes: Long = 0
    private var lastTimeStamp: Long = 0
    private var speed: String = "0KB"

    companion object {
        const val DURATION = 9000L
        const val DELAY_DURATION = 500L
    }

    /**
     * Runs on the thread it was created on, so speed is written to the view there rather than in
     * the download callback; setting it to null stops both posting and the download loop.
     */
    private var handler: Handler? = object : Handler() {
        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            val abdv = view!!.findViewById<AnimBottomDescView>(R.id.abdv)
            abdv?.leftTopText = speed
        }
    }

    private fun testNetSpeed() {
        NetSpeedTestManager.getInstance().download(object : ProgressDownloadListener {
            override fun onStartDownload() {

            }

            override fun onProgress(bytesRead: Long, totalBytesRead: Long, contentLength: Long) {
                if (handler == null) {
                    return
                }
                val currentTime = System.currentTimeMillis()
                // Samples closer than DELAY_DURATION apart are skipped, which keeps duration from
                // being zero and smooths the reading.
                val duration = currentTime - lastTimeStamp
                if (duration >= DELAY_DURATION) {
                    LogUtil.d("bytesRead=$bytesRead---lastTotalBytes=$lastTotalBytes--totalBytesRead=$totalBytesRead-----contentLength=$contentLength", "aaa")
                    LogUtil.d("lastTimeStamp=$lastTimeStamp----currentTime=$currentTime-----duration=$duration", "aaa")
                    // Converts bytes per millisecond to bytes per second: 250000 new bytes over
                    // 500 ms gives 500000, which is then formatted as a file size.
                    speed = Formatter.formatFileSize(context, ((totalBytesRead - lastTotalBytes) * 1000f / duration).toLong())
                    LogUtil.d("speed=$speed", "aaa")
                    lastTimeStamp = currentTime
                    lastTotalBytes = totalBytesRead
                    handler?.sendEmptyMessage(-1)
                }
            }

            override fun onFinishDownload() {
                LogUtil.d("onFinishDownload", "aaa")
                // Each new download reports totalBytesRead from zero again, so the baseline is
                // reset before the loop restarts; once handler is null, the loop stops.
                if (handler != null) {
                    lastTotalBytes = 0
                    testNetSpeed()
                }
            }

            override fun onFail(errorInfo: String?) {
                LogUtil.d("onFail=" + errorInfo, "aaa")
            }
        }
        )
    }

    override fun initData() {
        super.initData()


        va.addListener(object : Animator.AnimatorListener {
            override fun onAnimationStart(animation: Animator) {
            }

            override fun onAnimationEnd(animation: Animator) {
                // The speed loop ends with the animation, before the end view takes over.
                handler?.removeCallbacksAndMessages(null)
                handler = null
                view!!.findViewById<ConstraintLayout?>(R.id.cl_container_net_speed)?.visibility = View.GONE
                view!!.findViewById<AnimEndView?>(R.id.anim_end_view)?.visibility = View.VISIBLE
                alphaAnimationContainer?.start()
                if (!isDestroyView) {
                    fetchData()
                }
            }

            override fun onAnimationCancel(animation: Animator) {


            }

            override fun onAnimationRepeat(animation: Animator) {
            }
        }
        )


        val options = resources.getStringArray(R.array.net_speed_options)


        va.addUpdateListener { animation ->
            val value = animation.animatedValue as Int
            // Maps the percent to an option. With 4 options, value 50 gives 2 and value 100 gives
            // 4, which is clamped to 3.
            var idx: Int = value * options.size / 100
            view!!.findViewById<DashboardView>(R.id.dashboradview)?.percent = value.toFloat() / 100
            if (idx <= 0) {
                idx = 0
            }
            if (idx > 0 && idx >= options.size) {
                idx = options.size - 1
            }
            view!!.findViewById<AnimBottomDescView>(R.id.abdv)?.bottomText = options[idx]
        }
        va.duration = DURATION
        va.start()
        // The first sample is timed from here, so it also counts the 500 ms before the download
        // starts.
        lastTimeStamp = System.currentTimeMillis()
        handler?.postDelayed({
            testNetSpeed()
        }, 500)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        handler?.removeCallbacksAndMessages(null)
        handler = null
        // cancel also delivers onAnimationEnd, which is why that listener checks isDestroyView
        // before fetchData.
        va.cancel()
    }


}
