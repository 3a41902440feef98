/*
 * Lists installed apps in two tabs, user apps and system apps, and lets the user uninstall a user
 * app. onResume loads every app's info on a background thread. It then splits the results by
 * isSystem into userDatas and systemDatas on the main thread and refreshes both list adapters. A
 * two-page ViewPager2 adapter binds each page's RecyclerView to one of those adapters, and
 * TabLayoutMediator labels the pages from tabTitles. Tapping a user app opens a confirm dialog
 * that launches the uninstall screen with the row position as request code, and onActivityResult
 * uses that code to drop the row.
 */
package com.caldavio.watermelonclean.fragment.clean.file

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import com.afollestad.materialdialogs.MaterialDialog
import com.blankj.utilcode.util.TimeUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnItemClickListener
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.frank.wallet.base.BaseFragment
import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator
import com.caldavio.watermelonclean.MyApp
import com.caldavio.watermelonclean.R
import com.caldavio.watermelonclean.adapter.CommonViewHolder
import com.caldavio.watermelonclean.filesys.AppInfoBean
import com.caldavio.watermelonclean.filesys.ProcessManager
import com.caldavio.watermelonclean.utils.CommonUtil
import com.caldavio.watermelonclean.utils.ThreadUtil
import java.util.Date

class ProcessCleanFragment : BaseFragment(), OnItemClickListener{
    /**
     * Order must match vpAdapter's pages: index 0 is user apps and index 1 is system apps.
     */
    val tabTitles: MutableList<String> by lazy { ArrayList<String>() }

    /**
     * The same list instance backs adapter, so changing it and then calling notifyDataSetChanged
     * updates page 0 without handing the adapter a new list.
     */
    val userDatas: MutableList<AppInfoBean> by lazy { ArrayList<AppInfoBean>() }
    val systemDatas: MutableList<AppInfoBean> by lazy { ArrayList<AppInfoBean>() }
    val adapter: BaseQuickAdapter<AppInfoBean, BaseViewHolder> by lazy {
        object : BaseQuickAdapter<AppInfoBean, BaseViewHolder>(R.layout.item_process_clean, userDatas) {
            override fun convert(holder: BaseViewHolder, bean: AppInfoBean) {
                val time = TimeUtils.date2String(
                    Date(bean.lastUpdateTime),
                    "yyyy.MM.dd HH:mm:ss"
                )
                holder.setImageDrawable(com.caldavio.myqingli.R.id.iv_icon, bean.appIcon)
                    .setText(com.caldavio.myqingli.R.id.tv_title, bean.appName).setText(R.id.tv_time, time)
            }

        }
    }
    /**
     * Renders the same row layout as adapter but reads from systemDatas and has no click listener.
     */
    val systemAppAdapter: BaseQuickAdapter<AppInfoBean, BaseViewHolder> by lazy {
        object : BaseQuickAdapter<AppInfoBean, BaseViewHolder>(R.layout.item_process_clean, systemDatas) {
            override fun convert(holder: BaseViewHolder, bean: AppInfoBean) {
                // System rows hide the cv view, while user rows leave it as the layout defines it.
                holder.setGone(R.id.cv, true)
                val time = TimeUtils.date2String(
                    Date(bean.lastUpdateTime),
                    "yyyy.MM.dd HH:mm:ss"
                )
                holder.setImageDrawable(com.caldavio.myqingli.R.id.iv_icon, bean.appIcon)
                    .setText(com.caldavio.myqingli.R.id.tv_title, bean.appName).setText(R.id.tv_time, time)
            }

        }
    }

    override fun initData() {
        super.initData()
        // TabLayoutMediator reads these titles by page position, so both must be added before
        // attach.
        tabTitles.add(resources.getString(R.string.common_app))
        tabTitles.add(resources.getString(R.string.system_app))
        initCommonTitle(getString(R.string.clean_application))
        // Only the user-app list reacts to taps, so system apps cannot be uninstalled from this
        // screen.
        adapter.setOnItemClickListener(this)
        val vpContainer = requireView().findViewById<ViewPager2>(R.id.vp_container)
        vpContainer.setAdapter(vpAdapter)
        TabLayoutMediator(
            requireView().findViewById(R.id.tablayout),
            requireView().findViewById<ViewPager2>(R.id.vp_container)
        ) { tab: TabLayout.Tab, position ->
            tab.text = tabTitles[position]
        }.attach()
    }

    override fun getLayoutId(): Int = R.layout.fragment_process_clean

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A cancelled or failed uninstall leaves the list untouched.
        if (resultCode != Activity.RESULT_OK) return
        CommonUtil.showToast(getString(R.string.uninstall_success))
        // The request code is the row position sent from onItemClick; tapping the third row sends
        // 2, so removeAt(2) drops that app.
        userDatas.removeAt(requestCode)
        adapter.notifyDataSetChanged()
    }


    override fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
        // Indexing userDatas directly works because it is the adapter's backing list.
        val bean: AppInfoBean = userDatas[position]
        activity?.let { activity ->
            val dialog = MaterialDialog(activity)
            dialog.title(
                text = MyApp.app.getString(R.string.uninstall_app_tip) + bean.appName
            )
            dialog.positiveButton(R.string.confirm) {
                val intent = Intent(Intent.ACTION_DELETE)
                intent.data = Uri.parse(
                    "package:" + bean.appPackageName
                )
                // Asks the uninstaller to return a result code, which onActivityResult checks.
                intent.putExtra(Intent.EXTRA_RETURN_RESULT, true)
                // The position doubles as request code so the result can be mapped back to its
                // row.
                startActivityForResult(intent, position)
            }.negativeButton(R.string.cancel) {

            }.show()
        }
    }

    override fun onResume() {
        super.onResume()
        // Reloads on every resume, so the lists are also rebuilt after returning from the
        // uninstall screen.
        showLoadingDialog()
        ThreadUtil.runOnSubThread {
            val infos = ProcessManager.instance.getAllAppInfos(MyApp.app)
            ThreadUtil.runOnMainThread {
                // Both lists are cleared and refilled only on the main thread, after loading
                // finishes, so the adapters never see a half-built list.
                systemDatas.clear()
                userDatas.clear()
                for (appInfo in infos) {
                    if (appInfo.isSystem) {
                        systemDatas.add(appInfo)
                    } else {
                        userDatas.add(appInfo)
                    }
                }
                dismissLoadingDialog()
                adapter.notifyDataSetChanged()
                systemAppAdapter.notifyDataSetChanged()
            }
        }
    }

    val vpAdapter: RecyclerView.Adapter<CommonViewHolder> by lazy {
        object : RecyclerView.Adapter<CommonViewHolder>() {
            override fun getItemCount(): Int {
                // Fixed at two pages, one per entry in tabTitles.
                return 2
            }

            override fun onBindViewHolder(holder: CommonViewHolder, position: Int) {
                if (position == 0) {
                    // Page 0 gets the user-app adapter, and every other position gets the
                    // system-app adapter.
                    holder.itemView.findViewById<RecyclerView>(R.id.rv_list).adapter = adapter
                } else {
                    holder.itemView.findViewById<RecyclerView>(R.id.rv_list).adapter = systemAppAdapter
                }
            }

            override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CommonViewHolder {
                // Each page inflates the same list layout, and onBindViewHolder picks which
                // adapter it shows.
                val view = LayoutInflater.from(context)
                    .inflate(R.layout.include_list, parent, false)
                return CommonViewHolder(view)
            }
        }
    }
}
