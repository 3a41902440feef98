/*
 * STAND-IN for the WeChat app (package com.tencent.mm). WeChat is a sign-in host that can't be had on
 * this machine, so this plays its part for the start and the tests, under Robolectric: it installs
 * "WeChat" in the package manager (with the signing certificate the open SDK checks), takes the
 * requests that the app's real WeChat SDK sends it (auth, share) and answers them the way the WeChat
 * app does: it starts the app's <package>.wxapi.WXEntryActivity with the SDK's response extras
 * (an auth response with a code, or an error code), checksum and token included.
 */
package stubs.wechat

import android.app.Activity
import android.app.Application
import android.content.Intent
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.content.pm.Signature
import android.net.Uri
import android.os.Bundle
import com.tencent.mm.opensdk.constants.Build
import com.tencent.mm.opensdk.constants.ConstantsAPI
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.modelmsg.SendAuth
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.security.MessageDigest

object WeChatApp {
    const val PACKAGE = "com.tencent.mm"
    private const val TOKEN = "com.tencent.mm.openapi.token"
    private var codeSeq = 0

    private val app: Application get() = RuntimeEnvironment.getApplication()

    /** WeChat becomes present: the package, signed with WeChat's certificate (the one the open SDK checks). */
    fun install() {
        val certificate = Class.forName("com.tencent.mm.opensdk.openapi.WXApiImplComm")
            .getDeclaredField("WX_APP_SIGNATURE").apply { isAccessible = true }.get(null) as String
        shadowOf(app.packageManager).installPackage(PackageInfo().apply {
            packageName = PACKAGE
            signatures = arrayOf(Signature(certificate))
            applicationInfo = ApplicationInfo().apply {
                packageName = PACKAGE
                metaData = Bundle().apply { putInt("com.tencent.mm.BuildInfo.OPEN_SDK_VERSION", Build.SDK_INT) }
            }
        })
    }

    /** The next request the app sent to WeChat (activities started for other apps are passed over). */
    fun takeRequest(): Intent? {
        while (true) {
            val intent = shadowOf(app).nextStartedActivity ?: return null
            if (intent.component?.packageName == PACKAGE) return intent
        }
    }

    /** The user agrees in WeChat: an auth request gets a fresh code (and its state back), a share succeeds. */
    fun approve(request: Intent? = takeRequest()): Activity? =
        answer(request, BaseResp.ErrCode.ERR_OK, "wxcode" + System.currentTimeMillis() + "_" + ++codeSeq)

    /** The user refuses (or cancels with ERR_USER_CANCEL): an error code and no auth code. */
    fun deny(errCode: Int = BaseResp.ErrCode.ERR_AUTH_DENIED, request: Intent? = takeRequest()): Activity? =
        answer(request, errCode, null)

    private fun answer(request: Intent?, errCode: Int, code: String?): Activity? {
        val extras = request?.extras ?: return null
        val appPackage = extras.getString("_mmessage_appPackage") ?: return null
        val resp: BaseResp = when (extras.getInt("_wxapi_command_type")) {
            ConstantsAPI.COMMAND_SENDAUTH -> SendAuth.Resp().apply {
                state = SendAuth.Req(extras).state
                if (errCode == BaseResp.ErrCode.ERR_OK) {
                    this.code = code
                    authResult = true
                }
            }
            ConstantsAPI.COMMAND_SENDMESSAGE_TO_WX -> SendMessageToWX.Resp()
            else -> return null
        }
        resp.errCode = errCode
        resp.transaction = extras.getString("_wxapi_basereq_transaction")
        val appId = Uri.parse(extras.getString("_mmessage_content") ?: "").getQueryParameter("appid")
        val content = "weixin://sendresp?appid=$appId"
        val intent = Intent().setClassName(appPackage, "$appPackage.wxapi.WXEntryActivity")
            .putExtras(Bundle().also { resp.toBundle(it) })
            .putExtra("wx_token_key", TOKEN)
            .putExtra("_mmessage_sdkVersion", Build.SDK_INT)
            .putExtra("_mmessage_appPackage", PACKAGE)
            .putExtra("_mmessage_content", content)
            .putExtra("_mmessage_checksum", checksum(content, Build.SDK_INT, PACKAGE))
            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        @Suppress("UNCHECKED_CAST")
        val entry = Class.forName(intent.component!!.className) as Class<Activity>
        return Robolectric.buildActivity(entry, intent).setup().get()
    }

    // the message checksum of the WeChat protocol: md5 hex of (content, version, sender, salt) chars 1..8
    private fun checksum(content: String, sdkVersion: Int, sender: String): ByteArray {
        val text = (content + sdkVersion + sender + "mMcShCsTr").substring(1, 9)
        return MessageDigest.getInstance("MD5").digest(text.toByteArray())
            .joinToString("") { "%02x".format(it) }.toByteArray()
    }
}
