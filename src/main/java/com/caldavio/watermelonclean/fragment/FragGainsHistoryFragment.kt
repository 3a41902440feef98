/*
 * Shows a paged history of fragment gains or losses, chosen by a boolean argument, in a list that
 * supports pull-to-refresh and load-more. pageNo drives every request: refreshData resets it to 1,
 * load-more increments it, and fetchData sends it with a page size of 20 and a type code.
 * onGetFragRecordSuccess replaces the list for page 1 and appends for later pages. isGain must be
 * read before the first fetchData call, because both the request type and the row sign depend on
 * it.
 */
package com.caldavio.watermelonclean.fragment

import androidx.recyclerview.widget.RecyclerView
import com.blankj.utilcode.util.ToastUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.frank.wallet.base.BaseFragment
import com.caldavio.watermelonclean.MyApp
import com.caldavio.watermelonclean.R
import com.caldavio.watermelonclean.bean.FragRecordBean
import com.caldavio.watermelonclean.contract.FragGainsHistoryFragmentContract
import com.caldavio.watermelonclean.presenter.FragGainsHistoryFragmentPresenter

class FragGainsHistoryFragment : BaseFragment(), FragGainsHistoryFragmentContract.View {
    /**
     * 1-based page index, shared by refresh, load-more and the success handler.
     */
    var pageNo: Int = 1
    val fragGainsHistoryFragmentPresenter: FragGainsHistoryFragmentPresenter by lazy {
        FragGainsHistoryFragmentPresenter(this)
    }
    val list: ArrayList<FragRecordBean> by lazy { arrayListOf() }
    val adapter: BaseQuickAdapter<FragRecordBean, BaseViewHolder> by lazy {
        object :
            BaseQuickAdapter<FragRecordBean, BaseViewHolder>(
                R.layout.item_gains_history_record,
                list
            ) {
            override fun convert(holder: BaseViewHolder, item: FragRecordBean) {
                // Joins name, sign and count; for example, a gain of 3 shows as the name followed
                // by "+3", and in loss mode it shows "-3".
                holder.setText(
                    R.id.tv_name, "${item.fragmentName}" + (if (isGain) "+" else "-") +
                            item.fragmentCount
                )
                holder.setText(R.id.tv_time, item.createTime)
                holder.setText(R.id.tv_type, item.questionName)
            }
        }
    }
    var isGain: Boolean = true

    override fun initData() {
        super.initData()
        showLoadingDialog()
        // Defaults to gains when there are no arguments or the key is absent.
        isGain = arguments?.getBoolean("key_boolean") ?: true
        loadMore()
        requireView().findViewById<RecyclerView>(R.id.rv_list).adapter = adapter
        adapter.setEmptyView(R.layout.layout_empty_view)
        fetchData()
    }

    private fun loadMore() {
        srl?.let { refreshLayout ->
            refreshLayout.setEnableLoadMore(true)
            refreshLayout.setOnLoadMoreListener {
                // Incremented before the fetch, so the request asks for the next page.
                pageNo++
                fetchData()
            }
        }
    }

    /**
     * 子类实现刷新数据逻辑
     */
    override fun refreshData() {
        pageNo = 1
        fetchData()
    }

    private fun fetchData() {
        // Sends 20 rows per page, with type "0" for gains and "1" for losses.
        fragGainsHistoryFragmentPresenter.getFragRecord(
            pageNo.toString(),
            20.toString(),
            "${if (isGain) 0 else 1}"
        )
    }

    override fun getLayoutId(): Int {
        return R.layout.include_list_refresh
    }

    override fun onGetFragRecordSuccess(listIn: List<FragRecordBean>?) {
        listIn?.let {
            // Page 1 means a first load or a refresh: the old rows are dropped, and load-more is
            // turned off when the first page is empty.
            if (pageNo == 1) {
                //首次加载或者下拉刷新
                list.clear()
                if (it.isEmpty()) {
                    //没有数据
                    srl?.setEnableLoadMore(false)
                } else {
                    srl?.setEnableLoadMore(true)
                }
            } else {
                // An empty later page ends the load-more animation and reports that no more data
                // remains.
                if (it.isEmpty()) {
                    srl?.finishLoadMore()
                    ToastUtils.showShort(MyApp.app.getString(R.string.no_more_data))
                }
            }
            // A null result skips this block entirely; otherwise the rows are appended after any
            // clear done above.
            list.addAll(it)
            adapter.notifyDataSetChanged()
        }

    }

}
