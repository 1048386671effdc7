/*
 * Part of the stand-in for the WeChat Pay server SDK (see WXPayConfig): picks the pay server's
 * domain and hears how a request to it went.
 */
package com.github.wxpay.sdk;

public interface IWXPayDomain {
    /** Reports a request's domain, time taken and failure (null when it worked). */
    void a(String domain, long elapsedMillis, Exception failure);

    /** The domain to send the next request to. */
    DomainInfo b(WXPayConfig config);

    class DomainInfo {
        public final String domain;
        public final boolean primaryDomain;

        public DomainInfo(String domain, boolean primaryDomain) {
            this.domain = domain;
            this.primaryDomain = primaryDomain;
        }
    }
}
