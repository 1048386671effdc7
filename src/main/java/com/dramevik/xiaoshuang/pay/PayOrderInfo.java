/*
 * Holds the body and total_fee strings that WeChatPayHelper submits for one unified order.
 */
package com.dramevik.xiaoshuang.pay;

/**
 * 支付订单信息：商品描述与金额（单位为分）
 */
public class PayOrderInfo {

    public String subject;
    public String amount;

    public PayOrderInfo(String subject, String amount) {
        this.subject = subject;
        this.amount = amount;
    }
}
