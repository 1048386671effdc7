/*
 * Part of the stand-in for the WeChat Pay server SDK (see WXPayConfig): the billing service is not
 * here, so an order request is answered on this machine. It checks the request's signature and
 * answers "not paid" (result_code FAIL), so no purchase goes through. Only test code may set
 * {@link #paid}, to answer with a prepay id as the pay server does for a payable order.
 */
package com.github.wxpay.sdk;

import java.util.HashMap;
import java.util.Map;

public class WXPay {
    /** False unless test code sets it. */
    public static boolean paid;

    private final WXPayConfig config;

    public WXPay(WXPayConfig config) {
        this.config = config;
    }

    /** Sends an order request (XML) to urlSuffix and gives the answer (XML). */
    public String f(String urlSuffix, String uuid, String data, boolean autoReport) throws Exception {
        Map<String, String> request = WXPayUtil.o(data);
        Map<String, String> answer = new HashMap<>();
        answer.put("return_code", "SUCCESS");
        answer.put("appid", request.get("appid"));
        answer.put("mch_id", request.get("mch_id"));
        answer.put("nonce_str", WXPayUtil.c());
        if (!WXPayUtil.d(request, config.e()).equals(request.get("sign"))) {
            answer.put("result_code", "FAIL");
            answer.put("err_code", "SIGNERROR");
        } else if (paid) {
            answer.put("result_code", "SUCCESS");
            answer.put("trade_type", request.get("trade_type"));
            answer.put("prepay_id", "wx" + WXPayUtil.j());
        } else {
            answer.put("result_code", "FAIL");
            answer.put("err_code", "NOTPAY");
        }
        answer.put("sign", WXPayUtil.d(answer, config.e()));
        return WXPayUtil.n(answer);
    }
}
