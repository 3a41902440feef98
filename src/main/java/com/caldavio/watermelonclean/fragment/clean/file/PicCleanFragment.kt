/*
 * Shows the images emitted by PictureManager in a three-column grid, lets the user tick them
 * singly or all at once, and deletes the ticked ones through the app's content resolver. initData
 * sets up the title, buttons, grid spacing and adapter, then calls fetchData, which fills the
 * shared list. That list is the state everything shares: the adapter draws from it, clicks flip
 * each ImageFold's isChecked, and isAllChecked plus the delete button's enabled state and colour
 * are recomputed to match. Deleting drops the ticked rows from the list after the resolver calls.
 */
package com.caldavio.watermelonclean.fragment.clean.file

import android.annotation.SuppressLint
import android.graphics.Rect
import android.view.View
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnItemClickListener
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.frank.wallet.base.BaseFragment
import com.caldavio.watermelonclean.MyApp
import com.caldavio.watermelonclean.R
import com.caldavio.watermelonclean.filesys.ImageFold
import com.caldavio.watermelonclean.filesys.PictureManager
import com.caldavio.watermelonclean.utils.GlideUtil

import me.jessyan.autosize.utils.AutoSizeUtils

class PicCleanFragment : BaseFragment(), OnItemClickListener, View.OnClickListener {
    /**
     * The adapter is built over this same instance, so it is only changed in place (clear, addAll)
     * and each change is followed by notifyDataSetChanged.
     */
    val list: MutableList<ImageFold> by lazy {
        mutableListOf<ImageFold>()
    }
    val layoutManger: GridLayoutManager by lazy {
        GridLayoutManager(context, 3)
    }
    val adapter: BaseQuickAdapter<ImageFold, BaseViewHolder> by lazy {
        object :
            BaseQuickAdapter<ImageFold, BaseViewHolder>(R.layout.item_pic_clean_grid, list) {
            /**
             * Binds a cell from the item alone: the image comes from contentUri and the checkbox
             * mirrors isChecked. Ticking happens through onItemClick, which flips the flag and
             * rebinds.
             */
            override fun convert(holder: BaseViewHolder, item: ImageFold) {
                val iv = holder.getView<ImageView>(R.id.iv_img_clean)
                val cb = holder.getView<CheckBox>(R.id.cb)
                GlideUtil.loadImgUriInFragment(this@PicCleanFragment,item.contentUri,iv)
                cb.isChecked = item.isChecked
            }
        }
    }


    @SuppressLint("CheckResult")
    private fun fetchData() {
        // Each emission replaces the whole list rather than appending, so a repeated emission does
        // not duplicate rows.
        PictureManager.instance.getImageListObservable(MyApp.app)
            .subscribe {
                list.clear()
                list.addAll(it)
                adapter.notifyDataSetChanged()
            }
    }

    /**
     * True only while every item is ticked; it decides both the tv_select label and what the next
     * tv_select tap sets each item to.
     */
    var isAllChecked = false
    override fun initData() {
        super.initData()
        //初始化公共标题
        initCommonTitle(getString(R.string.clean_pic))

        requireView().findViewById<TextView>(R.id.tv_select).visibility = View.VISIBLE
        requireView().findViewById<TextView>(R.id.tv_select).setOnClickListener(this)
        requireView().findViewById<TextView>(R.id.tv_delete).setOnClickListener(this)

        requireView().findViewById<RecyclerView>(R.id.rv_list).layoutManager = layoutManger
        requireView().findViewById<RecyclerView>(R.id.rv_list)
            .addItemDecoration(object : RecyclerView.ItemDecoration() {
                override fun getItemOffsets(
                    outRect: Rect,
                    view: View,
                    parent: RecyclerView,
                    state: RecyclerView.State
                ) {
                    super.getItemOffsets(outRect, view, parent, state)
                    // Span count is 3, so position modulo 3 gives the column, e.g. position 4 is
                    // column 1. The outer columns get 11dp on their inner side and 0 at the edge,
                    // the middle gets 5dp on each side, so both column gaps come to 16dp.
                    when (parent.getChildAdapterPosition(view) % 3) {
                        0 -> {
                            outRect.left = AutoSizeUtils.dp2px(context, 0f)
                            outRect.right = AutoSizeUtils.dp2px(context, 11f)
                        }
                        1 -> {
                            outRect.left = AutoSizeUtils.dp2px(context, 5f)
                            outRect.right = AutoSizeUtils.dp2px(context, 5f)
                        }
                        2 -> {
                            outRect.left = AutoSizeUtils.dp2px(context, 11f)
                            outRect.right = AutoSizeUtils.dp2px(context, 0f)
                        }
                    }


                }
            })
        adapter.setOnItemClickListener(this)
        requireView().findViewById<RecyclerView>(R.id.rv_list).adapter = adapter

        // Runs after the adapter is attached, so the refresh in fetchData reaches the
        // RecyclerView.
        fetchData()
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_pic_clean
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.tv_select -> {
                // 全选
                list.forEach {
                    // Every item gets the opposite of the old flag before the flag flips. With
                    // some items ticked and isAllChecked false, a tap ticks all of them instead of
                    // inverting each one.
                    it.isChecked = !isAllChecked
                }

                isAllChecked = !isAllChecked
                if (isAllChecked) {
                    requireView().findViewById<TextView>(R.id.tv_select).text =
                        getString(R.string.cancel)
                    requireView().findViewById<TextView>(R.id.tv_delete).isEnabled = true
                    requireView().findViewById<TextView>(R.id.tv_delete)
                        .setBackgroundResource(R.color.blue05)
                } else {
                    requireView().findViewById<TextView>(R.id.tv_select).text =
                        getString(R.string.quanxuan)
                    requireView().findViewById<TextView>(R.id.tv_delete).isEnabled = false
                    requireView().findViewById<TextView>(R.id.tv_delete)
                        .setBackgroundResource(R.color.grey10)
                }

            }
            R.id.tv_delete -> {
                // 删除
                list.forEach {
                    // The row is matched by its content URI plus an _id selection built from the
                    // item's id. The returned count is not checked.
                    if (it.isChecked) {
                        MyApp.app.contentResolver.delete(
                            it.contentUri,
                            "_id = ?",
                            arrayOf(it.id.toString())
                        );
                    }
                }
                requireView().findViewById<TextView>(R.id.tv_delete).isEnabled = false
                requireView().findViewById<TextView>(R.id.tv_delete)
                    .setBackgroundResource(R.color.grey10)
                // filter builds a new list before clear runs, so the survivors can be copied back
                // into the instance the adapter holds.
                list.filter {
                    !it.isChecked
                }.apply {
                    list.clear()
                    list.addAll(this)
                }

            }
        }
        // Shared refresh for both branches, so the checkbox states and removed rows redraw.
        adapter.notifyDataSetChanged()
    }

    override fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
        // Flips the tapped item, then derives the button state from the whole list rather than
        // tracking it step by step.
        list[position].isChecked = !list[position].isChecked

        if (list.filter {
                it.isChecked
            }.size > 0) {
            requireView().findViewById<TextView>(R.id.tv_delete).isEnabled = true
            requireView().findViewById<TextView>(R.id.tv_delete)
                .setBackgroundResource(R.color.blue05)
        } else {
            requireView().findViewById<TextView>(R.id.tv_delete).isEnabled = false
            requireView().findViewById<TextView>(R.id.tv_delete)
                .setBackgroundResource(R.color.grey10)
        }

        // For example, with 3 of 3 ticked the label switches to cancel and isAllChecked becomes
        // true, so the next tv_select tap clears every item.
        if (list.filter {
                it.isChecked
            }.size == list.size) {
            requireView().findViewById<TextView>(R.id.tv_select).text =
                getString(R.string.cancel)
            isAllChecked = true
        } else {
            requireView().findViewById<TextView>(R.id.tv_select).text =
                getString(R.string.quanxuan)
            isAllChecked = false
        }

        adapter.notifyDataSetChanged()
    }
}
