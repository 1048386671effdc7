/*
 * Starts a WeChat in-app payment. startWeChatPayment checks the network, keeps the success
 * Runnable in a static field, shows a loading popup and submits the order on a background task.
 * submitUnifiedOrder fills the unified-order fields from PayOrderInfo and WxPayConfigImpl, adds a
 * sign computed with wx_api_key, and posts them. On a successful reply it sends a second-signed
 * PayReq to the WeChat app. onPayCompleted later runs the stored Runnable, so only the latest
 * payment's callback is kept.
 */
package com.dramevik.xiaoshuang.pay;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.github.wxpay.sdk.WXPay;
import com.github.wxpay.sdk.WXPayUtil;
import com.dramevik.xiaoshuang.activty.App;
import com.dramevik.xiaoshuang.adcommon.util.ToastUtil;
import com.lxj.xpopup.XPopup;
import com.lxj.xpopup.core.BasePopupView;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.umeng.commonsdk.statistics.common.DeviceConfig;

import java.net.Inet6Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class WeChatPayHelper {
    private String orderTag;
    /**
     * Set by each startWeChatPayment call and run by onPayCompleted.
     */
    private static Runnable onPaySuccess;

    /**
     * Prefers mobile data, taking the first non-IPv6 address of any interface; on Wi-Fi it formats
     * WifiManager's int address; with neither connected it returns null.
     */
    private static String getNetworkAddress(Context context) {
        //连接管理器
        ConnectivityManager cm = (ConnectivityManager) context.getApplicationContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        //wifi
        NetworkInfo wifi = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        //移动
        NetworkInfo net = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        //移动网络优先，其次wifi，都未连接返回null
        if (net != null && net.isConnected()) {
            String hostAddress = getLocalIpv4Address();
            return hostAddress;
        } else if (wifi != null && wifi.isConnected()) {
            //获取wifi服务
            WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            //获取wifi连接信息
            WifiInfo wifiInfo = wifiManager.getConnectionInfo();
            int ipAddress = wifiInfo.getIpAddress();
            String ip = formatIpAddress(ipAddress);
            return ip;
        }
        return null;
    }

    private static String getLocalIpv4Address() {
        try {
            ArrayList<NetworkInterface> list = Collections.list(NetworkInterface.getNetworkInterfaces());
            for (int i = 0; i < list.size(); i++) {
                NetworkInterface iface = list.get(i);
                ArrayList<InetAddress> aList = Collections.list(iface.getInetAddresses());
                for (int j = 0; j < aList.size(); j++) {
                    InetAddress inetAddress = aList.get(j);
                    if (!(inetAddress instanceof Inet6Address)) {
                        return inetAddress.getHostAddress();
                    }
                }
            }
        } catch (SocketException e) {
            e.printStackTrace();
        }
        return null;
    }

    private static String formatIpAddress(int ipInt) {
        StringBuilder sb = new StringBuilder();
        sb.append(ipInt & 0xFF).append(".");
        sb.append((ipInt >> 8) & 0xFF).append(".");
        sb.append((ipInt >> 16) & 0xFF).append(".");
        sb.append((ipInt >> 24) & 0xFF);
        return sb.toString();
    }

    /**
     * 开始微信支付
     */
    public static void startWeChatPayment(Context context,PayOrderInfo payOrderInfo,Runnable callback) {


        // Without a network it only shows a toast: no callback is stored and no popup appears.
        boolean isNetworkAvailable = com.umeng.socialize.utils.DeviceConfig.isNetworkAvailable(context);

        if(!isNetworkAvailable){
            ToastUtil.showShortToast("网络不通,请稍候再试!");
            return;
        }

        onPaySuccess = callback;

        XPopup.Builder builder = new XPopup.Builder(context);

        // Back presses and outside touches cannot close the popup; only dismissPopupLater, passed
        // as done to submitUnifiedOrder, does.
        BasePopupView basePopupView = builder.dismissOnBackPressed(false).dismissOnTouchOutside(false).asLoading().setTitle("正在跳转微信支付").show();

        // 后台下单
        Runnable bgTask = new Runnable() {
            private void dismissPopup(){
                basePopupView.dismiss();
            }

            private void dismissPopupLater(){
                // submitUnifiedOrder runs on the background thread, so the dismissal is posted to
                // the main thread.
                App.runOnMainThread(this::dismissPopup);
            }

            /**
             * 获取本机IP并提交统一下单
             */
            @Override
            public void run() {
                // When getNetworkAddress returns null, the commonsdk DeviceConfig IP is used
                // instead.
                String spbillCreateIp = getNetworkAddress(context) != null ? getNetworkAddress(context)
                        : DeviceConfig.getIPAddress(context);
                String outTradeNo = WXPayUtil.j();
                // Unix time in seconds; the same string goes into both the PayReq and its second
                // sign map.
                String timeStamp = System.currentTimeMillis() / 1000 + "";

                submitUnifiedOrder(context,payOrderInfo,timeStamp,outTradeNo,spbillCreateIp,this::dismissPopupLater);
            }
        };
        // 在后台线程执行
        common.BackgroundTask.execute(bgTask);
    }

    private static void submitUnifiedOrder(Context context, PayOrderInfo payOrderInfo, String timeStamp, String outTradeNo,String spbillCreateIp,Runnable done){

        // 支付配置
        WxPayConfigImpl config = new WxPayConfigImpl();
        IWXAPI iwxapi= WXAPIFactory.createWXAPI(context,config.a(),false);
        ///////////////////////////////////参数设置//////////////////////////////////////
        Map<String, String> data = new HashMap<String, String>();
        data.put("appid", config.a());
        data.put("mch_id", config.f());
        data.put("nonce_str", WXPayUtil.c());
        data.put("body", payOrderInfo.subject);
        data.put("out_trade_no", outTradeNo);
        data.put("total_fee", payOrderInfo.amount);
        data.put("spbill_create_ip", spbillCreateIp);
        data.put("notify_url","http://notify.example/");
        data.put("trade_type", "APP");  // APP支付
        try {
            /////////////////////////////////////////生成预支付订单////////////////////////////////////////
            // 签名
            data.put("sign", WXPayUtil.d(data, config.e()));
            String mapToXml = WXPayUtil.n(data);

            WXPay wxPay = new WXPay(config);
            // 请求统一下单接口
            String respXml = wxPay.f("/pay/unifiedorder", WXPayUtil.j(), mapToXml, false);
            //////////////////////////////////////////根据预支付订单进行二次签名////////////////////////////////////////////////////
            // 解析返回结果
            Map mapResult = WXPayUtil.o(respXml);

            // Both return_code and result_code must contain SUCCESS; otherwise a failure toast is
            // shown. Either branch runs done, which closes the loading popup.
            if (mapResult != null
                    && mapResult.get("return_code").toString().contains("SUCCESS")
                    && mapResult.get("result_code").toString().contains("SUCCESS")) {
                PayReq payRequest = new PayReq();
                payRequest.appId = config.a();
                payRequest.partnerId = config.f();
                payRequest.prepayId = ((String) mapResult.get("prepay_id"));
                payRequest.nonceStr = ((String) mapResult.get("nonce_str"));
                // The PayReq fields and signParam hold the same six values, with package fixed to
                // Sign=WXPay and the timestamp passed in; the second sign is computed from that
                // map with the same key.
                payRequest.packageValue = ("Sign=WXPay");
                payRequest.timeStamp = timeStamp;
                //二次签名
                Map<String, String> signParam = new HashMap<>();
                signParam.put("appid", config.a());
                signParam.put("partnerid", config.f());
                signParam.put("prepayid", (String) mapResult.get("prepay_id"));
                signParam.put("package", ("Sign=WXPay"));
                signParam.put("noncestr", (String) mapResult.get("nonce_str"));
                signParam.put("timestamp", timeStamp);
                payRequest.sign = WXPayUtil.d(signParam, config.e());
                iwxapi.sendReq(payRequest);
                done.run();
            } else {
                ToastUtil.showShortToast("支付失败！");
                done.run();
            }
        } catch (Exception e) {
            // Any exception from signing, the request or parsing is rethrown unchecked on the
            // background thread, and done is not run.
            throw new RuntimeException(e);
        }
    }


    /*
     * 支付回调
     * @param activity
     * */
    public static void onPayCompleted(Activity activity) {
        // Runs the callback stored by the last startWeChatPayment call, shows a toast and finishes
        // the given activity, so a callback must have been stored first.
        onPaySuccess.run();
        ToastUtil.showShortToast("支付成功");
        activity.finish();
    }


}
