/*
 * Shows the personal center page: the user's greeting, avatar, gold totals, withdrawable balance
 * and a task list, and routes taps to other pages or reward calls. Data arrives through two
 * presenters: CenterFragmentPresenter loads the page, registers after a WeChat login and fetches
 * global config, while TaskByIdPresenter claims and doubles task rewards. Each load is stored in
 * entity and pushed into the shared list behind the RecyclerView adapter. Reloads happen on every
 * resume and after each dialog action, so the page reflects server state. A sticky EventBus event
 * carries the login result into registration, which then triggers another load.
 */
package com.caldavio.watermelonclean.fragment

import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import com.blankj.utilcode.util.AppUtils
import com.blankj.utilcode.util.ScreenUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnItemClickListener
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.frank.wallet.base.BaseFragment
import com.caldavio.common.base.BaseDialogFragment
import com.caldavio.watermelonclean.AppNavigator
import com.caldavio.watermelonclean.InitManager
import com.caldavio.watermelonclean.R
import com.caldavio.watermelonclean.bean.Account
import com.caldavio.watermelonclean.bean.CenterFragBean
import com.caldavio.watermelonclean.bean.GlobleBean
import com.caldavio.watermelonclean.bean.PageType
import com.caldavio.watermelonclean.bean.QuestionListsItem
import com.caldavio.watermelonclean.bean.RocketDialogBean
import com.caldavio.watermelonclean.bean.WxLoginResp
import com.caldavio.watermelonclean.contract.CenterFragmentContract
import com.caldavio.watermelonclean.contract.TaskContract
import com.caldavio.watermelonclean.dialog.RocketDialog
import com.caldavio.watermelonclean.presenter.CenterFragmentPresenter
import com.caldavio.watermelonclean.presenter.TaskByIdPresenter
import com.caldavio.watermelonclean.utils.CommonUtil
import com.caldavio.watermelonclean.utils.GlideUtil
import com.caldavio.watermelonclean.utils.QrCodeUtil
import com.caldavio.common.base.utils.StatusBarUtil
import com.caldavio.watermelonclean.utils.WxUtil
import de.hdodenhof.circleimageview.CircleImageView
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * 个人中心页面
 */
class CenterFragment : BaseFragment(), CenterFragmentContract.View, View.OnClickListener,
    OnItemClickListener, TaskContract.View {


    val taskByIdPresenter by lazy {
        TaskByIdPresenter(this)
    }

    /**
     * Claims the reward for a task in status 1; on success onTaskGetSuccess opens the reward
     * dialog.
     */
    private fun clickItemGetGoldCoinById(item: QuestionListsItem) {
        taskByIdPresenter.taskGet(item.id.toString())
    }

    //领取金币后的弹窗
    val baseFragmentDialog by lazy {
        RocketDialog()
    }

    //邀请好友弹窗
    val inviteDialog by lazy {
        BaseDialogFragment()
    }

    var pageNo = 1

    val centerFragmentPresenter by lazy {
        CenterFragmentPresenter(this)
    }

    internal fun fetchData() {
        centerFragmentPresenter.fetchData()
    }

    var entity: CenterFragBean? = null
    /**
     * Does nothing while entity is null. Otherwise it copies the fields into the header views and
     * replaces the task list's contents in place, so the adapter built over the same list sees the
     * new items after notifyDataSetChanged.
     */
    private fun updateUi() {
        entity?.let {
            requireView().findViewById<TextView>(R.id.tv_name).text =
                resources.getString(R.string.hello) + " " + it.username
            GlideUtil.loadImgInFragment(this,it.imageHead, requireView().findViewById<CircleImageView>(R.id.iv_icon))
            requireView().findViewById<TextView>(R.id.tv_cur_goldcoin_qty).text =
                it.totalGold.toString()
            requireView().findViewById<TextView>(R.id.tv_cur_balance).text = it.canWithdrawAmount
            requireView().findViewById<TextView>(R.id.tv_goldcoin_qty).text =
                it.todayGold.toString()
            list.clear()
            list.addAll(it.questionLists)
            adapter.notifyDataSetChanged()
        }
    }

    /**
     * Backing data for the adapter and the source of items in onItemClick, so list indexes line up
     * with adapter positions.
     */
    val list: MutableList<QuestionListsItem> by lazy {
        ArrayList<QuestionListsItem>()
    }
    val adapter: BaseQuickAdapter<QuestionListsItem, BaseViewHolder> by lazy {
        object : BaseQuickAdapter<QuestionListsItem, BaseViewHolder>(R.layout.view_task_item, list) {
            /**
             * Item status picks which reward view is visible. For example, with status 0 and
             * rewardGoldCount 50, only tv_yellow shows, reading "+50" followed by the gold-coin
             * string. Status 1 shows ll_container with the same text in tv_yellow_stroke. Status 2
             * shows only the completed label.
             */
            override fun convert(holder: BaseViewHolder, item: QuestionListsItem) {
                val ivView = holder.getView<ImageView>(R.id.iv_task_icon)
                GlideUtil.loadImgInFragment(this@CenterFragment,item.logo, ivView)

                holder.setText(R.id.tv_task_name, item.name)
                when (item.status) {
                    0 -> {
                        holder.setGone(R.id.ll_container, true)
                        holder.setGone(R.id.tv_yellow, false)
                        holder.setGone(R.id.tv_complete, true)
                        holder.setText(
                            R.id.tv_yellow,
                            "+" + item.rewardGoldCount + resources.getString(R.string.goldcoin)
                        )
                    }
                    1 -> {
                        holder.setGone(R.id.ll_container, false)
                        holder.setGone(R.id.tv_yellow, true)
                        holder.setGone(R.id.tv_complete, true)
                        holder.setText(
                            R.id.tv_yellow_stroke,
                            "+" + item.rewardGoldCount + resources.getString(R.string.goldcoin)
                        )
                    }
                    2 -> {
                        holder.setGone(R.id.ll_container, true)
                        holder.setGone(R.id.tv_yellow, true)
                        holder.setGone(R.id.tv_complete, false)
                    }
                }
            }
        }
    }

    /**
     * When withdrawal is closed, the withdraw icon is made invisible, which keeps its layout
     * space, and the balance label is disabled. The listener attached below therefore never fires
     * for it.
     */
    override fun initData() {
        super.initData()
        StatusBarUtil.setPaddingSmart(
            context,
            requireView().findViewById<ConstraintLayout>(R.id.cl_container_center)
        )
        if (InitManager.isCloseWithdraw) {
            requireView().findViewById<ImageView>(R.id.iv_ketixian)
                .visibility = View.INVISIBLE
            requireView().findViewById<TextView>(R.id.tv_click_cur_balance)
                .isEnabled = false
        }


        requireView().findViewById<ImageView>(R.id.iv_setting).setOnClickListener(this)
        requireView().findViewById<TextView>(R.id.tv_click_cur_goldcoin)
            .setOnClickListener(this)
        requireView().findViewById<TextView>(R.id.tv_click_cur_balance)
            .setOnClickListener(this)
        adapter.setOnItemClickListener(this)
        requireView().findViewById<RecyclerView>(R.id.rv_list).adapter = adapter
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_center
    }



    /**
     * Maps the three header controls to target pages. Any other view, or a null view, returns
     * before navigating.
     */
    override fun onClick(v: View?) {
        val pageType = when (v?.id) {
            com.caldavio.myqingli.R.id.tv_click_cur_goldcoin -> //"金币明细"
                PageType.GoldCoinHistoryRecord
            com.caldavio.myqingli.R.id.tv_click_cur_balance -> //"提现"
                PageType.Withdraw
            com.caldavio.myqingli.R.id.iv_setting -> //"设置"
                PageType.Settings
            else -> return
        }
        AppNavigator.instance.navigation(activity, pageType.redirectUrl, pageType.type)
    }

    /**
     * A successful registration replaces the stored account and reloads the page so it shows that
     * account's data. A null result is ignored.
     */
    override fun onDoRegisterSuccess(bean: Account?) {
        bean?.let {
            InitManager.updateAccount(it)
            fetchData()
        }
    }

    /**
     * Runs only while the reward dialog is still open and the result is non-null. It rewrites the
     * gold amount with the doubled result and keeps the double button only if doubleStatus is
     * still 1.
     */
    override fun onDoubleGetSuccess(rocketDialogBean: RocketDialogBean?) {
        if (baseFragmentDialog.dialog != null && baseFragmentDialog.dialog!!.isShowing && rocketDialogBean != null) {
            baseFragmentDialog.customView.findViewById<TextView>(R.id.tv_gold_plus_desc).text =
                "+" + rocketDialogBean.goldCount + resources.getString(R.string.goldcoin)
            if (rocketDialogBean.doubleStatus == 1) {
                baseFragmentDialog.customView.findViewById<TextView>(R.id.tv_double_get).visibility =
                    View.VISIBLE
            } else {
                baseFragmentDialog.customView.findViewById<TextView>(R.id.tv_double_get).visibility =
                    View.GONE
            }
        }
    }

    override fun onFetchDataSuccess(bean: CenterFragBean?) {
        entity = bean
        updateUi()
    }

    /**
     * Reached only when an invite task was tapped without a known download URL. Storing the config
     * first gives showInviteFriendsDialog a URL to encode into the QR code.
     */
    override fun onFetchGlobleConfigSuccess(bean: GlobleBean?) {
        bean?.let {
            InitManager.updateGlobleBean(it)
            showInviteFriendsDialog()
        }
    }

    /**
     * @param view item中的子view
     * @param position position 0...n-1
     */
    override fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
        // Status 0 opens the task's target with an empty Bundle and the task name. Status 1 claims
        // the reward. Any other status opens the target without extra arguments. The invite task
        // never navigates: it opens the share dialog, fetching global config first if no download
        // URL is known. Link-type tasks notify the server before navigating.
        val item = list[position]
        if (item.status == 0) {
            if (PageType.InvitionUser.redirectUrl.equals(item.redirectUrl)) {
                if (TextUtils.isEmpty(InitManager.globleBean?.downloadUrl)) {
                    centerFragmentPresenter.fetchGlobleConfig()
                } else {
                    showInviteFriendsDialog()
                }
            } else {
                if (PageType.Href.type.equals(item.type)) {
                    InitManager.notifySeverWhenOpenHerf(item.id.toString())
                }
                AppNavigator.instance
                    .navigation(activity, item.redirectUrl, item.type, Bundle(), item.name)
            }
        } else if (item.status == 1) {
            clickItemGetGoldCoinById(item)
        } else {

            if (PageType.InvitionUser.redirectUrl.equals(item.redirectUrl)) {
                if (TextUtils.isEmpty(InitManager.globleBean?.downloadUrl)) {
                    centerFragmentPresenter.fetchGlobleConfig()
                } else {
                    showInviteFriendsDialog()
                }
            } else {
                if (PageType.Href.type.equals(item.type)) {
                    InitManager.notifySeverWhenOpenHerf(item.id.toString())
                }
                AppNavigator.instance.navigation(activity, item.redirectUrl, item.type)
            }
        }
    }

    /**
     * Reloads on every return to the page, which picks up task progress made elsewhere.
     */
    override fun onResume() {
        super.onResume()
        fetchData()
    }

    /**
     * The reward text comes from the string resource, the coin count and whether doubling is
     * offered. The close button dismisses and reloads so the finished task's new status appears.
     * The double button requests doubleGet for the same reward id, and its result arrives in
     * onDoubleGetSuccess.
     */
    override fun onTaskGetSuccess(rocketDialogBean: RocketDialogBean?) {
        rocketDialogBean?.let {
            baseFragmentDialog.show(
                resources.getString(R.string.task_success_desc), it.goldCount,
                it.doubleStatus == 1, fragmentManager
            ) { view ->
                view.findViewById<ImageView>(R.id.iv_dissmis).setOnClickListener {
                    baseFragmentDialog.dismiss()
                    fetchData()
                }

                view.findViewById<TextView>(R.id.tv_double_get).setOnClickListener {
                    taskByIdPresenter.doubleGet(rocketDialogBean.id.toString())
                }
            }
        }
    }

    override fun refreshData() {
        pageNo = 1
        fetchData()
    }

    /**
     * Opting in here is what lets the sticky refreshLogin subscription receive login results.
     */
    override fun useEventBus(): Boolean {
        return true
    }

    /**
     * Sticky, so a login result posted before this fragment registered is still delivered. It runs
     * on the main thread because it starts presenter work that ends in UI updates.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    fun refreshLogin(wxLoginResp: WxLoginResp?) {
        wxLoginResp?.let {
            // Missing code or state values are sent as empty strings rather than skipping
            // registration.
            centerFragmentPresenter.doRegister(it.code ?: "", it.state ?: "", CommonUtil.getAndroidId())
            // Removing the sticky event stops the same login from triggering another registration
            // when the fragment registers again.
            EventBus.getDefault().removeStickyEvent(it)
        }
    }

    fun refreshDataAndUi() {
        fetchData()
    }

    //展示邀请好友弹窗
    fun showInviteFriendsDialog() {
        // Opens a full-screen bottom-layout dialog whose content is set up in the callback. The QR
        // code encodes the global download URL and is left unset if generation returns null.
        inviteDialog.showDialogWithImmersionBar(
            fragmentManager, R.layout.dialog_bottom, true, true
            , ScreenUtils.getAppScreenWidth(), ScreenUtils.getScreenHeight()) {
                val s = String.format(getString(R.string.sharedesc), AppUtils.getAppName())
                it.findViewById<TextView>(R.id.tv_share_desc).text = s
                // 定义一个生成二维码的图片
                val erWeiMaImg = QrCodeUtil.creatQRCode(InitManager.globleBean?.downloadUrl)
                if (erWeiMaImg != null) {
                    it.findViewById<ImageView>(R.id.iv_qrcode).setImageBitmap(erWeiMaImg)//将二维码显示到ImageView上面
                }

                // This container is rendered into the bitmap that gets shared, so what the user
                // sees in it is exactly what is sent.
                val llContainer = it.findViewById<LinearLayout>(R.id.ll_container_qr)

                // The two share buttons differ only in the boolean passed to WxUtil.sharePicture.
                // Each one, like cancel, closes the dialog and reloads the page so any invite
                // progress is reflected.
                it.findViewById<ImageView>(R.id.iv_share_wechat).setOnClickListener { view ->

                    // 分享文件
                    WxUtil.sharePicture(CommonUtil.createBitmapFromView(llContainer), false)
                    inviteDialog?.dismiss()
                    fetchData()
                }

                it.findViewById<ImageView>(R.id.iv_share_pyq).setOnClickListener { view ->

                    // 分享文件
                    WxUtil.sharePicture(CommonUtil.createBitmapFromView(llContainer), true)
                    inviteDialog?.dismiss()
                    fetchData()
                }

                it.findViewById<TextView>(R.id.tv_cancel).setOnClickListener { view ->
                    inviteDialog?.dismiss()
                    fetchData()
                }
            }
    }
}
