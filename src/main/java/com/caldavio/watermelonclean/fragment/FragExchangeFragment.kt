/*
 * Shows the fragments a user has collected toward one reward and lets them exchange the reward
 * once every fragment is complete. The flow is initData, then fetchData (reward id taken from the
 * arguments), then the presenter, then onFetchDataSuccess, which stores entity and calls updateUi
 * to fill the five-column grid and possibly enable the exchange button. Tapping that button opens
 * a contact dialog. Each of its three inputs updates a contact field and rechecks whether
 * submitting is allowed. Submitting sends entity's id together with the contact fields through
 * exchangeReward, and success only shows a toast.
 */
package com.caldavio.watermelonclean.fragment

import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.blankj.utilcode.util.RegexUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.frank.wallet.base.BaseFragment
import com.caldavio.common.base.BaseDialogFragment
import com.caldavio.watermelonclean.R
import com.caldavio.watermelonclean.bean.FragExchangeBean
import com.caldavio.watermelonclean.bean.FragmentDataExchange
import com.caldavio.watermelonclean.contract.FragExchangeFragmentContract
import com.caldavio.watermelonclean.presenter.FragExchangeFragmentPresenter
import com.caldavio.watermelonclean.utils.CommonUtil
import com.caldavio.watermelonclean.utils.GlideUtil
import me.jessyan.autosize.utils.AutoSizeUtils

class FragExchangeFragment : BaseFragment(), FragExchangeFragmentContract.View,
    View.OnClickListener {
    /**
     * Built lazily with this fragment as its view, so its results come back through
     * onFetchDataSuccess and onExchangeRewardSuccess.
     */
    val fragExchangeFragmentPresenter: FragExchangeFragmentPresenter by lazy {
        FragExchangeFragmentPresenter(
            this
        )
    }

    /**
     * One dialog instance is reused for every tap, and changeBtLoginState reads the custom view of
     * whichever showing is current.
     */
    val dialogFragment: BaseDialogFragment = BaseDialogFragment()

    val layoutManger: GridLayoutManager by lazy {
        GridLayoutManager(context, 5)
    }
    /**
     * Backing list handed to the adapter by reference; updateUi changes it in place and then
     * notifies the adapter instead of creating a new list.
     */
    val list: MutableList<FragmentDataExchange> by lazy { arrayListOf() }
    val adapter: BaseQuickAdapter<FragmentDataExchange, BaseViewHolder> by lazy {
        object :
            BaseQuickAdapter<FragmentDataExchange, BaseViewHolder>(R.layout.item_frag_exchange, list) {
            override fun convert(holder: BaseViewHolder, item: FragmentDataExchange) {
                holder.setText(R.id.tv_frag_name, item.name)
                // Shows collected over required, for example "3/5".
                holder.setText(R.id.tv_frag_count, "${item.haveCount}/${item.mustCount}")
            }
        }
    }
    /**
     * These hold the trimmed text of the dialog's three inputs; onShow resets them to empty each
     * time the dialog opens.
     */
    var contactName = ""
    var contactPhone = ""
    var contactAddress = ""

    override fun getLayoutId(): Int {
        return R.layout.fragment_frag_exchange
    }

    private fun fetchData() {
        val arguments = arguments
        if (arguments != null) {
            // Bundle.getInt returns 0 when the key is absent, so a missing reward id still
            // triggers a fetch, sent as "0".
            val rewardId = arguments.getInt("key_int")
            showLoadingDialog()
            fragExchangeFragmentPresenter.fetchData(rewardId.toString())
        }
    }

    /**
     * Last bean received from the presenter; it stays null until the first success and is read
     * both by updateUi and by the dialog's submit handler.
     */
    var entity: FragExchangeBean? = null
    private fun updateUi() {
        entity?.let {
            GlideUtil.loadImgInFragment(
                this,
                it.placardUrl, requireView().findViewById(R.id.iv_poster)
            )

            list.clear()
            list.addAll(it.fragmentDatas)
            // The exchange button is enabled only once every fragment has been fully collected
            val collected = arrayListOf<FragmentDataExchange>()
            list.forEach { t ->
                if (t.haveCount >= t.mustCount) {
                    collected.add(t)
                }
            }
            // With 3 fragments and all 3 complete, 3 >= 3 enables the button; with 2 of 3 complete
            // it is left as it was. An empty fragment list also passes, because 0 >= 0.
            if (collected.size >= list.size) {
                requireView().findViewById<TextView>(R.id.tv_frag_exchange).isEnabled = true
                requireView().findViewById<TextView>(R.id.tv_frag_exchange)
                    .setBackgroundResource(R.mipmap.ic_bg_exchange)
            }
            adapter.notifyDataSetChanged()
        }
    }

    override fun initData() {
        super.initData()
        initCommonTitle(getString(R.string.frag_exchange), false)
        requireView().findViewById<TextView>(R.id.tv_frag_exchange).setOnClickListener(this)
        requireView().findViewById<RecyclerView>(R.id.rv_list).apply {
            layoutManager = layoutManger
            // The spacer footer is added to the adapter before the adapter is attached to the
            // RecyclerView.
            this@FragExchangeFragment.adapter.addFooterView(footView)
            adapter = this@FragExchangeFragment.adapter
        }
        // Runs after the RecyclerView is wired, so the data that arrives fills an adapter that is
        // already attached.
        fetchData()
    }

    /**
     * Each read builds a new 15dp-high FrameLayout, with dp converted to px through AutoSize;
     * initData reads it once to use as bottom spacing in the list.
     */
    val footView: View
        get() {
            val frameLayout = FrameLayout(requireContext())
            frameLayout.layoutParams = ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                AutoSizeUtils.dp2px(requireContext(), 15f)
            )
            return frameLayout
        }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.tv_frag_exchange -> {
                // Opens the contact dialog; it can't be dismissed by tapping outside and isn't
                // shown full window. All wiring happens in onShow, against that showing's view.
                dialogFragment.showDialog(
                    fragmentManager,
                    R.layout.dialog_exchange_contact,
                    canceledOnTouchOutside = false,
                    fullWindow = false,
                    onShow = {
                        contactName = ""; contactPhone = ""; contactAddress = ""
                        it.findViewById<EditText>(R.id.et_name)
                            .addTextChangedListener(object : TextWatcher {
                                // Each watcher writes its trimmed text into its field and then
                                // re-evaluates the submit button, so the button tracks all three
                                // inputs together.
                                override fun afterTextChanged(s: Editable?) {
                                    contactName = s.toString().trim()
                                    changeBtLoginState()
                                }

                                override fun beforeTextChanged(
                                    s: CharSequence?,
                                    start: Int,
                                    count: Int,
                                    after: Int
                                ) {
                                }

                                override fun onTextChanged(
                                    s: CharSequence?,
                                    start: Int,
                                    before: Int,
                                    count: Int
                                ) {
                                }
                            })

                        it.findViewById<EditText>(R.id.et_phone_num)
                            .addTextChangedListener(object : TextWatcher {
                                override fun afterTextChanged(s: Editable?) {
                                    contactPhone = s.toString().trim()
                                    changeBtLoginState()
                                }

                                override fun beforeTextChanged(
                                    s: CharSequence?,
                                    start: Int,
                                    count: Int,
                                    after: Int
                                ) {
                                }

                                override fun onTextChanged(
                                    s: CharSequence?,
                                    start: Int,
                                    before: Int,
                                    count: Int
                                ) {
                                }
                            })
                        it.findViewById<EditText>(R.id.et_destination_address)
                            .addTextChangedListener(object : TextWatcher {
                                override fun afterTextChanged(s: Editable?) {
                                    contactAddress = s.toString().trim()
                                    changeBtLoginState()
                                }

                                override fun beforeTextChanged(
                                    s: CharSequence?,
                                    start: Int,
                                    count: Int,
                                    after: Int
                                ) {
                                }

                                override fun onTextChanged(
                                    s: CharSequence?,
                                    start: Int,
                                    before: Int,
                                    count: Int
                                ) {
                                }
                            })
                        it.findViewById<TextView>(R.id.tv_submit).setOnClickListener(object :
                            View.OnClickListener {
                            // Dismisses before sending the request; if entity is still null,
                            // nothing is sent.
                            override fun onClick(v: View?) {
                                dialogFragment.dismiss()
                                entity?.let {
                                    fragExchangeFragmentPresenter.exchangeReward(
                                        it.id.toString(),
                                        contactName, contactPhone, contactAddress
                                    )
                                }
                            }
                        })

                        it.findViewById<ImageView>(R.id.iv_dissmis).setOnClickListener(object :
                            View.OnClickListener {
                            override fun onClick(v: View?) {
                                dialogFragment.dismiss()
                            }
                        })
                    }

                )
            }
        }
    }


    /**
     * Submit is allowed only when the phone passes RegexUtils.isMobileExact and the name and
     * address are non-empty after trimming. For example, the phone "123" keeps it disabled even
     * when the other two fields are filled.
     */
    private fun changeBtLoginState() {
        val canSubmit =
            !TextUtils.isEmpty(contactPhone) && RegexUtils.isMobileExact(contactPhone) && !TextUtils.isEmpty(
                contactName
            ) && !TextUtils.isEmpty(contactAddress)
        // Reached only from the watchers attached in onShow; the !! throws if customView is null.
        dialogFragment.customView!!.findViewById<TextView>(R.id.tv_submit).isEnabled = canSubmit
    }

    override fun onFetchDataSuccess(fragExchangeBean: FragExchangeBean?) {
        // A null bean clears entity, so updateUi does nothing and a later submit sends no request.
        entity = fragExchangeBean
        updateUi()
    }

    override fun onExchangeRewardSuccess(str: String?) {
        // The returned string is not used; the only outcome is the success toast.
        CommonUtil.showToast(getString(R.string.exchange_success))
    }

}
