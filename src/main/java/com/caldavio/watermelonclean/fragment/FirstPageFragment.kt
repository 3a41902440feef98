/*
 * Runs the home screen of the cleaner app. initData starts an animator that counts the garbage
 * figure up from zero while an inner ring spins, starts looping background and opacity animations,
 * and wires every card and tile to a navigation target. Memory, storage and temperature text is
 * filled once for each view. Battery level comes from a receiver that stays registered for the
 * whole fragment lifetime, and it updates the standby tile only while a view exists. Each resume
 * fetches coin data through the presenter and may swap the garbage readout for the finished text,
 * and onDestroyView cancels every animator.
 */
package com.caldavio.watermelonclean.fragment

import android.animation.Animator
import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.BatteryManager
import android.os.Bundle
import android.view.View
import android.view.animation.LinearInterpolator
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.cardview.widget.CardView
import androidx.constraintlayout.widget.ConstraintLayout

import com.blankj.utilcode.util.ConvertUtils
import com.blankj.utilcode.util.SDCardUtils
import com.frank.wallet.base.BaseFragment
import com.caldavio.watermelonclean.AppNavigator
import com.caldavio.watermelonclean.InitManager
import com.caldavio.watermelonclean.MyApp
import com.caldavio.watermelonclean.R
import com.caldavio.watermelonclean.bean.FirstPageBean
import com.caldavio.watermelonclean.bean.PageType
import com.caldavio.watermelonclean.contract.FirstPageFragmentContract
import com.caldavio.watermelonclean.presenter.FirstPageFragmentPresenter
import com.caldavio.watermelonclean.utils.CommonUtil
import com.caldavio.common.base.utils.StatusBarUtil
import com.caldavio.watermelonclean.view.MobileStatusItemView
import com.caldavio.watermelonclean.view.UsefulToolItemView

import io.reactivex.disposables.Disposable

import org.greenrobot.eventbus.EventBus

class FirstPageFragment : BaseFragment(), View.OnClickListener,
    FirstPageFragmentContract.View {
    /**
     * Lazy, so the presenter is built on the first getData call, with this fragment passed as its
     * view.
     */
    val firstPageFragmentPresenter by lazy {
        FirstPageFragmentPresenter(this)
    }
    /**
     * Disposed in onDestroyView if it is still active.
     */
    var disposable : Disposable ?= null
    /**
     * Lazy single instance, so onCreate registers and onDestroy unregisters the same receiver
     * object.
     */
    val mBatteryReceiver by lazy {
        BatteryReceiver()
    }
    companion object {
        /**
         * Base time unit: multiplied by 100 it gives 3000 ms, the period of the ring rotation, the
         * background scroll and the opacity pulse.
         */
        const val DURATION = 30L
        /**
         * Lives in the companion object, so every instance shares it and it outlives any one view;
         * onResume reads it and onDestroyView resets it to false.
         */
        var isCleanFinish = false
    }

    var lastRefreshTimeMill = 0L
    /**
     * Counts from 0 up to the garbage total from CommonUtil, which is read once on first use;
     * every step is written into the number and description text.
     */
    val va by lazy { ValueAnimator.ofInt(0, CommonUtil.getGarbageLeft()) }
    /**
     * Turns the inner ring from 0 to 1080 degrees, three full turns per run; it calls requireView,
     * so it must first be touched while a view exists.
     */
    val rotateAnim by lazy {
        ObjectAnimator.ofFloat(
            requireView().findViewById<ImageView>(R.id.iv_home_anim_base_inner2),
            "rotation",
            0f,1080f
        )
    }
    /**
     * Fades the ring image to 0.2, holds it there, then returns it to full opacity on every run.
     */
    val alphaAnima by lazy {
        ObjectAnimator.ofFloat(requireView().findViewById<ImageView>(R.id.iv_home_anim_base_inner1),"alpha",1f,0.2f,0.2f,1f)
    }
    var vabg : ValueAnimator ?= null
    private fun startAnim(){//加载界面点击清理垃圾动画
        val tvCleanOneKey = requireView().findViewById<TextView>(R.id.tv_clean_onekey)
        tvCleanOneKey.visibility = View.INVISIBLE
        val tvGarbageDesc = requireView().findViewById<TextView>(R.id.tv_garbage_desc)
        tvGarbageDesc.visibility = View.VISIBLE
        val ivAnimBase = requireView().findViewById<ImageView>(R.id.iv_home_anim_base)
        // Posting delays the setup until the view has been laid out and attached.
        ivAnimBase.post {
            rotateAnim.duration = DURATION * 100
            // A 3000 ms run repeated 3 times could last 12000 ms, but the 9000 ms count cancels it
            // on ending, so about three runs are played.
            rotateAnim.repeatCount = 3
            rotateAnim.interpolator = LinearInterpolator()
            va.addListener(object : Animator.AnimatorListener{
                override fun onAnimationRepeat(animation : Animator){

                }
                // Once the count finishes, the rotation stops. After 100 ms the ring is hidden and
                // the one-key button and garbage block replace the running description. The
                // isDestroyView check skips this if the view was torn down during the delay.
                override fun onAnimationEnd(animation : Animator){//动画停止的时候点击文字出现
                    rotateAnim?.cancel()
                    requireView().findViewById<TextView>(R.id.tv_clean_onekey)?.postDelayed({
                        if (isDestroyView) return@postDelayed
                        requireView().findViewById<ImageView>(R.id.iv_home_anim_base_inner2)?.visibility = View.INVISIBLE
                        requireView().findViewById<TextView>(R.id.tv_clean_onekey)?.visibility = View.VISIBLE
                        requireView().findViewById<LinearLayout>(R.id.ll_contaner_garbage_desc)?.visibility = View.VISIBLE
                        requireView().findViewById<TextView>(R.id.tv_garbage_desc)?.visibility = View.INVISIBLE
                    },100)

                }

                override fun onAnimationCancel(animation : Animator){
                }

                // Starting the rotation here ties it to va.start, so the count and the rotation
                // begin together.
                override fun onAnimationStart(animation : Animator){//倒计时开始的时候旋转动画开始
                    //启动动画
                    rotateAnim?.start()
                }
            })
            va.addUpdateListener(object : ValueAnimator.AnimatorUpdateListener{
                override fun onAnimationUpdate(animation : ValueAnimator){
                    // For example, a value of 256 shows "256MB" in the number and passes "256"
                    // into the description format.
                    val currentValue:Int=animation.animatedValue as Int
                    requireView().findViewById<TextView>(R.id.tv_garbage_num)?.text = currentValue.toString()+"MB"
                    requireView().findViewById<TextView>(R.id.tv_garbage_desc)?.let {
                        val text = resources.getString(R.string.left_garbage_desc)
                        it.text = String.format(text,currentValue.toString())
                        //为显示文字进行赋值
                    }
                }
            })
            // 9000 ms, the full length of the count.
            va.duration = 60 * 150L
            va.start()

        }
    }
    private fun startAnimBg(){
        val ivBg = requireView().findViewById<ImageView>(R.id.iv_home_anim_base)
        ivBg.post{
            val ivBgFly = requireView().findViewById<ImageView>(R.id.iv_bg_fly)
            // Reads the height inside post because before layout it is 0 and the animator would
            // have no range.
            vabg = ValueAnimator.ofInt(0,ivBgFly.height)
            vabg?.let {
                it.duration = DURATION*100
                it.repeatCount = ValueAnimator.INFINITE
                it.interpolator = LinearInterpolator()
                it.addUpdateListener { valueAnimator ->
                    val currentValue = valueAnimator.animatedValue as Int
                    // With a height of 800 and a value of 200, the first image sits at y -200 and
                    // the second at 600, so the pair scrolls upward as one strip and restarts
                    // every 3000 ms.
                    requireView().findViewById<ImageView>(R.id.iv_bg_fly)?.y = -currentValue.toFloat()
                    requireView().findViewById<ImageView>(R.id.iv_bg_fly2)?.y = (requireView().findViewById<ImageView>(R.id.iv_bg_fly2).height - currentValue).toFloat()

                }

            }
            alphaAnima.duration =  DURATION*100
            alphaAnima.repeatCount = ValueAnimator.INFINITE
            alphaAnima.interpolator = LinearInterpolator()
            alphaAnima?.start()
            vabg?.start()
        }

    }
    override fun initData(){
        super.initData()
        startAnim()//加载界面启动动画
        startAnimBg()//加载背景和星动画
        // With gifts switched off, the coin icon is disabled and made invisible but keeps its
        // space, while the gift tile leaves the layout through GONE.
        if(InitManager.isCloseGiveGift){//判断如果不显示红包不可用
            requireView().findViewById<ImageView>(R.id.iv_qiandao_goldcoin).isEnabled = false
            requireView().findViewById<ImageView>(R.id.iv_qiandao_goldcoin).visibility = View.INVISIBLE
            requireView().findViewById<UsefulToolItemView>(R.id.utiv_gift).visibility = View.GONE
        }
        // Both ad images keep their space but are invisible and disabled, so their click targets
        // cannot fire.
        if (InitManager.isCloseAd) {
            //如果不显示广告  不可点击
            requireView().findViewById<ImageView>(R.id.iv_fixed_ad).visibility = View.INVISIBLE
            requireView().findViewById<ImageView>(R.id.iv_fixed_ad).isEnabled = false
            requireView().findViewById<ImageView>(R.id.iv_tomorrow_get_wallet).visibility = View.INVISIBLE
            requireView().findViewById<ImageView>(R.id.iv_tomorrow_get_wallet).isEnabled = false
        }
        //设置刷新关闭
        srl?.setEnableRefresh(false)
        srl?.setEnableLoadMore(false)
        // Pads the title bar so it clears the status bar.
        StatusBarUtil.setPaddingSmart(context,requireView().findViewById<ConstraintLayout>(R.id.cl_container_title_firstpage))
        requireView().findViewById<ImageView>(R.id.iv_qiandao_goldcoin).setOnClickListener(this)
        requireView().findViewById<ImageView>(R.id.iv_tomorrow_get_wallet).setOnClickListener(this)
        requireView().findViewById<ImageView>(R.id.iv_fixed_ad).setOnClickListener(this)
        requireView().findViewById<LinearLayout>(R.id.ll_firstpage_withdraw).setOnClickListener(this)
        requireView().findViewById<TextView>(R.id.tv_clean_onekey).setOnClickListener(this)//加载界面点击事件
        requireView().findViewById<CardView>(R.id.cv_container_mobile_speedup).setOnClickListener(this)
        requireView().findViewById<CardView>(R.id.cv_container_improve_save_battery).setOnClickListener(this)
        requireView().findViewById<CardView>(R.id.cv_container_virus_scan).setOnClickListener(this)
        requireView().findViewById<UsefulToolItemView>(R.id.utiv_gift).setOnClickListener(this)
        requireView().findViewById<UsefulToolItemView>(R.id.utiv_moble_low_temp).setOnClickListener(this)
        requireView().findViewById<UsefulToolItemView>(R.id.utiv_deep_clean).setOnClickListener(this)
        requireView().findViewById<UsefulToolItemView>(R.id.utiv_net_speedup).setOnClickListener(this)
        requireView().findViewById<MobileStatusItemView>(R.id.msiv_memory).setOnClickListener(this)
        requireView().findViewById<MobileStatusItemView>(R.id.msiv_sd).setOnClickListener(this)
        requireView().findViewById<MobileStatusItemView>(R.id.msiv_cpu).setOnClickListener(this)
        requireView().findViewById<MobileStatusItemView>(R.id.msiv_daiji).setOnClickListener(this)
        // Memory and storage text is set only here; the standby tile is filled by BatteryReceiver
        // instead.
        inflateDeviceData()
    }



    fun getData() {
        // Called from every onResume, so coin data is fetched again each time the page returns to
        // the front.
        firstPageFragmentPresenter.fetchData()
    }

    override fun getLayoutId() : Int{
        return R.layout.fragment_first_page
    }

    fun inflateDeviceData(){
        // Used is total minus available, and each size is formatted by ConvertUtils into a fitting
        // unit with two decimals; for example, 4 GB total and 1.5 GB available show 2.50GB used.
        val totalMemoryText = ConvertUtils.byte2FitMemorySize(CommonUtil.getTotalMemory(context),2)
        val usedMemoryText = ConvertUtils.byte2FitMemorySize(CommonUtil.getTotalMemory(context) - CommonUtil.getAvailMemory(context),2)
        val totalStorageText = ConvertUtils.byte2FitMemorySize(SDCardUtils.getExternalTotalSize(),2)
        val usedStorageText = ConvertUtils.byte2FitMemorySize(SDCardUtils.getExternalTotalSize()-SDCardUtils.getExternalAvailableSize(),2)

        requireView().findViewById<MobileStatusItemView>(R.id.msiv_memory).topText = resources.getString(R.string.memory_top)+"  "+usedMemoryText
        requireView().findViewById<MobileStatusItemView>(R.id.msiv_memory).bottomText = resources.getString(R.string.memory_bottom)+"  "+totalMemoryText
        requireView().findViewById<MobileStatusItemView>(R.id.msiv_sd).topText = resources.getString(R.string.sd_top)+"  "+usedStorageText
        requireView().findViewById<MobileStatusItemView>(R.id.msiv_sd).bottomText = resources.getString(R.string.sd_bottom)+"  "+totalStorageText
        // The CPU and battery temperatures are shown as stored in MyApp, with no conversion here.
        requireView().findViewById<MobileStatusItemView>(R.id.msiv_cpu).topText = resources.getString(R.string.cpu_top)+"  "+MyApp.cpuTemp+"°C"
        requireView().findViewById<MobileStatusItemView>(R.id.msiv_cpu).bottomText = resources.getString(R.string.cpu_bottom) +"  "+MyApp.batterTemp+"°C"
    }

    override fun onClick(v : View?){
        // Several views share a target: the coin icon and gift tile open Checkin, the SD status
        // opens DeepClean, the CPU status opens Cooling, standby opens PowerSaved, and both the
        // memory status and the one-key button open Clean. Any other id does nothing.
        when(v?.id) {
            com.caldavio.myqingli.R.id.cv_container_mobile_speedup -> AppNavigator.instance.navigation(activity, PageType.Speed.redirectUrl, PageType.Speed.type)
            com.caldavio.myqingli.R.id.ll_firstpage_withdraw -> AppNavigator.instance.navigation(activity, PageType.Withdraw.redirectUrl, PageType.Withdraw.type)
            com.caldavio.myqingli.R.id.tv_clean_onekey -> AppNavigator.instance.navigation(activity, PageType.Clean.redirectUrl, PageType.Clean.type)
            com.caldavio.myqingli.R.id.utiv_net_speedup -> AppNavigator.instance.navigation(activity, PageType.NetworkSpeed.redirectUrl, PageType.NetworkSpeed.type)
            com.caldavio.myqingli.R.id.iv_qiandao_goldcoin, com.caldavio.myqingli.R.id.utiv_gift -> AppNavigator.instance.navigation(activity, PageType.Checkin.redirectUrl, PageType.Checkin.type)
            com.caldavio.myqingli.R.id.cv_container_virus_scan -> AppNavigator.instance.navigation(activity, PageType.Antivirus.redirectUrl, PageType.Antivirus.type)
            com.caldavio.myqingli.R.id.utiv_deep_clean, com.caldavio.myqingli.R.id.msiv_sd -> AppNavigator.instance.navigation(activity, PageType.DeepClean.redirectUrl, PageType.DeepClean.type)
            com.caldavio.myqingli.R.id.utiv_moble_low_temp, com.caldavio.myqingli.R.id.msiv_cpu -> AppNavigator.instance.navigation(activity, PageType.Cooling.redirectUrl, PageType.Cooling.type)
            com.caldavio.myqingli.R.id.cv_container_improve_save_battery, com.caldavio.myqingli.R.id.msiv_daiji -> AppNavigator.instance.navigation(activity, PageType.PowerSaved.redirectUrl, PageType.PowerSaved.type)
            com.caldavio.myqingli.R.id.msiv_memory -> AppNavigator.instance.navigation(activity, PageType.Clean.redirectUrl, PageType.Clean.type)
        }
    }

    override fun onCreate(savedInstanceState : Bundle?){
        super.onCreate(savedInstanceState)
        // Battery-changed is a sticky broadcast, so registering delivers the current state
        // straight away and not only on the next change.
        val filter = IntentFilter(Intent.ACTION_BATTERY_CHANGED)
        activity?.registerReceiver(mBatteryReceiver,filter)
    }
    override fun onDestroy(){
        super.onDestroy()
        // Runs on fragment destroy, not on view destroy, so the receiver keeps firing while the
        // view is gone; this matches the registration on the same activity.
        activity?.unregisterReceiver(mBatteryReceiver)

    }
    override fun onDestroyView(){
        // Cancels every animator so no update listener calls requireView after the view is gone,
        // and clears the shared finished flag.
        super.onDestroyView()
        disposable?.let {
            if (!it.isDisposed) {
                it.dispose()
            }
        }
        isCleanFinish = false
        rotateAnim?.cancel()
        alphaAnima?.cancel()
        vabg?.cancel()
        va?.cancel()
    }
    override fun onFetchDataSuccess(entity : FirstPageBean?){
        entity?.let {
            // An activeDay of 1 disables tomorrow's wallet image and any other value enables it; a
            // null entity leaves the screen unchanged.
            if (entity.activeDay == 1) {
                requireView().findViewById<ImageView>(R.id.iv_tomorrow_get_wallet).isEnabled = false
            } else {
                requireView().findViewById<ImageView>(R.id.iv_tomorrow_get_wallet).isEnabled = true
            }
            requireView().findViewById<TextView>(R.id.tv_firstpage_goldcoin_qty).text = getString(R.string.goldcoin)+":"+ it.goldCount
        }
    }
    override fun onResume(){
        super.onResume()
        // Set in the companion, this flag hides the garbage block and ring and shows the finished
        // text instead.
        if (isCleanFinish) {
            requireView().findViewById<LinearLayout>(R.id.ll_contaner_garbage_desc)?.visibility = View.INVISIBLE
            requireView().findViewById<ImageView>(R.id.iv_home_anim_base_inner2)?.visibility = View.INVISIBLE
            requireView().findViewById<TextView>(R.id.tv_garbage_clean_finish)?.visibility = View.VISIBLE
        }
        getData()
    }

    inner class BatteryReceiver : BroadcastReceiver(){
        override fun onReceive(context : Context?, intent : Intent){
            intent.action?.let {
                if (it == Intent.ACTION_BATTERY_CHANGED) {
                    val level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0)
                    val scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, 100)
                    // Integer math truncates: level 57 of scale 100 gives 57, and level 3 of scale
                    // 4 gives 75. A missing level defaults to 0, giving 0%.
                    val percentage = level * 100 / scale
                    MyApp.powerLeft = percentage.toString()
                    // Posts a bare 0 on the default EventBus right after MyApp.powerLeft is
                    // updated, so subscribers can read the new value.
                    EventBus.getDefault().post(0)
                    val percentText = "$percentage%"
                    // CommonUtil turns the percentage into a standby time, which fills the
                    // daiji_time format below.
                    val daijiTime = CommonUtil.getDaijiTime(percentage)
                    // The receiver outlives the view while the fragment sits on the back stack
                    val root = view ?: return
                    root.findViewById<MobileStatusItemView>(R.id.msiv_daiji).topText = String.format(resources.getString(R.string.daiji_time), daijiTime.toString())
                    root.findViewById<MobileStatusItemView>(R.id.msiv_daiji).bottomText = resources.getString(R.string.power_num) + "  " + percentText
                }
            }
        }
    }

}
