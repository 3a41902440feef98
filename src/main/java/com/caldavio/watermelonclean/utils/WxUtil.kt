/*
 * Wraps a single WeChat open-SDK api, created and registered with the app id when the object is
 * first used, which needs MyApp.app to be ready. login and sharePicture build requests and pass
 * them to send.
 */
package com.caldavio.watermelonclean.utils

import android.content.Context
import android.graphics.Bitmap
import com.caldavio.watermelonclean.MyApp
import com.caldavio.watermelonclean.R
import com.tencent.mm.opensdk.modelbase.BaseReq
import com.tencent.mm.opensdk.modelmsg.SendAuth
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX
import com.tencent.mm.opensdk.modelmsg.WXImageObject
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import java.io.ByteArrayOutputStream

/**
 * 微信开放平台：登录授权、分享图片（app id 见 res/values/config.xml）
 */
object WxUtil {
    private const val THUMB_SIZE = 150

    private val appId: String = MyApp.app.getString(R.string.wx_app_id)

    @JvmField
    val api: IWXAPI = WXAPIFactory.createWXAPI(MyApp.app, appId, true).apply { registerApp(appId) }

    /** 是否安装了微信，没装时提示 */
    fun isWeiXinAppInstall(context: Context): Boolean {
        // Returns false and shows a toast when WeChat is missing, so callers only need to stop.
        if (api.isWXAppInstalled) return true
        CommonUtil.showToast(context.getString(R.string.wx_not_installed))
        return false
    }

    /** 拉起微信授权登录，结果回到 WXEntryActivity */
    fun login() {
        val req = SendAuth.Req()
        req.scope = "snsapi_userinfo"
        // The timestamp makes each state value different.
        req.state = "wx_login_" + System.currentTimeMillis()
        send(req)
    }

    /** 分享图片给微信好友，toTimeline 为 true 时分享到朋友圈 */
    fun sharePicture(bitmap: Bitmap, toTimeline: Boolean) {
        val msg = WXMediaMessage(WXImageObject(bitmap))
        // The thumbnail is 150 px wide and keeps the bitmap's proportions, so a 1080x1920 bitmap
        // gives 150x266; both sides are at least 1.
        val thumb = Bitmap.createScaledBitmap(bitmap, THUMB_SIZE, (THUMB_SIZE * bitmap.height / bitmap.width.coerceAtLeast(1)).coerceAtLeast(1), true)
        // Encoded as JPEG at quality 80; use closes the stream once the bytes have been taken.
        msg.thumbData = ByteArrayOutputStream().use {
            thumb.compress(Bitmap.CompressFormat.JPEG, 80, it)
            it.toByteArray()
        }
        val req = SendMessageToWX.Req()
        // The timestamped transaction tells requests apart.
        req.transaction = "img" + System.currentTimeMillis()
        req.message = msg
        req.scene = if (toTimeline) SendMessageToWX.Req.WXSceneTimeline else SendMessageToWX.Req.WXSceneSession
        send(req)
    }

    // 微信可能在应用启动后才装上：发请求前再注册一次
    private fun send(req: BaseReq) {
        api.registerApp(appId)
        api.sendReq(req)
    }
}
