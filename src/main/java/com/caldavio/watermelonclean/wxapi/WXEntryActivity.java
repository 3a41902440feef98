/*
 * Receives WeChat SDK callbacks through intents and turns their results into app outcomes: a
 * successful login posts its code and state as a sticky EventBus event, a successful share simply
 * closes, and failures show a toast. Both onCreate and onNewIntent hand the intent to the shared
 * WxUtil.api, which dispatches to onReq or onResp.
 */
package com.caldavio.watermelonclean.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.caldavio.watermelonclean.R;
import com.caldavio.watermelonclean.bean.WxLoginResp;
import com.caldavio.watermelonclean.utils.CommonUtil;
import com.caldavio.watermelonclean.utils.WxUtil;

import org.greenrobot.eventbus.EventBus;

public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

    private static String TAG = "MicroMsg.WXEntryActivity";
    public static String PARAMS_CODE = "params_code";
    public static String PARAMS_STATE = "params_state";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            Intent intent = getIntent();
            // Failures while handling the launch intent are only printed, and the activity stays
            // open.
            WxUtil.api.handleIntent(intent, this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent keeps getIntent in step with the newest callback intent.
        setIntent(intent);
        WxUtil.api.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq req) {
    }

    @Override
    public void onResp(BaseResp resp) {
        // Zero means there is no message to show; it stays zero only in the share case, which
        // finishes without a toast.
        int result = 0;

        switch (resp.errCode) {
            case BaseResp.ErrCode.ERR_OK:
                if (resp instanceof SendMessageToWX.Resp) {
                    finish();
                } else {
                    result = R.string.errcode_success;
                    //获取code
                    String code = ((SendAuth.Resp) resp).code;
                    // Any successful response that is not a share is cast as an auth response; the
                    // sticky post lets a subscriber that registers later still receive the login
                    // result.
                    String state = ((SendAuth.Resp) resp).state;
                    EventBus.getDefault().postSticky(new WxLoginResp(code, state));
                }
                break;
            case BaseResp.ErrCode.ERR_USER_CANCEL:
                result = R.string.errcode_cancel;
                break;
            case BaseResp.ErrCode.ERR_AUTH_DENIED:
                result = R.string.errcode_deny;
                break;
            case BaseResp.ErrCode.ERR_UNSUPPORT:
                result = R.string.errcode_unsupported;
                break;
            default:
                result = R.string.errcode_unknown;
                break;
        }
        if (0 == result) return;
        CommonUtil.showToast(getString(result));
        finish();
    }
}
