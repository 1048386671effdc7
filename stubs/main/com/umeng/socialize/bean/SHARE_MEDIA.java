/*
 * Part of the Umeng sign-in stand-in (see com.umeng.socialize.UMShareAPI): the platforms signed
 * in with.
 */
package com.umeng.socialize.bean;

public enum SHARE_MEDIA {
    WEIXIN
}
