/*
 * Receives WeChat payment results. On creation and on each new intent, the intent goes to an
 * IWXAPI built from wx_app_id, which reports back through onResp. A successful payment is handed
 * to WeChatPayHelper; any other pay result shows a toast and closes the activity.
 */
package com.dramevik.xiaoshuang.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.dramevik.xiaoshuang.R;
import com.dramevik.xiaoshuang.adcommon.util.ToastUtil;
import com.dramevik.xiaoshuang.pay.WeChatPayHelper;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {

    private static final String TAG = "WXPayEntryActivity";

    private IWXAPI api;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        api = WXAPIFactory.createWXAPI(this, getString(R.string.wx_app_id));
        api.handleIntent(getIntent(), this);
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Stores the new intent so later getIntent calls return it rather than the one that
        // started the activity.
        setIntent(intent);
        api.handleIntent(intent, this);
    }

    /**
     * Incoming requests are ignored; only responses matter here.
     */
    @Override
    public void onReq(BaseReq baseReq) {
    }

    @Override
    public void onResp(BaseResp baseResp) {
        // Only pay-command responses are handled; any other type leaves the activity open.
        if (baseResp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {
            switch (baseResp.errCode) {
                case BaseResp.ErrCode.ERR_COMM:
                    ToastUtil.showShortToast("支付异常");
                    finish();
                    break;
                case BaseResp.ErrCode.ERR_OK:
                    // Unlike the other branches, this one does not call finish.
                    WeChatPayHelper.onPayCompleted(this);
                    break;
                case BaseResp.ErrCode.ERR_USER_CANCEL:
                    ToastUtil.showShortToast("支付已取消");
                    finish();
                    break;
                // Any other error code counts as a generic failure.
                default:
                    ToastUtil.showShortToast("支付失败");
                    finish();
                    break;
            }
        }
    }
}
