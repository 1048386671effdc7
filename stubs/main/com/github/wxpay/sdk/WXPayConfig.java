/*
 * Part of the stand-in for the WeChat Pay server SDK (com.github.wxpay.sdk as the app calls it;
 * the served wxpay-sdk 0.0.3 has other member names): the merchant settings the app supplies.
 */
package com.github.wxpay.sdk;

import java.io.InputStream;

public abstract class WXPayConfig {
    /** App id. */
    public abstract String a();

    /** Merchant certificate. */
    public abstract InputStream b();

    /** Connect timeout, ms. */
    public abstract int c();

    /** Read timeout, ms. */
    public abstract int d();

    /** API key, for signatures. */
    public abstract String e();

    /** Merchant id. */
    public abstract String f();

    /** Picks the pay server's domain. */
    public abstract IWXPayDomain j();
}
