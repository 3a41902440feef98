/*
 * Base class for fragments that inflates the getLayoutId layout and looks up optional shared views
 * by fixed ids. It wires pull-to-refresh on srl to refreshData and runs initData at most once per
 * view lifetime. Outside a pager, initData runs in onActivityCreated. Inside a pager, it waits
 * until setUserVisibleHint(true) arrives and a view exists. isBusinessDone guards against a second
 * run, and onDestroyView clears it together with the visibility latch, so a recreated view loads
 * again. When useEventBus returns true, the fragment is registered with EventBus from onCreateView
 * to onDestroyView. Every lifecycle step is logged under TAG.
 */
package com.frank.wallet.base

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.caldavio.common.R
import com.caldavio.common.base.BaseView
import com.caldavio.common.base.CommonActivity
import com.caldavio.common.base.LoadingDialog
import com.caldavio.common.base.utils.LogUtil
import com.caldavio.common.base.utils.StatusBarUtil
import org.greenrobot.eventbus.EventBus

abstract class BaseFragment : Fragment(), BaseView {

    /**
     * Assigned in onCreate, so reading it earlier throws because it is lateinit.
     */
    lateinit var fragmentActivity: FragmentActivity
    var titleView: TextView?=null
        private set
    var ivBack: ImageView? = null
        private set
    private var viewLine: View? = null
    private var contentView: View? = null
    var srl: SmartRefreshLayout? = null
        private set
    private var isBusinessDone = false// 数据请求是否完成（一次完整请求只能写在 onActivityCreated 或者 onCreateView 或者 setUserVisibleHint 里）
    /**
     * Set true by the first setUserVisibleHint call and never cleared, which switches loading to
     * wait for visibility.
     */
    private var isInPager = false
    /**
     * Latched true by a visible hint, and a later false hint does not clear it; only onDestroyView
     * resets it.
     */
    private var visibleToUser = false
    private  var commonTitleContainer: ViewGroup? = null
    open fun initData() {
        LogUtil.d("${javaClass.simpleName}:initData", TAG)
    }
    /**
     * Starts true and is false only between onCreateView and onDestroyView; isDestory returns it.
     */
    var isDestroyView = true
    /**
     * Besides closing the dialog, it stops srl's refresh and load-more animations when the layout
     * has one.
     */
    override fun hideLoading() {
        dismissLoadingDialog()
        srl?.finishLoadMore()
        srl?.finishRefresh()
    }

    override fun isDestory(): Boolean {
        return isDestroyView
    }

    override fun onDestroy() {
        super.onDestroy()
        LogUtil.d("${javaClass.simpleName}:onDestroy", TAG)
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        LogUtil.d("${javaClass.simpleName}:onAttach", TAG)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        LogUtil.d("${javaClass.simpleName}:onActivityCreated",
            TAG
        )
        // Traces: with no hint ever given, isInPager is false and data loads here. A pager page
        // with a false hint skips this and waits for setUserVisibleHint(true). A page whose true
        // hint came before the view loads here because visibleToUser is latched.
        if (!isInPager || visibleToUser) {
            isBusinessDone = true
            initData()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        LogUtil.d("${javaClass.simpleName}:onCreate",
            TAG
        )
        // activity!! throws if the fragment is detached; onCreate runs after onAttach, so the host
        // is normally set.
        fragmentActivity = activity!!
    }

    override fun onDestroyView() {
        super.onDestroyView()
        isDestroyView = true
        contentView = null
        LogUtil.d("${javaClass.simpleName}:onDestroyView",
            TAG
        )
        visibleToUser = false
        // Clearing these lets the next view instance load data again through onActivityCreated or
        // a visible hint.
        isBusinessDone = false
        if (useEventBus()) {
            // Pairs with register in onCreateView, so useEventBus must answer the same both times.
            EventBus.getDefault().unregister(this)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        isDestroyView = false
        LogUtil.d("${javaClass.simpleName}:onCreateView",
            TAG
        )
        if (useEventBus()) {
            EventBus.getDefault().register(this)
        }
        // Any of the ids below that the layout lacks stays null, which is why every view field is
        // nullable.
        contentView = inflater.inflate(getLayoutId(), null)
        contentView?.run {
            srl= findViewById(R.id.srl)
            ivBack = findViewById(R.id.iv_back)
            titleView = findViewById(R.id.tv_title)
            viewLine = findViewById(R.id.view_line)
            commonTitleContainer =  findViewById(R.id.cl_common_title_container)
        }
        srl?.run {
            // Auto load-more is off; a pull-down calls refreshData, and hideLoading ends the
            // refresh animation.
            setEnableAutoLoadMore(false)
            setOnRefreshListener {
                refreshData()
            }
        }
        return contentView
    }

    /**
     * Uses views found in onCreateView, so calling it earlier does nothing; the defaults give an
     * empty title and a visible divider.
     */
    fun initCommonTitle(title: String = "", isHideLine: Boolean = false) {
        commonTitleContainer?.run {
            StatusBarUtil.setPaddingSmart(context, this)
        }
        ivBack?.setOnClickListener {
            // The back icon finishes the whole host activity rather than popping a fragment.
            activity?.finish()
        }
        titleView?.text=title
        viewLine?.visibility = if (isHideLine) View.GONE else View.VISIBLE
    }

    override fun onDetach() {
        super.onDetach()
        LogUtil.d("${javaClass.simpleName}:onDetach",
            TAG
        )
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        LogUtil.d("${javaClass.simpleName}:onHiddenChanged hidden=$hidden",
            TAG
        )
    }

    override fun onPause() {
        super.onPause()
        LogUtil.d("${javaClass.simpleName}:onPause",
            TAG
        )
    }
    open fun refreshData() { }

    override fun onResume() {
        super.onResume()
        LogUtil.d("${javaClass.simpleName}:onResume",
            TAG
        )
    }

    override fun onStart() {
        super.onStart()
        LogUtil.d("${javaClass.simpleName}:onStart",
            TAG
        )
    }
    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        isInPager = true
        if (isVisibleToUser) {
            visibleToUser = true
        }
        // A visible hint that arrives before onCreateView only latches visibleToUser, and the load
        // then happens in onActivityCreated.
        if (!isBusinessDone && isVisibleToUser && contentView != null) {
            isBusinessDone = true
            initData()
        }
        LogUtil.d("${javaClass.simpleName}:isVisibleToUser=$isVisibleToUser",
            TAG
        )
    }

    override fun onStop() {
        super.onStop()
        LogUtil.d("${javaClass.simpleName}:onStop",
            TAG
        )
    }

    abstract fun getLayoutId(): Int

    val loadingDialog: LoadingDialog by lazy { LoadingDialog().apply { setCancelable(true) } }
    fun dismissLoadingDialog() {
        loadingDialog?.run {
            if (dialog?.isShowing == true)
                dismiss()
        }
    }

    fun showLoadingDialog(){
        // Uses the host's fragment manager through fragmentActivity, so it needs onCreate to have
        // run.
        loadingDialog?.show(fragmentActivity.supportFragmentManager)
    }
    inline fun <reified T : BaseFragment> startFragment(bundle: Bundle? = null) {
        // Returns without doing anything when the fragment is not attached to an activity.
        val ctx = activity ?: return
        val intent = Intent(ctx, CommonActivity::class.java)
        intent.putExtra(KEY_CLASS, T::class.java)
        intent.putExtra(KEY_BUNDLE_FRAG, bundle ?: Bundle())
        ctx.startActivity(intent)
    }
    open fun useEventBus(): Boolean = false
    companion object {
        /**
         * These extra keys are shared with BaseActivity.startFragment.
         */
        val KEY_CLASS="key_class"
        val KEY_BUNDLE_FRAG="key_bundle_frag"
        val TAG="BaseFragment"
        /**
         * Builds T by reflection through its public no-argument constructor, which throws if T
         * lacks one, and attaches an empty arguments bundle.
         */
        inline fun <reified T : BaseFragment> newInstance(): T {
            val bundle = Bundle()
            return T::class.java.newInstance().apply {
                arguments = bundle
            }
        }
    }

}
