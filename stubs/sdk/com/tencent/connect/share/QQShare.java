/*
 * Stand-in for the Tencent QQ open SDK's com.tencent.connect.share.QQShare (not served by any
 * registry): the keys of the Bundle handed to the stand-in Tencent.shareToQQ.
 */
package com.tencent.connect.share;

public class QQShare {
    /** int: SHARE_TO_QQ_TYPE_DEFAULT (a link) or SHARE_TO_QQ_TYPE_IMAGE (a local image). */
    public static final String SHARE_TO_QQ_KEY_TYPE = "req_type";
    public static final int SHARE_TO_QQ_TYPE_DEFAULT = 1;
    public static final int SHARE_TO_QQ_TYPE_IMAGE = 5;
    public static final String SHARE_TO_QQ_TITLE = "title";
    public static final String SHARE_TO_QQ_SUMMARY = "summary";
    /** The link the share opens. */
    public static final String SHARE_TO_QQ_TARGET_URL = "targetUrl";
    /** A picture for a link share: a URL or a local path. */
    public static final String SHARE_TO_QQ_IMAGE_URL = "imageUrl";
    /** The local path of the picture of an image share. */
    public static final String SHARE_TO_QQ_IMAGE_LOCAL_URL = "imageLocalUrl";
    public static final String SHARE_TO_QQ_APP_NAME = "appName";
}
