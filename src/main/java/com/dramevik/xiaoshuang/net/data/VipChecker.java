/*
 * Queries the QiyinVipModel cloud table for the current user id and marks the user as VIP locally
 * when the first match has non-empty vip_content; this class only ever sets the flag to true.
 */
package com.dramevik.xiaoshuang.net.data;

import android.text.TextUtils;

import cn.leancloud.LCObject;
import cn.leancloud.LCQuery;

import java.util.List;

/**
 * VIP状态检查类
 * 负责检查云端VIP状态并更新本地状态
 */
public class VipChecker {

    /**
     * 检查VIP状态
     * 该方法应该在工作线程中调用
     */
    public static void checkVipStatus() {
        // 在当前线程执行网络查询（由 UserSession 的 HandlerThread 调用）
        LCQuery<LCObject> query = new LCQuery<>("QiyinVipModel");
        query.whereEqualTo("user_id", UserSession.getUserId());
        List<LCObject> result = query.find();
        
        // 云端存在VIP记录时更新本地VIP状态
        if (result != null && result.size() > 0 && 
            !TextUtils.isEmpty(result.get(0).getString("vip_content"))) {
            UserSession.setVip(true);
        }
    }
}
