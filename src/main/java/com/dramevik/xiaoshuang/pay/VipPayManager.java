/*
 * Runs the VIP purchase flow against a LeanCloud class: showPayDialog opens VipPayDialog, and its
 * confirm starts a WeChat login through SocialLoginHelper. handleLoginResult stores the uid and,
 * on a background task, queries for an existing record, reporting 1 for VIP and 0 otherwise.
 * Non-VIP users get a WeChat payment whose success hook marks the session VIP, saves a record and
 * runs the caller's callback. The static userId and vipObjectId carry state between these steps,
 * so login and the query must finish before saveVipRecord reads them.
 */
package com.dramevik.xiaoshuang.pay;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import cn.leancloud.LCObject;
import cn.leancloud.LCQuery;

import com.dramevik.xiaoshuang.adcommon.util.ToastUtil;
import com.dramevik.xiaoshuang.net.data.UserSession;
import com.dramevik.xiaoshuang.net.login.SocialLoginHelper;
import com.umeng.socialize.bean.SHARE_MEDIA;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import java.util.List;
import java.util.Map;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public class VipPayManager {
    // VIP检查云端对象
    public static final String VIP_MODEL_CLASS = "QiyinVipModel";
    public static final String USER_ID_KEY = "user_id";
    public static final String VIP_CONTENT_KEY = "vip_content";
    private static final String PRICE_KEY = "price";
    private static final String PACKAGE_KEY = "package";

    // 缓存vip对象id
    private static String vipObjectId;
    // 用户身份id
    private static String userId;

    // 缓存查询到的vip对象id
    public static String handleNullID(String s){
        // saveVipRecord later sets this id on the object it saves, so the write targets the record
        // found at login.
        vipObjectId = s;
        return vipObjectId;
    }

    public static String getVipObjectId(){
        return vipObjectId;
    }


    // 将金额（字符串，单位为元）转成微信支付的金额（单位为分）
    public static String toFenAmount(String amount){
        // For example, "20" becomes "2000", and a string that does not parse becomes "1".
        return yuanToFen(amount);
    }

    /**
     * 显示支付弹窗，确认后进行微信登录与支付
     * @param activity
     * @param paySuccessCallback 付款成功的回调
     */
    public static void showPayDialog(Activity activity, Runnable paySuccessCallback){
        // 显示支付弹窗
        VipPayDialog payDialog = new VipPayDialog(activity,()->{
            // 开启微信支付
            startWeChatPay(activity,paySuccessCallback);
        });
        // Nothing else happens until the user confirms; closing the dialog ends the flow without
        // running paySuccessCallback.
        payDialog.show();
    }


    // 写入VIP记录
    public static void renewVip(Activity activity) {
        saveVipRecord(activity);
    }

    // 登录后的响应：校验用户id并检查VIP状态
    public static void handleLoginResult(Activity activity,Map<String,String> info, Function1<? super Integer, Unit> callback){
        // When the "uid" entry is missing or empty, a dialog offers a QQ chat instead, and the
        // callback is never invoked.
        userId = info.get("uid");
        if(TextUtils.isEmpty(userId)){
            // 身份没有识别出
            AlertDialog.Builder builder  = new AlertDialog.Builder(activity);
            builder.setMessage("用户身份未识别，请联系QQ客服咨询");
            builder.setNegativeButton("取消",VipPayManager::dismissDialog);
            builder.setPositiveButton("立即联系",(di,w)->dismissAndContactQq(activity,di,w));
            builder.show();
        }else{
            // 身份正常的检查 -->
            common.BackgroundTask.execute(()->{
                // 请求后端数据库
                checkVipStatus(callback);
            });
        }
    }

    /**
     * 查询云端数据库中该用户是否有VIP记录，有则回调1，否则回调0
     */
    private static void checkVipStatus(Function1<? super Integer, Unit> callback) {
        // 按用户id查询
        LCQuery<LCObject> query = new LCQuery<>(VIP_MODEL_CLASS);
        // The query matches on the static userId set at login; if several records match, only the
        // first one decides the result.
        query.whereEqualTo(USER_ID_KEY, userId);
        // 开始查询
        query.findInBackground().subscribe(new Observer<List<LCObject>>() {
            @Override
            public void onSubscribe(Disposable d) { }

            @Override
            public void onNext(List<LCObject> avObjects) {
                Integer i = 0;
                if(avObjects!=null && avObjects.size() > 0){
                    handleNullID(avObjects.get(0).getObjectId());
                    new StringBuilder("vip here = ").append(getVipObjectId());
                    // A record counts as VIP only when its vip_content is non-empty; a record with
                    // empty content still yields 0, but its id has already been kept for the later
                    // update.
                    if(TextUtils.isEmpty(avObjects.get(0).getString("vip_content"))){
                        callback.invoke(i);
                    }else{
                        i = 1;
                        callback.invoke(i);
                    }
                }else{
                    callback.invoke(i);
                }
            }

            @Override
            public void onError(Throwable throwable) {
                // A failed query reports 0, so startWeChatPay treats the user as non-VIP and goes
                // on to payment.
                callback.invoke(0);
            }

            @Override
            public void onComplete() { }
        });
    }


    private static void openQqChat(Context context) {
        try {
            String qqUrl = "mqqwpa://im/chat?chat_type=wpa&uin=123456789";// 此处填写客服QQ号
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(qqUrl));
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
            ToastUtil.showShortToast("你还没有安装手机QQ，请先安装");
        }
    }
    /**
     * 微信登录后检查VIP，不是VIP则发起微信支付
     * @param paySuccessCallback
     */
    private static void startWeChatPay(Activity payActivity,Runnable paySuccessCallback) {
        // 微信登录并检查VIP状态

        SocialLoginHelper.fetchPlatformInfo(payActivity, SHARE_MEDIA.WEIXIN, new Function1<Integer, Unit>() {
            // Receives the 0 or 1 from checkVipStatus; 1 skips payment, and any other value builds
            // an order from VipPayDialog.price.
            @Override
            public Unit invoke(Integer integer) {
                // 1.如果已经是VIP了
                if(integer==1){
                    // 继续走
                    UserSession.setVip(true);
                    ToastUtil.showShortToast("欢迎回来，尊敬的特权用户");
                    paySuccessCallback.run();
                }else{
                    // 2.还不是VIP，发起微信支付
                    ToastUtil.showShortToast("登录成功,正在启用微信支付...");
                    // 支付成功后写入VIP记录
                    PayOrderInfo payOrderInfo = new PayOrderInfo("排卵期安全期日历VIP",toFenAmount(VipPayDialog.price));

                    // WeChatPayHelper stores this as its success hook and runs it from
                    // onPayCompleted: the session is marked VIP, the record is written, and then
                    // the caller's callback runs.
                    Runnable doneLogic = new Runnable() {

                        private void renewAndRun(Activity payActivity,Runnable paySuccessCallback){
                            UserSession.setVip(true);
                            renewVip(payActivity);
                            paySuccessCallback.run();
                        }
                        @Override
                        public void run() {
                            renewAndRun(payActivity,paySuccessCallback);
                        }
                    };

                    // The call returns as soon as the order is scheduled on a background thread;
                    // with no network it only shows a toast, and doneLogic is not kept.
                    WeChatPayHelper.startWeChatPayment(payActivity,payOrderInfo,doneLogic);
                }
                return null;
            }
        }, () -> {
            // 登录失败或取消
            showConnectError();
        });

    }


    private static void showConnectError() {
        ToastUtil.showShortToast("连接失败");
    }


    private static void dismissDialog(DialogInterface di, int w) {
        di.dismiss();
    }

    private static void dismissAndContactQq(Activity context,DialogInterface di, int w) {
        di.dismiss();
        openQqChat(context);
    }

    /**
     * Writes user_id, a vip_ plus timestamp value as vip_content, the price and the package name.
     * The timestamp makes vip_content non-empty, which is the test checkVipStatus applies on the
     * next login. Save errors are not shown to the user.
     */
    private static void saveVipRecord(Activity payActivity)  {
        // 写入VIP记录
        LCObject avObject = new LCObject(VIP_MODEL_CLASS);

        // 指向原先云对象
        avObject.setObjectId(vipObjectId);

        avObject.put(USER_ID_KEY,userId);
        avObject.put(VIP_CONTENT_KEY,("vip_")+System.currentTimeMillis());
        avObject.put(PRICE_KEY,VipPayDialog.price);
        avObject.put(PACKAGE_KEY,payActivity.getPackageName());
        avObject.saveInBackground().subscribe(new Observer<LCObject>() {
            @Override
            public void onSubscribe(Disposable d) { }

            @Override
            public void onNext(LCObject avObject) {
            }

            @Override
            public void onError(Throwable e) {
                StringBuilder builder = new StringBuilder("e = ").append(e);
            }
            @Override
            public void onComplete() { }
        });
    }

    /**
     * Parses the yuan string as a float and rounds it times 100: "6.99" gives 699 and "20" gives
     * 2000. Any parse failure, including null, returns "1".
     */
    private static String yuanToFen(String yuan) {
        try {
            float yuanFloat = Float.parseFloat(yuan);
            int fenInt = Math.round(yuanFloat * 100);
            String ss = "" + fenInt;
            // 去掉小数部分
            if(ss.contains(".")){
                ss = ss.substring(0,ss.indexOf("."));
            }
            return ss;

        } catch (Exception e) {
            return "1";
        }
    }


}
