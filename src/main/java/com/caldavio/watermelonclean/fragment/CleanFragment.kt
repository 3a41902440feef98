/*
 * Builds the cleaning home screen with a storage summary at the top and a three-column grid of six
 * cleaning categories. initData sets the status-bar padding, wires the grid's layout manager,
 * spacing, adapter and click listener, then fills the storage text. A tap first checks storage
 * permission and then opens the category page through AppNavigator. The grid position decides the
 * page, so the order of list must match the branches in onItemClick.
 */
package com.caldavio.watermelonclean.fragment

import android.graphics.Rect
import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.blankj.utilcode.util.ConvertUtils
import com.blankj.utilcode.util.PermissionUtils
import com.blankj.utilcode.util.SDCardUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnItemClickListener
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.frank.wallet.base.BaseFragment
import com.caldavio.common.base.utils.StatusBarUtil
import com.caldavio.watermelonclean.AppNavigator
import com.caldavio.watermelonclean.R
import com.caldavio.watermelonclean.activity.MainActivity
import com.caldavio.watermelonclean.bean.PageType
import com.caldavio.watermelonclean.utils.CommonUtil
import me.jessyan.autosize.utils.AutoSizeUtils

class CleanFragment : BaseFragment(), OnItemClickListener {
    /**
     * The span count of 3 must agree with the % 3 column test in the item decoration.
     */
    val layoutManger: GridLayoutManager by lazy {
        GridLayoutManager(context, 3)
    }

    private fun initAd() {
        activity
    }

    private fun initTop() {
        val allMem = CommonUtil.getTotalMemory(context)
        val allStorage = CommonUtil.getTotalMemory(context)
        val avail = CommonUtil.getAvailMemory(context)

        // Used space is external total minus external available, formatted with two decimals. For
        // example, 64 GB total and 16 GB available gives 48 GB used.
        val usedStorage: String =
            ConvertUtils.byte2FitMemorySize(SDCardUtils.getExternalTotalSize() - SDCardUtils.getExternalAvailableSize(), 2)

        val availStorage: String =
            ConvertUtils.byte2FitMemorySize(SDCardUtils.getExternalAvailableSize(), 2)

        val allSt: String =
            ConvertUtils.byte2FitMemorySize(SDCardUtils.getExternalTotalSize(), 2)

        // The string resource takes the available size first and the used size second.
        requireView().findViewById<TextView>(R.id.tv_storage_desc).text =
            String.format(resources.getString(R.string.storage_desc), availStorage, usedStorage)

        // Integer arithmetic truncates the percentage. For example, a total of 100 and 37
        // available gives (63 * 100) / 100 = 63%.
        requireView().findViewById<TextView>(R.id.tv_storage_percent).text =
            "${((SDCardUtils.getExternalTotalSize() - SDCardUtils.getExternalAvailableSize()) * 100 / SDCardUtils.getExternalTotalSize())}%"
    }

    /**
     * The order here fixes each category's grid position: 0 is app, 1 picture, 2 video, 3 music, 4
     * zip and 5 file, matching the onItemClick branches.
     */
    val list: MutableList<Pair<Int, String>> by lazy {
        mutableListOf(
            Pair(R.mipmap.ic_clean_app, resources.getString(R.string.clean_application)),
            Pair(R.mipmap.ic_clean_image, resources.getString(R.string.clean_pic)),
            Pair(R.mipmap.ic_clean_video, resources.getString(R.string.clean_video)),
            Pair(R.mipmap.ic_clean_music, resources.getString(R.string.clean_music)),
            Pair(R.mipmap.ic_clean_zip, resources.getString(R.string.clean_zip)),
            Pair(R.mipmap.ic_clean_file, resources.getString(R.string.clean_file))
        )
    }
    val adapter: BaseQuickAdapter<Pair<Int, String>, BaseViewHolder> by lazy {
        object : BaseQuickAdapter<Pair<Int, String>, BaseViewHolder>(R.layout.item_clean_grid, list) {
            /**
             * Each cell binds the Pair's first value as the icon resource and its second value as
             * the label.
             */
            override fun convert(holder: BaseViewHolder, item: Pair<Int, String>) {
                holder.setImageResource(R.id.iv_item_clean_grid, item.first)
                holder.setText(R.id.tv_item_clean_grid, item.second)
            }
        }
    }

    override fun initData() {
        super.initData()

        // Padding is added to the root container so content sits below the status bar.
        StatusBarUtil.setPaddingSmart(context, requireView().findViewById<ConstraintLayout>(R.id.cl_container_clean))

        requireView().findViewById<RecyclerView>(R.id.rv_list).layoutManager = layoutManger

        // The column is the adapter position % 3. Insets are left 0/right 8 dp for the left
        // column, 4/4 for the middle and 8/0 for the right. Adjacent cells are therefore 8+4 = 12
        // dp apart on both gaps, and the outer edges stay flush.
        requireView().findViewById<RecyclerView>(R.id.rv_list).addItemDecoration(object : RecyclerView.ItemDecoration() {
            override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
                super.getItemOffsets(outRect, view, parent, state)
                when (parent.getChildAdapterPosition(view) % 3) {
                    0 -> {
                        outRect.left = AutoSizeUtils.dp2px(context, 0f)
                        outRect.right = AutoSizeUtils.dp2px(context, 8f)
                        return
                    }
                    1 -> {
                        outRect.left = AutoSizeUtils.dp2px(context, 4f)
                        outRect.right = AutoSizeUtils.dp2px(context, 4f)
                        return
                    }
                    2 -> {
                        outRect.left = AutoSizeUtils.dp2px(context, 8f)
                        outRect.right = AutoSizeUtils.dp2px(context, 0f)
                        return
                    }
                }
            }
        })
        // The click listener is registered on the adapter before it is attached to the
        // RecyclerView.
        adapter.setOnItemClickListener(this)
        requireView().findViewById<RecyclerView>(R.id.rv_list).adapter = adapter

        // The storage summary is filled only after the list is wired, and it reads sizes once with
        // no later refresh.
        initTop()
        initAd()
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_clean
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Both the ad container and the root container have their child views removed when the
        // view is torn down.
        requireView().findViewById<RelativeLayout>(R.id.fl_container_ad_clean)?.removeAllViews()
        requireView().findViewById<ConstraintLayout>(R.id.cl_container_clean)?.removeAllViews()
    }

    override fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
        // Without storage permission the tap is dropped. The permission request is made only when
        // the host is MainActivity, and the tap is not replayed afterwards.
        if (!PermissionUtils.isGranted("STORAGE")) {
            if (activity is MainActivity) {
                (activity as MainActivity).requestSDCardPermissions()
            }
            return
        }

        // Positions outside 0 to 5 fall through with no navigation.
        when (position) {
            0 -> {
                AppNavigator.instance.navigation(
                    activity,
                    PageType.ProcessClean.redirectUrl,
                    PageType.ProcessClean.type
                )
            }
            1 -> {
                AppNavigator.instance.navigation(
                    activity,
                    PageType.PictureClean.redirectUrl,
                    PageType.PictureClean.type
                )
            }
            2 -> {
                AppNavigator.instance.navigation(
                    activity,
                    PageType.VideoClean.redirectUrl,
                    PageType.VideoClean.type
                )
            }
            3 -> {
                AppNavigator.instance.navigation(
                    activity,
                    PageType.MusicClean.redirectUrl,
                    PageType.MusicClean.type
                )
            }
            4 -> {
                AppNavigator.instance.navigation(
                    activity,
                    PageType.ZipClean.redirectUrl,
                    PageType.ZipClean.type
                )
            }
            5 -> {
                AppNavigator.instance.navigation(
                    activity,
                    PageType.FileClean.redirectUrl,
                    PageType.FileClean.type
                )
            }
        }
    }
}
