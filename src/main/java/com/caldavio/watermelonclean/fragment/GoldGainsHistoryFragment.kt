/*
 * Shows a paged list of gold coin records, either gains or spending, chosen by a boolean argument.
 * initData reads that flag, sets up load-more on srl, attaches the adapter, then fetches page
 * pageNo with 20 rows. The presenter answers through onGetGoldCoinHistorySuccess, which fills the
 * shared list that the adapter renders. refreshData sets pageNo back to 1, so the next result
 * replaces the list instead of being appended to it.
 */
package com.caldavio.watermelonclean.fragment

import androidx.recyclerview.widget.RecyclerView
import com.blankj.utilcode.util.ToastUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.frank.wallet.base.BaseFragment
import com.caldavio.watermelonclean.MyApp
import com.caldavio.watermelonclean.R
import com.caldavio.watermelonclean.bean.GoldHistoryBean
import com.caldavio.watermelonclean.contract.GoldGainsHistoryFragmentContract
import com.caldavio.watermelonclean.presenter.GoldGainsHistoryFragmentPresenter

class GoldGainsHistoryFragment : BaseFragment(), GoldGainsHistoryFragmentContract.View {

    val goldGainsHistoryFragmentPresenter by lazy { GoldGainsHistoryFragmentPresenter(this) }
    /**
     * The adapter holds this same list, so edits here only appear on screen after
     * notifyDataSetChanged.
     */
    val list by lazy { ArrayList<GoldHistoryBean>() }
    var pageNo = 1
    /**
     * Chooses both the request type and the sign shown before each amount.
     */
    var isGain = true

    val adapter: BaseQuickAdapter<GoldHistoryBean, BaseViewHolder> by lazy {
        object :
            BaseQuickAdapter<GoldHistoryBean, BaseViewHolder>(R.layout.item_gains_history_record, list) {
            override fun convert(holder: BaseViewHolder, item: GoldHistoryBean) {
                // isGain sets the prefix: a goldCount of 5 shows as "+5" when true and "-5" when
                // false, followed in both cases by the goldcoin string.
                holder.setText(com.caldavio.myqingli.R.id.tv_name, item.questionName)
                    .setText(R.id.tv_time, item.createTime)
                    .setGone(R.id.tv_type, true)
                    .setGone(R.id.tv_gold_gains_qty, false)
                    .setText(
                        R.id.tv_gold_gains_qty,
                        if (isGain) {
                            "+${item.goldCount}${resources.getString(R.string.goldcoin)}"
                        } else {
                            "-${item.goldCount}${resources.getString(R.string.goldcoin)}"
                        }
                    )
            }
        }
    }

    private fun fetchData() {
        // The page size is fixed at 20, and the last argument is "0" for gains and "1" otherwise;
        // all three are passed as strings.
        goldGainsHistoryFragmentPresenter.getGoldCoinHistory(pageNo.toString(), 20.toString(), if (isGain) "0" else "1")
    }

    private fun loadMore(){
        srl?.apply {
            setEnableLoadMore(true)
            setOnLoadMoreListener {
                // pageNo is raised before the request, so the success callback sees the page it
                // just asked for.
                pageNo++
                fetchData()
            }
        }
    }

    override fun initData() {
        super.initData()

        showLoadingDialog()

        // a missing flag reads as false; only absent arguments keep the default
        isGain = arguments?.getBoolean("key_boolean") ?: true

        loadMore()

        requireView().findViewById<RecyclerView>(R.id.rv_list).adapter = adapter
        adapter.setEmptyView(R.layout.layout_empty_view)

        fetchData()
    }
    override fun getLayoutId(): Int = R.layout.include_list_refresh

    override fun onGetGoldCoinHistorySuccess(data: List<GoldHistoryBean>?) {
        // A null result changes nothing, and the list and adapter stay as they were.
        data?.apply {

            // Page 1 means a first load or a refresh, so old rows are dropped, and load-more stays
            // on only if this page returned rows.
            if (pageNo == 1) {
                //刷新
                list.clear()
                if (data.isEmpty()) {
                    srl?.setEnableLoadMore(false)
                } else {
                    srl?.setEnableLoadMore(true)
                }
            } else {
                //加载更多
                if(data.isEmpty()) {
                    // An empty later page stops the loading indicator and shows a no-more-data
                    // toast, while pageNo stays at the empty page.
                    srl?.finishLoadMore()
                    ToastUtils.showShort(MyApp.app.getString(R.string.no_more_data))
                }
            }
            list.addAll(data)
            adapter.notifyDataSetChanged()
        }
    }

    override fun refreshData() {
        // Setting pageNo to 1 before fetching makes the success callback take the clearing branch.
        pageNo = 1
        fetchData()
    }
}
