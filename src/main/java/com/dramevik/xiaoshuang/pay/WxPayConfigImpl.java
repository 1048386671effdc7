/*
 * Supplies WXPay with its settings: a(), f() and e() read the wx_app_id, mch_id and wx_api_key
 * string resources through the App instance, and j() returns a domain provider with one fixed
 * host.
 */
package com.dramevik.xiaoshuang.pay;

import com.github.wxpay.sdk.IWXPayDomain;
import com.github.wxpay.sdk.WXPayConfig;
import com.dramevik.xiaoshuang.R;
import com.dramevik.xiaoshuang.activty.App;

import java.io.InputStream;

public class WxPayConfigImpl extends WXPayConfig {

    // 微信开放平台APPID

    @Override
    public String a() {
        // App.getInstance() must be set before any of these getters run, because each one reads
        // its resource through it.
        return App.getInstance().getString(R.string.wx_app_id);
    }

    // 商户号MCHID
    @Override
    public String f() {
        return App.getInstance().getString(R.string.mch_id);
    }

    // API密钥
    @Override
    public String e() {
        return App.getInstance().getString(R.string.wx_api_key);
    }

    @Override
    public InputStream b() {
        return null;
    }

    @Override
    public int c() {
        return 8000;
    }

    // HTTP请求超时时间,单位毫秒
    @Override
    public int d() {
        return 10000;
    }

    @Override
    public IWXPayDomain j(){
        return new IWXPayDomain(){

            @Override
            public IWXPayDomain.DomainInfo b(WXPayConfig config) {
                return new IWXPayDomain.DomainInfo("api.mch.weixin.qq.com", true);
            }

            // Any report passed to a() is ignored.
            @Override
            public void a(String s, long l, Exception e) {
            }
        };
    }


}
