/*
 * Runs a daily check-in and fragment-reward screen. initData wires the clicks, attaches a
 * seven-column grid and asks GiftFragmentPresenter for data. The presenter answers through
 * onFetchDataSuccess, which stores the GiftFragBean in entity, and updateUi then redraws the
 * seven-day strip, the tip text, three reward cards and the grid. Sign-in, doubling and the
 * free-fragment task go through the two presenters. Their success callbacks open RocketDialog or
 * FragGetDialog, and closing either dialog starts a new fetch so the screen shows the updated
 * state. entity is the state shared by the callbacks, the redraw and the click handler.
 */
package com.caldavio.watermelonclean.fragment

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.GridLayoutManager
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.frank.wallet.base.BaseFragment
import com.caldavio.watermelonclean.AppNavigator
import com.caldavio.watermelonclean.MyApp
import com.caldavio.watermelonclean.R
import com.caldavio.watermelonclean.bean.CheckInData
import com.caldavio.watermelonclean.bean.ExchangeRewardData
import com.caldavio.watermelonclean.bean.FragDialogBean
import com.caldavio.watermelonclean.bean.GiftFragBean
import com.caldavio.watermelonclean.bean.PageType
import com.caldavio.watermelonclean.bean.RocketDialogBean
import com.caldavio.watermelonclean.contract.GiftFragmentContract
import com.caldavio.watermelonclean.contract.HiVideoContract
import com.caldavio.watermelonclean.dialog.FragGetDialog
import com.caldavio.watermelonclean.dialog.RocketDialog
import com.caldavio.watermelonclean.presenter.GiftFragmentPresenter
import com.caldavio.watermelonclean.presenter.HiVideoPresenter
import com.caldavio.watermelonclean.utils.BaseProtocolUrlConstants
import com.caldavio.watermelonclean.utils.GlideUtil
import com.caldavio.common.base.utils.StatusBarUtil
import kotlinx.android.synthetic.main.fragment_gift.*

class GiftFragment : BaseFragment(), View.OnClickListener, GiftFragmentContract.View, HiVideoContract.View {
    // One lazily created Bundle is reused for every prize click. Each click overwrites "key_int"
    // before navigating, so the bundle carries the id of the most recent prize tapped.
    val bundle by lazy { Bundle() }
    // A single RocketDialog instance is shared by two callbacks. onSignInSuccess shows it, and
    // onDoubleGetSuccess only edits its views while it is showing.
    val baseFragmentDialog by lazy { RocketDialog() }
    // This dialog is shown only from onDoFragQuestionTaskSuccess and is dismissed by its own close
    // button.
    val fragGetDialog by lazy { FragGetDialog() }
    // refreshData sets this back to 1 before it fetches again.
    var pageNo = 1
    // Holds the result of the last successful fetch. It stays null until the first callback
    // arrives; while it is null, updateUi does nothing and prize clicks send -1.
    var entity: GiftFragBean? = null
    // Both presenters are built lazily with this fragment as their view, so their results come
    // back through the override methods below.
    val giftFragmentPresenter by lazy { GiftFragmentPresenter(this) }
    val hiVideoPresenter by lazy { HiVideoPresenter(this) }
    // This is the single reload entry point. It only asks the presenter to fetch; the data arrives
    // later through onFetchDataSuccess, not as a return value.
    private fun fetchData() {
        giftFragmentPresenter.fetchData()
    }

    // This list backs the grid adapter. The adapter is constructed over it, and updateUi refills
    // it in place and then calls notifyDataSetChanged rather than building a new list.
    val list by lazy {
        mutableListOf<Int>()
    }

    // The adapter draws one grid cell per Int in list. The day label comes from the cell's
    // position, while the value only decides whether an icon and an amount appear.
    val adapter: BaseQuickAdapter<Int, BaseViewHolder> by lazy {
        object : BaseQuickAdapter<Int, BaseViewHolder>(
            R.layout.item_dayday_give_frag,
            list
        ) {
            override fun convert(holder: BaseViewHolder, item: Int) {
                // The label is the position plus one followed by the day suffix, so the first cell
                // reads 1 and the value itself never changes the label.
                holder.setText(R.id.tv_day_num, (holder.adapterPosition + 1).toString() + "天")
                // A value of zero hides both the icon and the amount. For example, list [0, 5]
                // draws cell 1 with only its label and cell 2 with the icon and "5".
                if (item == 0) {
                    holder.setGone(R.id.iv_frag_show, true)
                    holder.setGone(R.id.tv_frag_show_qty, true)
                } else {
                    // Both views are explicitly shown again because RecyclerView reuses holders. A
                    // holder last bound to a zero would otherwise keep them hidden for a non-zero
                    // item.
                    holder.setGone(R.id.iv_frag_show, false)
                    holder.setGone(R.id.tv_frag_show_qty, false)
                    holder.setText(R.id.tv_frag_show_qty, item.toString())
                }
            }

        }

    }


    // Redraws everything from entity and does nothing while entity is null. The container is made
    // visible first, then the check-in strip, tips, reward cards and grid are filled in that
    // order.
    private fun updateUi() {
        entity?.let { bean ->
            cl_container_signin.visibility = View.VISIBLE
            bind7SignInData(bean.checkInData)
            // Each tip is followed by six spaces, so ["a", "b"] becomes "a      b      " with a
            // trailing gap. A null tip list leaves the string empty.
            var concatTips = ""
            bean.exchangeRewardTips?.forEach {
                concatTips += "$it      "
            }
            // The text is assigned even when it is empty, so tips from an earlier fetch do not
            // stay on screen.
            ftv_horn_text.text = concatTips
            bindRewardsData(bean.exchangeRewardDatas)
            // The list is cleared before it is refilled, so a repeated fetch replaces the grid
            // contents instead of appending to them.
            list.clear()
            list.addAll(bean.fragmentData.goldList)
            adapter.notifyDataSetChanged()
        }
    }


    // The value is stored even when it is null. In that case updateUi skips the redraw, so the
    // views keep their previous contents, while prize clicks fall back to id -1.
    override fun onFetchDataSuccess(giftFragBean: GiftFragBean?) {
        entity = giftFragBean
        updateUi()

    }

    // Updates the already open RocketDialog in place instead of opening a new one. If the dialog
    // is not showing, or its underlying dialog is null, the result is ignored.
    override fun onDoubleGetSuccess(rocketDialogBean: RocketDialogBean?) {
        baseFragmentDialog.takeIf { (it.dialog?.isShowing ?: false) }?.let { dialog ->
            rocketDialogBean?.let {
                // The text is a plus sign, then the amount, then the coin unit string. For
                // example, goldCount 20 gives "+20" followed by that string.
                dialog.customView.findViewById<TextView>(R.id.tv_gold_plus_desc).text = "+${rocketDialogBean.goldCount}${resources.getString(R.string.goldcoin)}"
                // The double button stays visible only when doubleStatus is 1. Any other value
                // hides it, so a further double is offered only while the result still reports 1.
                if (rocketDialogBean.doubleStatus == 1) {
                    dialog.customView.findViewById<TextView>(R.id.tv_double_get).visibility = View.VISIBLE
                } else {
                    dialog.customView.findViewById<TextView>(R.id.tv_double_get).visibility = View.GONE
                }
            }
        }
    }

    // Each bean becomes "haveCount  name" with two spaces between them; for example, haveCount 3
    // and name X give "3  X". A null list shows no dialog.
    override fun onDoFragQuestionTaskSuccess(fragDialogBeans: List<FragDialogBean>?) {
        fragDialogBeans?.let {
            val fragTexts: MutableList<String> = it.map {
                "${it.haveCount}  ${it.name}"
            }.toMutableList()
            // The lambda receives the dialog's view and wires its close button, which dismisses
            // the dialog and reloads the screen so the new fragment counts appear.
            fragGetDialog.show(fragTexts, fragmentManager) { view ->
                view.findViewById<ImageView>(R.id.iv_dissmis).setOnClickListener {
                    // The dialog is dismissed before the reload is requested.
                    fragGetDialog.dismiss()
                    fetchData()
                    giftFragmentPresenter.fetchData()
                }
            }
        }
    }


    // Opens the shared RocketDialog with the sign-in title, the gold amount and a flag that is
    // true only when doubleStatus is 1. A null bean opens nothing.
    override fun onSignInSuccess(rocketDialogBean: RocketDialogBean?) {
        rocketDialogBean?.let { bean ->
            baseFragmentDialog.show(resources.getString(R.string.signin_success_goldcoin), bean.goldCount, bean.doubleStatus == 1, fragmentManager) { view ->
                view.findViewById<ImageView>(R.id.iv_dissmis).setOnClickListener {
                    // Closing the dialog dismisses it and reloads, which refreshes the check-in
                    // strip to the new day count and disables the button.
                    baseFragmentDialog.dismiss()
                    fetchData()
                    giftFragmentPresenter.fetchData()
                }
                view.findViewById<TextView>(R.id.tv_double_get).setOnClickListener {
                    // The sign-in record id is sent as a string. The result arrives in
                    // onDoubleGetSuccess, which edits this same dialog while it is still open.
                    giftFragmentPresenter.doubleGet(bean.id.toString())
                }

                // The container is emptied each time the dialog view is set up, so views added to
                // it during an earlier show do not remain.
                view.findViewById<RelativeLayout>(R.id.fl_container_ad_dialog).removeAllViews()

            }

        }
    }


    // Styles the seven slots from currentCompleteDay and todayCheckinStatus. Slots 1 up to
    // currentCompleteDay are grey with the already-claimed icon. The next slot is blue2 with white
    // text when today is not signed, and plain blue when it is. Later slots are plain blue, and
    // slot 7 shows the gift icon with gold text. Values outside 0 to 7 leave the slot styling as
    // it was, and a null checkInData changes nothing.
    private fun bind7SignInData(checkInData: CheckInData?) {
        checkInData?.let { bean ->
            if (bean.todayCheckinStatus == 1) {
                //0:未签到 1:已签到
                iv_signin.setImageResource(R.mipmap.ic_bt_signin_unable)
                // Disabling the button blocks a second sign-in on the same day; the image is
                // swapped as well so the disabled state is visible.
                iv_signin.isEnabled = false
            } else {
                //0:未签到 1:已签到
                iv_signin.setImageResource(R.mipmap.ic_bt_signin)
                iv_signin.isEnabled = true
            }
            // For example, currentCompleteDay 3 shows "3" followed by the day unit string.
            tv_signin_num.text = "${bean.currentCompleteDay}${resources.getString(R.string.unit_day)}"
            // Indices 0 to 6 are read directly, so goldList must hold at least seven entries. Each
            // amount is converted with toInt and prefixed with a plus sign.
            tv_signin1.text = "+${bean.goldList[0].toInt()}"
            tv_signin2.text = "+${bean.goldList[1].toInt()}"
            tv_signin3.text = "+${bean.goldList[2].toInt()}"
            tv_signin4.text = "+${bean.goldList[3].toInt()}"
            tv_signin5.text = "+${bean.goldList[4].toInt()}"
            tv_signin6.text = "+${bean.goldList[5].toInt()}"
            tv_signin7.text = "+${bean.goldList[6].toInt()}"
            //0：未签到 1:签到1天 2：签到2天 3：签到3天 4：签到4天 5：签到5天 6：签到6天 7：签到7天
            when (bean.currentCompleteDay) {
                // With no days completed, slot 1 is drawn as the next slot with white text, and
                // todayCheckinStatus is not consulted here.
                0 -> {
                    //全部蓝
                    ll_container_signin1.setBackgroundResource(R.drawable.shape_rec_circle_blue2)
                    iv_signin1.setImageResource(R.mipmap.ic_goldcoin)
                    tv_signin1.setTextColor(ContextCompat.getColor(MyApp.app, R.color.white))
                    ll_container_signin2.setBackgroundResource(R.drawable.shape_rec_circle_blue)
                    iv_signin2.setImageResource(R.mipmap.ic_goldcoin)
                    tv_signin2.setTextColor(ContextCompat.getColor(MyApp.app, R.color.bg_grey_01))
                    ll_container_signin3.setBackgroundResource(R.drawable.shape_rec_circle_blue)
                    iv_signin3.setImageResource(R.mipmap.ic_goldcoin)
                    tv_signin3.setTextColor(ContextCompat.getColor(MyApp.app, R.color.bg_grey_01))
                    ll_container_signin4.setBackgroundResource(R.drawable.shape_rec_circle_blue)
                    iv_signin4.setImageResource(R.mipmap.ic_goldcoin)
                    tv_signin4.setTextColor(ContextCompat.getColor(MyApp.app, R.color.bg_grey_01))
                    ll_container_signin5.setBackgroundResource(R.drawable.shape_rec_circle_blue)
                    iv_signin5.setImageResource(R.mipmap.ic_goldcoin)
                    tv_signin5.setTextColor(ContextCompat.getColor(MyApp.app, R.color.bg_grey_01))
                    ll_container_signin6.setBackgroundResource(R.drawable.shape_rec_circle_blue)
                    iv_signin6.setImageResource(R.mipmap.ic_goldcoin)
                    tv_signin6.setTextColor(ContextCompat.getColor(MyApp.app, R.color.bg_grey_01))
                    ll_container_signin7.setBackgroundResource(R.drawable.shape_rec_circle_blue)
                    iv_signin7.setImageResource(R.mipmap.ic_goldcoin_gift)
                    tv_signin7.setTextColor(ContextCompat.getColor(MyApp.app, R.color.gold))
                }
                // One day completed: slot 1 is grey, and slot 2 is the next slot.
                1 -> {
                    ll_container_signin1.setBackgroundResource(R.drawable.shape_rec_circle_grey2)
                    iv_signin1.setImageResource(R.mipmap.ic_goldcoin_already)
                    tv_signin1.setTextColor(ContextCompat.getColor(MyApp.app, R.color.grey12))
                    // When today is already signed, the next slot belongs to tomorrow and is drawn
                    // plain blue. When today is not signed, it is drawn blue2 with white text as
                    // the one to claim now.
                    if (bean.todayCheckinStatus == 1) {
                        ll_container_signin2.setBackgroundResource(R.drawable.shape_rec_circle_blue)
                        iv_signin2.setImageResource(R.mipmap.ic_goldcoin)
                        tv_signin2.setTextColor(ContextCompat.getColor(MyApp.app, R.color.bg_grey_01))
                    } else {
                        ll_container_signin2.setBackgroundResource(R.drawable.shape_rec_circle_blue2)
                        iv_signin2.setImageResource(R.mipmap.ic_goldcoin)
                        tv_signin2.setTextColor(ContextCompat.getColor(MyApp.app, R.color.white))
                    }
                    ll_container_signin3.setBackgroundResource(R.drawable.shape_rec_circle_blue)
                    iv_signin3.setImageResource(R.mipmap.ic_goldcoin)
                    tv_signin3.setTextColor(ContextCompat.getColor(MyApp.app, R.color.bg_grey_01))
                    ll_container_signin4.setBackgroundResource(R.drawable.shape_rec_circle_blue)
                    iv_signin4.setImageResource(R.mipmap.ic_goldcoin)
                    tv_signin4.setTextColor(ContextCompat.getColor(MyApp.app, R.color.bg_grey_01))
                    ll_container_signin5.setBackgroundResource(R.drawable.shape_rec_circle_blue)
                    iv_signin5.setImageResource(R.mipmap.ic_goldcoin)
                    tv_signin5.setTextColor(ContextCompat.getColor(MyApp.app, R.color.bg_grey_01))
                    ll_container_signin6.setBackgroundResource(R.drawable.shape_rec_circle_blue)
                    iv_signin6.setImageResource(R.mipmap.ic_goldcoin)
                    tv_signin6.setTextColor(ContextCompat.getColor(MyApp.app, R.color.bg_grey_01))
                    ll_container_signin7.setBackgroundResource(R.drawable.shape_rec_circle_blue)
                    iv_signin7.setImageResource(R.mipmap.ic_goldcoin_gift)
                    tv_signin7.setTextColor(ContextCompat.getColor(MyApp.app, R.color.gold))
                }
                // Two days completed: slots 1 and 2 are grey, and slot 3 follows the same
                // signed-today rule.
                2 -> {
                    ll_container_signin1.setBackgroundResource(R.drawable.shape_rec_circle_grey2)
                    iv_signin1.setImageResource(R.mipmap.ic_goldcoin_already)
                    tv_signin1.setTextColor(ContextCompat.getColor(MyApp.app, R.color.grey12))
                    ll_container_signin2.setBackgroundResource(R.drawable.shape_rec_circle_grey2)
                    iv_signin2.setImageResource(R.mipmap.ic_goldcoin_already)
                    tv_signin2.setTextColor(ContextCompat.getColor(MyApp.app, R.color.grey12))
                    if (bean.todayCheckinStatus == 1) {
                        ll_container_signin3.setBackgroundResource(R.drawable.shape_rec_circle_blue)
                        iv_signin3.setImageResource(R.mipmap.ic_goldcoin)
                        tv_signin3.setTextColor(ContextCompat.getColor(MyApp.app, R.color.bg_grey_01))
                    } else {
                        ll_container_signin3.setBackgroundResource(R.drawable.shape_rec_circle_blue2)
                        iv_signin3.setImageResource(R.mipmap.ic_goldcoin)
                        tv_signin3.setTextColor(ContextCompat.getColor(MyApp.app, R.color.white))
                    }
                    ll_container_signin4.setBackgroundResource(R.drawable.shape_rec_circle_blue)
                    iv_signin4.setImageResource(R.mipmap.ic_goldcoin)
                    tv_signin4.setTextColor(ContextCompat.getColor(MyApp.app, R.color.bg_grey_01))
                    ll_container_signin5.setBackgroundResource(R.drawable.shape_rec_circle_blue)
                    iv_signin5.setImageResource(R.mipmap.ic_goldcoin)
                    tv_signin5.setTextColor(ContextCompat.getColor(MyApp.app, R.color.bg_grey_01))
                    ll_container_signin6.setBackgroundResource(R.drawable.shape_rec_circle_blue)
                    iv_signin6.setImageResource(R.mipmap.ic_goldcoin)
                    tv_signin6.setTextColor(ContextCompat.getColor(MyApp.app, R.color.bg_grey_01))
                    ll_container_signin7.setBackgroundResource(R.drawable.shape_rec_circle_blue)
                    iv_signin7.setImageResource(R.mipmap.ic_goldcoin_gift)
                    tv_signin7.setTextColor(ContextCompat.getColor(MyApp.app, R.color.gold))
                }
                // Three days completed: slots 1 to 3 are grey, and slot 4 is the next slot.
                3 -> {
                    ll_container_signin1.setBackgroundResource(R.drawable.shape_rec_circle_grey2)
                    iv_signin1.setImageResource(R.mipmap.ic_goldcoin_already)
                    tv_signin1.setTextColor(ContextCompat.getColor(MyApp.app, R.color.grey12))
                    ll_container_signin2.setBackgroundResource(R.drawable.shape_rec_circle_grey2)
                    iv_signin2.setImageResource(R.mipmap.ic_goldcoin_already)
                    tv_signin2.setTextColor(ContextCompat.getColor(MyApp.app, R.color.grey12))
                    ll_container_signin3.setBackgroundResource(R.drawable.shape_rec_circle_grey2)
                    iv_signin3.setImageResource(R.mipmap.ic_goldcoin_already)
                    tv_signin3.setTextColor(ContextCompat.getColor(MyApp.app, R.color.grey12))
                    if (bean.todayCheckinStatus == 1) {
                        ll_container_signin4.setBackgroundResource(R.drawable.shape_rec_circle_blue)
                        iv_signin4.setImageResource(R.mipmap.ic_goldcoin)
                        tv_signin4.setTextColor(ContextCompat.getColor(MyApp.app, R.color.bg_grey_01))
                    } else {
                        ll_container_signin4.setBackgroundResource(R.drawable.shape_rec_circle_blue2)
                        iv_signin4.setImageResource(R.mipmap.ic_goldcoin)
                        tv_signin4.setTextColor(ContextCompat.getColor(MyApp.app, R.color.white))
                    }
                    ll_container_signin5.setBackgroundResource(R.drawable.shape_rec_circle_blue)
                    iv_signin5.setImageResource(R.mipmap.ic_goldcoin)
                    tv_signin5.setTextColor(ContextCompat.getColor(MyApp.app, R.color.bg_grey_01))
                    ll_container_signin6.setBackgroundResource(R.drawable.shape_rec_circle_blue)
                    iv_signin6.setImageResource(R.mipmap.ic_goldcoin)
                    tv_signin6.setTextColor(ContextCompat.getColor(MyApp.app, R.color.bg_grey_01))
                    ll_container_signin7.setBackgroundResource(R.drawable.shape_rec_circle_blue)
                    iv_signin7.setImageResource(R.mipmap.ic_goldcoin_gift)
                    tv_signin7.setTextColor(ContextCompat.getColor(MyApp.app, R.color.gold))
                }
                // Four days completed: slots 1 to 4 are grey, and slot 5 is the next slot.
                4 -> {
                    ll_container_signin1.setBackgroundResource(R.drawable.shape_rec_circle_grey2)
                    iv_signin1.setImageResource(R.mipmap.ic_goldcoin_already)
                    tv_signin1.setTextColor(ContextCompat.getColor(MyApp.app, R.color.grey12))
                    ll_container_signin2.setBackgroundResource(R.drawable.shape_rec_circle_grey2)
                    iv_signin2.setImageResource(R.mipmap.ic_goldcoin_already)
                    tv_signin2.setTextColor(ContextCompat.getColor(MyApp.app, R.color.grey12))
                    ll_container_signin3.setBackgroundResource(R.drawable.shape_rec_circle_grey2)
                    iv_signin3.setImageResource(R.mipmap.ic_goldcoin_already)
                    tv_signin3.setTextColor(ContextCompat.getColor(MyApp.app, R.color.grey12))
                    ll_container_signin4.setBackgroundResource(R.drawable.shape_rec_circle_grey2)
                    iv_signin4.setImageResource(R.mipmap.ic_goldcoin_already)
                    tv_signin4.setTextColor(ContextCompat.getColor(MyApp.app, R.color.grey12))
                    if (bean.todayCheckinStatus == 1) {
                        ll_container_signin5.setBackgroundResource(R.drawable.shape_rec_circle_blue)
                        iv_signin5.setImageResource(R.mipmap.ic_goldcoin)
                        tv_signin5.setTextColor(ContextCompat.getColor(MyApp.app, R.color.bg_grey_01))
                    } else {
                        ll_container_signin5.setBackgroundResource(R.drawable.shape_rec_circle_blue2)
                        iv_signin5.setImageResource(R.mipmap.ic_goldcoin)
                        tv_signin5.setTextColor(ContextCompat.getColor(MyApp.app, R.color.white))
                    }
                    ll_container_signin6.setBackgroundResource(R.drawable.shape_rec_circle_blue)
                    iv_signin6.setImageResource(R.mipmap.ic_goldcoin)
                    tv_signin6.setTextColor(ContextCompat.getColor(MyApp.app, R.color.bg_grey_01))
                    ll_container_signin7.setBackgroundResource(R.drawable.shape_rec_circle_blue)
                    iv_signin7.setImageResource(R.mipmap.ic_goldcoin_gift)
                    tv_signin7.setTextColor(ContextCompat.getColor(MyApp.app, R.color.gold))
                }
                // Five days completed: slots 1 to 5 are grey, and slot 6 is the next slot; slot 7
                // keeps its gift icon and gold text.
                5 -> {
                    ll_container_signin1.setBackgroundResource(R.drawable.shape_rec_circle_grey2)
                    iv_signin1.setImageResource(R.mipmap.ic_goldcoin_already)
                    tv_signin1.setTextColor(ContextCompat.getColor(MyApp.app, R.color.grey12))
                    ll_container_signin2.setBackgroundResource(R.drawable.shape_rec_circle_grey2)
                    iv_signin2.setImageResource(R.mipmap.ic_goldcoin_already)
                    tv_signin2.setTextColor(ContextCompat.getColor(MyApp.app, R.color.grey12))
                    ll_container_signin3.setBackgroundResource(R.drawable.shape_rec_circle_grey2)
                    iv_signin3.setImageResource(R.mipmap.ic_goldcoin_already)
                    tv_signin3.setTextColor(ContextCompat.getColor(MyApp.app, R.color.grey12))
                    ll_container_signin4.setBackgroundResource(R.drawable.shape_rec_circle_grey2)
                    iv_signin4.setImageResource(R.mipmap.ic_goldcoin_already)
                    tv_signin4.setTextColor(ContextCompat.getColor(MyApp.app, R.color.grey12))
                    ll_container_signin5.setBackgroundResource(R.drawable.shape_rec_circle_grey2)
                    iv_signin5.setImageResource(R.mipmap.ic_goldcoin_already)
                    tv_signin5.setTextColor(ContextCompat.getColor(MyApp.app, R.color.grey12))
                    if (bean.todayCheckinStatus == 1) {
                        ll_container_signin6.setBackgroundResource(R.drawable.shape_rec_circle_blue)
                        iv_signin6.setImageResource(R.mipmap.ic_goldcoin)
                        tv_signin6.setTextColor(ContextCompat.getColor(MyApp.app, R.color.bg_grey_01))
                    } else {
                        ll_container_signin6.setBackgroundResource(R.drawable.shape_rec_circle_blue2)
                        iv_signin6.setImageResource(R.mipmap.ic_goldcoin)
                        tv_signin6.setTextColor(ContextCompat.getColor(MyApp.app, R.color.white))
                    }
                    ll_container_signin7.setBackgroundResource(R.drawable.shape_rec_circle_blue)
                    iv_signin7.setImageResource(R.mipmap.ic_goldcoin_gift)
                    tv_signin7.setTextColor(ContextCompat.getColor(MyApp.app, R.color.gold))
                }
                // Six days completed: slot 7 becomes the next slot. It keeps the gift icon, but
                // its text color follows the signed-today rule instead of gold.
                6 -> {
                    ll_container_signin1.setBackgroundResource(R.drawable.shape_rec_circle_grey2)
                    iv_signin1.setImageResource(R.mipmap.ic_goldcoin_already)
                    tv_signin1.setTextColor(ContextCompat.getColor(MyApp.app, R.color.grey12))
                    ll_container_signin2.setBackgroundResource(R.drawable.shape_rec_circle_grey2)
                    iv_signin2.setImageResource(R.mipmap.ic_goldcoin_already)
                    tv_signin2.setTextColor(ContextCompat.getColor(MyApp.app, R.color.grey12))
                    ll_container_signin3.setBackgroundResource(R.drawable.shape_rec_circle_grey2)
                    iv_signin3.setImageResource(R.mipmap.ic_goldcoin_already)
                    tv_signin3.setTextColor(ContextCompat.getColor(MyApp.app, R.color.grey12))
                    ll_container_signin4.setBackgroundResource(R.drawable.shape_rec_circle_grey2)
                    iv_signin4.setImageResource(R.mipmap.ic_goldcoin_already)
                    tv_signin4.setTextColor(ContextCompat.getColor(MyApp.app, R.color.grey12))
                    ll_container_signin5.setBackgroundResource(R.drawable.shape_rec_circle_grey2)
                    iv_signin5.setImageResource(R.mipmap.ic_goldcoin_already)
                    tv_signin5.setTextColor(ContextCompat.getColor(MyApp.app, R.color.grey12))
                    ll_container_signin6.setBackgroundResource(R.drawable.shape_rec_circle_grey2)
                    iv_signin6.setImageResource(R.mipmap.ic_goldcoin_already)
                    tv_signin6.setTextColor(ContextCompat.getColor(MyApp.app, R.color.grey12))
                    if (bean.todayCheckinStatus == 1) {
                        ll_container_signin7.setBackgroundResource(R.drawable.shape_rec_circle_blue)
                        iv_signin7.setImageResource(R.mipmap.ic_goldcoin_gift)
                        tv_signin7.setTextColor(ContextCompat.getColor(MyApp.app, R.color.bg_grey_01))
                    } else {
                        ll_container_signin7.setBackgroundResource(R.drawable.shape_rec_circle_blue2)
                        iv_signin7.setImageResource(R.mipmap.ic_goldcoin_gift)
                        tv_signin7.setTextColor(ContextCompat.getColor(MyApp.app, R.color.white))
                    }
                }
                // All seven slots are grey, including slot 7, whose gift icon is replaced by the
                // claimed icon.
                7 -> {
                    //7天签到上限
                    ll_container_signin1.setBackgroundResource(R.drawable.shape_rec_circle_grey2)
                    iv_signin1.setImageResource(R.mipmap.ic_goldcoin_already)
                    tv_signin1.setTextColor(ContextCompat.getColor(MyApp.app, R.color.grey12))
                    ll_container_signin2.setBackgroundResource(R.drawable.shape_rec_circle_grey2)
                    iv_signin2.setImageResource(R.mipmap.ic_goldcoin_already)
                    tv_signin2.setTextColor(ContextCompat.getColor(MyApp.app, R.color.grey12))
                    ll_container_signin3.setBackgroundResource(R.drawable.shape_rec_circle_grey2)
                    iv_signin3.setImageResource(R.mipmap.ic_goldcoin_already)
                    tv_signin3.setTextColor(ContextCompat.getColor(MyApp.app, R.color.grey12))
                    ll_container_signin4.setBackgroundResource(R.drawable.shape_rec_circle_grey2)
                    iv_signin4.setImageResource(R.mipmap.ic_goldcoin_already)
                    tv_signin4.setTextColor(ContextCompat.getColor(MyApp.app, R.color.grey12))
                    ll_container_signin5.setBackgroundResource(R.drawable.shape_rec_circle_grey2)
                    iv_signin5.setImageResource(R.mipmap.ic_goldcoin_already)
                    tv_signin5.setTextColor(ContextCompat.getColor(MyApp.app, R.color.grey12))
                    ll_container_signin6.setBackgroundResource(R.drawable.shape_rec_circle_grey2)
                    iv_signin6.setImageResource(R.mipmap.ic_goldcoin_already)
                    tv_signin6.setTextColor(ContextCompat.getColor(MyApp.app, R.color.grey12))
                    ll_container_signin7.setBackgroundResource(R.drawable.shape_rec_circle_grey2)
                    iv_signin7.setImageResource(R.mipmap.ic_goldcoin_already)
                    tv_signin7.setTextColor(ContextCompat.getColor(MyApp.app, R.color.grey12))
                }
            }
        }
    }

    // Fills the three prize cards from the first three entries. Each card's bar has a max of
    // mustFragmentTypeCount and a progress of haveFragmentCount, and its label reads "have/must";
    // 2 of 5 shows "2/5" with the bar at 40 percent. Indices 0 to 2 are read directly, a null
    // entry skips only its own card, and a null list skips every card.
    private fun bindRewardsData(exchangeRewardDatas: List<ExchangeRewardData>?) {
        exchangeRewardDatas?.let { list ->
            list[0]?.let {
                // The logo is loaded through GlideUtil with this fragment passed in.
                GlideUtil.loadImgInFragment(this,
                    it.logoUrl,
                    iv_prize1)
                tv_prize1.text = it.name
                // The max is set before the progress because ProgressBar clamps progress to the
                // current max. The reverse order could cut the count off at an old, smaller max.
                pb_prize1.max = it.mustFragmentTypeCount
                pb_prize1.progress = it.haveFragmentCount
                tv_prize1_num.text = "${it.haveFragmentCount}/${it.mustFragmentTypeCount}"
            }
            list[1]?.let {
                GlideUtil.loadImgInFragment(this,
                    it.logoUrl,
                    iv_prize2)
                tv_prize2.text = it.name
                pb_prize2.max = it.mustFragmentTypeCount
                pb_prize2.progress = it.haveFragmentCount
                tv_prize2_num.text = "${it.haveFragmentCount}/${it.mustFragmentTypeCount}"
            }
            list[2]?.let {
                GlideUtil.loadImgInFragment(this,
                    it.logoUrl,
                    iv_prize3)
                tv_prize3.text = it.name
                pb_prize3.max = it.mustFragmentTypeCount
                pb_prize3.progress = it.haveFragmentCount
                tv_prize3_num.text = "${it.haveFragmentCount}/${it.mustFragmentTypeCount}"
            }
        }
    }

    // The grid has seven columns, so longer lists wrap into more rows; ten values give a row of
    // seven and a row of three.
    val layoutManger by lazy { GridLayoutManager(context, 7) }
    // Setup runs in this order: status bar padding, click listeners, then the grid's layout
    // manager and adapter, and finally the first fetch, so the grid is ready when data arrives.
    override fun initData() {
        super.initData()
        // The padding is applied only while a context is available; without one, this step is
        // skipped.
        context?.let { StatusBarUtil.setPaddingSmart(it, cl_container_gift) }

        // Every clickable view routes to onClick, which tells them apart by view id.
        iv_back_gift.setOnClickListener(this)
        iv_setting.setOnClickListener(this)
        ll_container_regular.setOnClickListener(this)
        iv_signin.setOnClickListener(this)
        ll_history_record.setOnClickListener(this)
        ll_container_prize1.setOnClickListener(this)
        ll_container_prize2.setOnClickListener(this)
        ll_container_prize3.setOnClickListener(this)
        tv_get_frag_free.setOnClickListener(this)

        // The layout manager is attached before the adapter so the grid can lay out its first
        // bind.
        rv_list.layoutManager = layoutManger
        rv_list.adapter = adapter
        fetchData()
    }

    // Resets pageNo and then requests the same reload used at startup.
    override fun refreshData() {
        pageNo = 1
        fetchData()
    }

    override fun getLayoutId() = R.layout.fragment_gift
    // Dispatches on the clicked view's id. A null view gives a null id, which matches no branch.
    override fun onClick(v: View?) {
        val id = v?.id
        if (id == R.id.iv_back_gift) {
            // These navigation calls pass the page's redirect URL and type from PageType to
            // AppNavigator.
            AppNavigator.instance.navigation(activity, PageType.Home.redirectUrl, PageType.Home.type)
        } else if (id == R.id.iv_setting) {
            AppNavigator.instance.navigation(activity, PageType.Settings.redirectUrl, PageType.Settings.type)
        } else if (id == R.id.ll_container_regular) {
            // The rules page is opened as a Href type with an empty Bundle and the regular string
            // as an extra argument.
            AppNavigator.instance.navigation(activity, BaseProtocolUrlConstants.ACTIVITY_REGULAR, PageType.Href.type, Bundle(), getString(R.string.regular))
        } else if (id == R.id.iv_signin) {
            // The presenter handles the sign-in; success comes back through onSignInSuccess, which
            // shows the reward dialog.
            giftFragmentPresenter.signIn()
        } else if (id == R.id.ll_history_record) {
            AppNavigator.instance.navigation(activity, PageType.FragHistoryRecord.redirectUrl, PageType.FragHistoryRecord.type)
        } else if (id == R.id.ll_container_prize1) {
            // The prize id comes from the last fetched entity. It falls back to -1 when entity,
            // its reward list or that entry is null.
            bundle.putInt("key_int",entity?.exchangeRewardDatas?.get(0)?.id?:-1)
            AppNavigator.instance.navigation(activity, PageType.FragmentExchangeReward.redirectUrl, PageType.FragmentExchangeReward.type, bundle)
        } else if (id == R.id.ll_container_prize2) {
            // Works like the first card, using index 1 of the same list.
            bundle.putInt("key_int",entity?.exchangeRewardDatas?.get(1)?.id?:-1)
            AppNavigator.instance.navigation(activity, PageType.FragmentExchangeReward.redirectUrl, PageType.FragmentExchangeReward.type, bundle)
        } else if (id == R.id.ll_container_prize3) {
            // Works like the first card, using index 2 of the same list.
            bundle.putInt("key_int",entity?.exchangeRewardDatas?.get(2)?.id?:-1)
            AppNavigator.instance.navigation(activity, PageType.FragmentExchangeReward.redirectUrl, PageType.FragmentExchangeReward.type, bundle)
        } else if (id == R.id.tv_get_frag_free) {
            // The free-fragment task is started on the video presenter. Its result arrives in
            // onDoFragQuestionTaskSuccess, which opens FragGetDialog.
            hiVideoPresenter.doFragQuestionTask()
        }

    }

}
