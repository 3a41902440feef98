/*
 * Base class for activities that inflates the layout given by getLayoutId, applies ImmersionBar to
 * the system bars, and then calls the initView hook, in that order. It also supplies a loading
 * dialog that is created lazily and shared for the activity's lifetime, and a storage permission
 * request that sends the user to settings on denial. It has two ways to open a BaseFragment: start
 * CommonActivity with the fragment's class in the extras, or replace a container in this activity
 * and push the change onto the back stack.
 */
package com.frank.wallet.base

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.MotionEvent
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.FragmentTransaction
import com.afollestad.materialdialogs.MaterialDialog
import com.blankj.utilcode.util.KeyboardUtils
import com.blankj.utilcode.util.PermissionUtils
import com.gyf.immersionbar.ImmersionBar
import com.caldavio.common.R
import com.caldavio.common.base.BaseView
import com.caldavio.common.base.CommonActivity
import com.caldavio.common.base.LoadingDialog

abstract class BaseActivity : AppCompatActivity(), BaseView {
    open fun initView() {}
    override fun hideLoading() {}

    /**
     * Reports the activity's own isDestroyed flag, so BaseView callers can check it before
     * touching UI.
     */
    override fun isDestory(): Boolean {
        return isDestroyed
    }

    abstract fun getLayoutId(): Int

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The layout must be set before initView runs, so that view lookups made inside initView
        // find the inflated views.
        setContentView(getLayoutId())
        ImmersionBar.with(this).init()
        initView()
    }

    override fun onTouchEvent(event: MotionEvent?): Boolean {
        // Only touches that no child view consumed reach here; they close a visible soft keyboard
        // and are still passed on to super.
        if (KeyboardUtils.isSoftInputVisible(this))
            KeyboardUtils.hideSoftInput(this)
        return super.onTouchEvent(event)
    }

    fun requestSDCardPermissions() {
        PermissionUtils.permissionGroup("STORAGE")
            .rationale { _, shouldRequest -> shouldRequest.again(true) }//在shouldRequest.again()方法被调用后，会再次进行申请
            .callback(object : PermissionUtils.FullCallback {
                override fun onGranted(granted: MutableList<String>) {
                }
                // The dialog cannot be closed by tapping outside it; its OK button dismisses it
                // and opens this app's details page in system settings.
                override fun onDenied(deniedForever: MutableList<String>, denied: MutableList<String>) {
                    MaterialDialog(this@BaseActivity)
                        .cancelOnTouchOutside(false)
                        .title(R.string.sdpermissons)
                        .message(R.string.shouldagree_sdrequest)
                        .positiveButton(R.string.ok) {
                            it.dismiss()
                            PermissionUtils.launchAppDetailsSettings()
                        }.show()

                }

            })
            .request()
    }

    /**
     * Created on first access and then reused; setCancelable(true) lets the user close it with
     * back.
     */
    val loadingDialog: LoadingDialog by lazy { LoadingDialog().apply { setCancelable(true) } }

    open fun hideDialogLoading() {
        loadingDialog?.run {
            // A null underlying dialog counts as not showing, so dismiss is only called on a
            // dialog that is actually on screen.
            if (dialog?.isShowing == true)
                dismiss()
        }
    }

    open fun showDialogLoading() {
        loadingDialog?.show(supportFragmentManager)
    }
    /**
     * Reified T puts the fragment class under KEY_CLASS; a null bundle is replaced by an empty
     * one, so KEY_BUNDLE_FRAG is always present.
     */
    inline fun <reified T : BaseFragment> startFragment(bundle: Bundle? = null) {
        val intent = Intent(this, CommonActivity::class.java)
        intent.putExtra(BaseFragment.KEY_CLASS, T::class.java)
        intent.putExtra(BaseFragment.KEY_BUNDLE_FRAG, bundle ?: Bundle())
        startActivity(intent)
    }

    open fun startToFragment(context: Context?, container: Int, newFragment: BaseFragment) {
        val transaction: FragmentTransaction = supportFragmentManager.beginTransaction()
        transaction.replace(container, newFragment)
        // The back-stack entry is named after the fragment's simple class name, so pressing back
        // undoes this replace.
        transaction.addToBackStack(newFragment.javaClass.simpleName)
        transaction.commit()
    }
}
