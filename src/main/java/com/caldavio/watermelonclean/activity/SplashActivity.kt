/*
 * Shows the launch screen, waits for the ad configuration callback from InitManager, and then
 * either opens MainActivity directly or first asks the user to accept the usage and privacy
 * policies. Acceptance is stored in SPUtils under "is_agree_use_privat_policy", so the policy
 * dialog keeps appearing until the user agrees once. Both paths start MainActivity, finish this
 * activity and request the storage permission group. getLayoutId may already finish a duplicate
 * splash before initView runs.
 */
package com.caldavio.watermelonclean.activity

import android.content.Intent
import android.os.Bundle
import android.widget.FrameLayout
import android.widget.TextView
import com.blankj.utilcode.util.AppUtils
import com.blankj.utilcode.util.PermissionUtils
import com.blankj.utilcode.util.SPUtils
import com.frank.wallet.base.BaseActivity
import com.caldavio.common.base.BaseDialogFragment
import com.caldavio.watermelonclean.AppNavigator
import com.caldavio.watermelonclean.InitManager
import com.caldavio.watermelonclean.R
import com.caldavio.watermelonclean.bean.PageType
import com.caldavio.watermelonclean.utils.BaseProtocolUrlConstants

class SplashActivity : BaseActivity() {
    private fun goToMainActivity() {
        startActivity(Intent(this, MainActivity::class.java))
        finish()
    }

    private fun requestStoragePermission() {
        // The rationale step always asks again, so a user who declined earlier is prompted once
        // more.
        PermissionUtils.permissionGroup("STORAGE").rationale { _, shouldRequest ->
            shouldRequest.again(true)
        }.callback(object : PermissionUtils.FullCallback {
            override fun onGranted(granted: List<String>) {
            }

            override fun onDenied(
                deniedForever: List<String>,
                denied: List<String>
            ) {
            }

        }).request()
    }

    /**
     * Created on first access, so the click handlers dismiss the same instance that
     * showPolocyDialog displayed.
     */
    val dialog by lazy {
        BaseDialogFragment()
    }

    private fun showPolocyDialog() {
        dialog.showDialog(supportFragmentManager,
            R.layout.dialog_use_policy, false,
            false) { view ->
                view.findViewById<TextView>(R.id.tv_title).text =
                    java.lang.String.format(
                        getString(R.string.use_protocol_desc),
                        AppUtils.getAppName()
                    )
                // Rejecting stores no flag, so the dialog is shown again on the next launch.
                view.findViewById<TextView>(R.id.tv_reject).setOnClickListener {
                    dialog?.dismiss()
                    finish()
                }
                view.findViewById<TextView>(R.id.tv_agree).setOnClickListener {
                    // Saved before navigating, so later launches take the agreed branch in
                    // initView and skip the dialog.
                    SPUtils.getInstance().put("is_agree_use_privat_policy", true)
                    dialog?.dismiss()
                    goToMainActivity()
                    requestStoragePermission()
                }
                view.findViewById<TextView>(R.id.tv_use_policy).setOnClickListener {
                    AppNavigator.instance.navigation(
                        this,
                        BaseProtocolUrlConstants.USE_POLICY,
                        PageType.Href.type,
                        Bundle(),
                        getString(R.string.user_policy)
                    )
                }
                view.findViewById<TextView>(R.id.tv_private_policy).setOnClickListener {
                    AppNavigator.instance.navigation(
                        this,
                        BaseProtocolUrlConstants.PRIVATE_POLICY,
                        PageType.Href.type,
                        Bundle(),
                        getString(R.string.privacy_policy)
                    )
                }
            }
    }


    override fun getLayoutId(): Int {
        // A relaunch onto an existing task carries FLAG_ACTIVITY_BROUGHT_TO_FRONT, so this splash
        // closes itself but still returns a layout, because a layout id is required.
        if (intent.flags and Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT != 0) {
            finish()
            return R.layout.activity_splash
        }
        // Also closes when another activity is already the task root, so the splash does not stack
        // over a running app.
        if (!isTaskRoot) {
            finish()
        }
        return R.layout.activity_splash
    }

    override fun initView() {
        InitManager.initAdConfig {
            // The callback can arrive after this activity was finished or destroyed, and
            // navigating then would open MainActivity a second time.
            if (isFinishing || isDestroyed) return@initAdConfig
            if (SPUtils.getInstance().getBoolean("is_agree_use_privat_policy", false)) {
                goToMainActivity()
                requestStoragePermission()

            } else {
                showPolocyDialog()
            }
        }

    }

    override fun onDestroy() {
        super.onDestroy()
        findViewById<FrameLayout?>(R.id.fl_container)?.removeAllViews()
    }
}
