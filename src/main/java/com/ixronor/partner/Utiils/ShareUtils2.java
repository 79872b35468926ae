/*
 * Static helpers that send WeChat login, payment and share requests, and QQ share requests,
 * through the Tencent SDKs. Each WeChat method checks for the app, rebuilds the shared
 * AppConfig.wxApi handle from AppConfig.wxAppId, registers it, fills a request object and sends
 * it. Each QQ method checks for the app, gets a Tencent instance and hands a Bundle to shareToQQ
 * with a QqShareListener. Share targets are built by putting an entry of AppConfig.shareUrls in
 * front of the caller's path. When the needed app is absent, a toast is shown and nothing is sent.
 */
package com.ixronor.partner.Utiils;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;

import com.ixronor.partner.R;
import com.ixronor.partner.config.AppConfig;
import com.ixronor.partner.order.bean.WechatOrderBean;
import com.ixronor.partner.api.NewsReportApi;
import com.tencent.connect.share.QQShare;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tencent.tauth.Tencent;

import java.util.List;

public class ShareUtils2 {

    //登录微信
    public static void loginWechat(Context mContext){
        // Login sends without an install check: the handle is rebuilt and registered, then an
        // authorization request for the snsapi_userinfo scope is sent.
        AppConfig.wxApi = WXAPIFactory.createWXAPI(mContext, AppConfig.wxAppId, true);
        AppConfig.wxApi.registerApp(AppConfig.wxAppId);
        final SendAuth.Req req = new SendAuth.Req();
        req.scope = "snsapi_userinfo";
        req.state = "wechat_sdk_demo_test";
        AppConfig.wxApi.sendReq(req);
    }

    /**
     * Copies every field of the order bean into a PayReq unchanged, so the signature in
     * wechatOrderBean must already match these values, since no signing is done here.
     */
    public static void payWechat(Context mContext, WechatOrderBean wechatOrderBean){
        if (isWechatInstalled(mContext)) {
            AppConfig.wxApi = WXAPIFactory.createWXAPI(mContext, AppConfig.wxAppId, true);
            AppConfig.wxApi.registerApp(AppConfig.wxAppId);

            PayReq payReq = new PayReq();
            payReq.appId = wechatOrderBean.getAppid();
            payReq.partnerId = wechatOrderBean.getPartnerid();
            payReq.prepayId = wechatOrderBean.getPrepayid();
            payReq.packageValue = wechatOrderBean.getPackages();
            payReq.nonceStr = wechatOrderBean.getNoncestr();
            payReq.timeStamp = wechatOrderBean.getTimestamp();
            payReq.sign = wechatOrderBean.getSign();
            AppConfig.wxApi.sendReq(payReq);
            // The flag is raised only after sendReq returns, so it marks that a payment was handed
            // to WeChat, not that it succeeded; no method here resets it.
            AppConfig.wechatPayStarted = true;
        } else {
            ShareUtils.showToast(mContext, "请安装微信");
        }


    }

    /**
     * Shares a webpage card whose URL is the AppConfig.shareUrls entry at index requestCode
     * followed by targetUrl, and records requestCode in AppConfig.shareType first, so it is set
     * even when WeChat is missing.
     */
    public static void shareWebpageToWechat(Context mContext, String attribute, int requestCode, boolean isTimeLine, String targetUrl, String title,
                                     final String summary, final Bitmap originalImage) {
        AppConfig.shareType = requestCode;
        final String tempSummary;
        // Newlines are removed from a non-empty summary, e.g. "Hi\nthere" becomes "Hithere"; a
        // null or empty summary passes through and gets the default description below.
        if (!CommonUtils.isEmpty(summary)) {
            tempSummary = summary.replace("\n", "");
        } else {
            tempSummary = summary;
        }
        if (attribute != null) {
            // The attribute is reported before the install check, so it is reported whether or not
            // the share is sent.
            NewsReportApi.reportAttribute(3, attribute);
        }
        if (isWechatInstalled(mContext)) {
            WXWebpageObject webpage = new WXWebpageObject();
            AppConfig.wxApi = WXAPIFactory.createWXAPI(mContext, AppConfig.wxAppId, true);
            AppConfig.wxApi.registerApp(AppConfig.wxAppId);
            // With shareUrls not loaded, webpageUrl is left at its default and the rest of the
            // request is still built and sent.
            if (AppConfig.shareUrls != null) {
                webpage.webpageUrl = AppConfig.shareUrls.get(requestCode) + targetUrl;
            }
            WXMediaMessage msg = new WXMediaMessage(webpage);
            if (title != null && !title.equals("")) {
                // Titles over 100 characters are cut to their first 99, so a 150-character title
                // yields 99 characters while one of exactly 100 is kept whole; the description
                // below follows the same rule.
                if (title.length() > 100){
                    msg.title = title.substring(0,99);
                } else{
                    msg.title = title;
                }
            } else {
                msg.title = "我以红包的名义邀请你加入我有伴";
            }
            if (tempSummary != null && !tempSummary.equals("")) {
                if (tempSummary.length() > 100) {
                    msg.description = tempSummary.substring(0, 99);
                } else {
                    msg.description = tempSummary;
                }
            } else {
                msg.description = "我有伴，不孤单";
            }

            Bitmap thumbBmp;
            Bitmap mBm = originalImage;
            if (mBm == null || mBm.equals("")) {
                // Request code 4 falls back to the parcel_full drawable as thumbnail; every other
                // code falls back to the launcher icon.
                if (requestCode == 4) {
                    thumbBmp = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.parcel_full);
                } else {
                    thumbBmp = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.ic_launcher);
                }
            } else {
                thumbBmp = mBm;
            }
            // The thumbnail is scaled to 150x150 pixels whatever the source aspect ratio, then
            // converted to bytes for thumbData.
            Bitmap scaleThumbBmp = Bitmap.createScaledBitmap(thumbBmp, 150, 150, true);
            msg.thumbData = CommonUtils.compressBitmapToBytes(scaleThumbBmp, false);

            SendMessageToWX.Req req = new SendMessageToWX.Req();
            // The current time in milliseconds is used as the transaction id of the request.
            req.transaction = String.valueOf(System.currentTimeMillis());
            req.message = msg;
            // isTimeLine picks the timeline scene; otherwise the card goes to a chat session.
            req.scene = isTimeLine ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;
            AppConfig.wxApi.sendReq(req);
        } else {
            ShareUtils.showToast(mContext, "请安装微信");
        }
    }

    // 链接
    public static void shareLinkToWechat(Context mContext, boolean isTimeLine, String targetUrl, String title, String summary,
                                  Bitmap originalImage) {
        // Newlines are stripped the same way as in shareWebpageToWechat.
        final String tempSummary;
        if (!CommonUtils.isEmpty(summary)) {
            tempSummary = summary.replace("\n", "");
        } else {
            tempSummary = summary;
        }
        // Builds the same card as shareWebpageToWechat, except the base URL is fixed at shareUrls
        // index 6, no attribute is reported, AppConfig.shareType is not touched and the fallback
        // thumbnail is always the launcher icon.
        if (isWechatInstalled(mContext)) {
            WXWebpageObject webpage = new WXWebpageObject();
            AppConfig.wxApi = WXAPIFactory.createWXAPI(mContext, AppConfig.wxAppId, true);
            AppConfig.wxApi.registerApp(AppConfig.wxAppId);
            if (AppConfig.shareUrls != null) {
                webpage.webpageUrl = AppConfig.shareUrls.get(6) + targetUrl;
            }
            WXMediaMessage msg = new WXMediaMessage(webpage);
            if (title != null && !title.equals("")) {
                if (title.length() > 100){
                    msg.title = title.substring(0,99);
                } else{
                    msg.title = title;
                }
            } else{
                msg.title = "我以红包的名义邀请你加入我有伴";
            }
            if (tempSummary != null && !tempSummary.equals("")) {
                if (tempSummary.length() > 100) {
                    msg.description = tempSummary.substring(0, 99);
                } else {
                    msg.description = tempSummary;
                }
            } else {
                msg.description = "我有伴，不孤单";
            }

            Bitmap thumbBmp = null;
            if (originalImage == null || originalImage.equals("")) {
                thumbBmp = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.ic_launcher);
            } else {
                thumbBmp = originalImage;
            }
            Bitmap bitmap = Bitmap.createScaledBitmap(thumbBmp, 150, 150, true);
            msg.thumbData = CommonUtils.compressBitmapToBytes(bitmap, false);

            SendMessageToWX.Req req = new SendMessageToWX.Req();
            req.transaction = String.valueOf(System.currentTimeMillis());
            req.message = msg;
            req.scene = isTimeLine ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;
            AppConfig.wxApi.sendReq(req);
        } else {
            ShareUtils.showToast(mContext, "请安装微信");
        }
    }

    //分享图片
    public static void shareImageToWechat(Context mContext, boolean isTimeLine, final Bitmap originalImage) {
        // Sends the bitmap itself rather than a link card; the launcher icon is used when no
        // bitmap is given.
        if (isWechatInstalled(mContext)) {
            AppConfig.wxApi = WXAPIFactory.createWXAPI(mContext, AppConfig.wxAppId, true);
            AppConfig.wxApi.registerApp(AppConfig.wxAppId);
            Bitmap thumbBmp;
            Bitmap mBm = originalImage;
            if (mBm == null || mBm.equals("")) {
                thumbBmp = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.ic_launcher);
            } else {
                thumbBmp = mBm;
            }
            // The bitmap and the value 30000 go to CommonUtils.compressToSize, and the returned
            // bytes are decoded back into a Bitmap, which becomes both the shared image and the
            // source of the 150x150 thumbnail.
            byte[] imageDate = CommonUtils.compressToSize(thumbBmp, 30000);
            Bitmap finalBitmap = BitmapFactory.decodeByteArray(imageDate, 0, imageDate.length);
            WXImageObject imgObj = new WXImageObject(finalBitmap);
            WXMediaMessage msg = new WXMediaMessage();
            msg.mediaObject = imgObj;
            Bitmap scaleThumbBmp = Bitmap.createScaledBitmap(finalBitmap, 150, 150, true);
            msg.thumbData = CommonUtils.compressBitmapToBytes(scaleThumbBmp, false);
            SendMessageToWX.Req req = new SendMessageToWX.Req();
            req.transaction = String.valueOf(System.currentTimeMillis());
            req.message = msg;
            req.scene = isTimeLine ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;
            AppConfig.wxApi.sendReq(req);
        } else {
            ShareUtils.showToast(mContext, "请安装微信");
        }
    }

    /**
     * Shares a default-type QQ link card whose target is shareUrls index 6 plus url. The context
     * must be an Activity because it is cast for shareToQQ; any other Context throws a
     * ClassCastException. A Tencent instance is obtained from Tencent.createInstance on each call.
     */
    public static void shareToQq(Context context, Tencent tencent, String url, String title, String summary, String qqImageUrl) {
        final String mSummary;
        if (!CommonUtils.isEmpty(summary)) {
            mSummary = summary.replace("\n", "");
        } else {
            mSummary = summary;
        }
        if (isQqInstalled(context)) {
            Tencent mTencent = Tencent.createInstance("YOUR_QQ_APP_ID", context);
            final Bundle bundle = new Bundle();
            bundle.putInt(QQShare.SHARE_TO_QQ_KEY_TYPE, QQShare.SHARE_TO_QQ_TYPE_DEFAULT);
            // Titles are not shortened here, unlike the WeChat cards; null or empty titles and
            // summaries get the same defaults as there.
            if (title != null && !title.equals("")) {
                bundle.putString(QQShare.SHARE_TO_QQ_TITLE, title);
            } else {
                bundle.putString(QQShare.SHARE_TO_QQ_TITLE, "我以红包的名义邀请你加入我有伴");
            }
            if (mSummary != null && !mSummary.equals("")) {
                bundle.putString(QQShare.SHARE_TO_QQ_SUMMARY, mSummary);
            } else {
                bundle.putString(QQShare.SHARE_TO_QQ_SUMMARY, "我有伴，不孤单");
            }
            // The image URL is added only when non-null, so an empty string is still put into the
            // bundle.
            if (qqImageUrl != null) {
                bundle.putString(QQShare.SHARE_TO_QQ_IMAGE_URL, qqImageUrl);
            }
            // Without shareUrls loaded the bundle has no target URL key, and the share is still
            // started.
            if (AppConfig.shareUrls != null) {
                bundle.putString(QQShare.SHARE_TO_QQ_TARGET_URL, AppConfig.shareUrls.get(6) + url);
            }
            bundle.putString(QQShare.SHARE_TO_QQ_APP_NAME, "我有伴");
            mTencent.shareToQQ((Activity) context, bundle, new QqShareListener());
        } else {
            ShareUtils.showToast(context, "请安装QQ");
        }
    }

    /**
     * Works like shareToQq, but the target base URL comes from shareUrls at index requestCode, and
     * a non-null attribute is reported before the install check.
     */
    public static void shareLinkToQq(Context context, Tencent tencent, String attribute, int requestCode, String url, String title, String summary, String qqImageUrl) {
        final String mSummary;
        if (!CommonUtils.isEmpty(summary)) {
            mSummary = summary.replace("\n", "");
        } else {
            mSummary = summary;
        }
        if (attribute != null) {
            NewsReportApi.reportAttribute(3, attribute);
        }
        if (isQqInstalled(context)) {
            Tencent mTencent = Tencent.createInstance("YOUR_QQ_APP_ID", context);
            final Bundle bundle = new Bundle();
            bundle.putInt(QQShare.SHARE_TO_QQ_KEY_TYPE, QQShare.SHARE_TO_QQ_TYPE_DEFAULT);
            if (title != null && !title.equals("")) {
                bundle.putString(QQShare.SHARE_TO_QQ_TITLE, title);
            } else {
                bundle.putString(QQShare.SHARE_TO_QQ_TITLE, "我以红包的名义邀请你加入我有伴");
            }
            if (mSummary != null && !mSummary.equals("")) {
                bundle.putString(QQShare.SHARE_TO_QQ_SUMMARY, mSummary);
            } else {
                bundle.putString(QQShare.SHARE_TO_QQ_SUMMARY, "我有伴，不孤单");
            }
            if (qqImageUrl != null) {
                bundle.putString(QQShare.SHARE_TO_QQ_IMAGE_URL, qqImageUrl);
            }
            if (AppConfig.shareUrls != null) {
                bundle.putString(QQShare.SHARE_TO_QQ_TARGET_URL, AppConfig.shareUrls.get(requestCode) + url);
            }
            bundle.putString(QQShare.SHARE_TO_QQ_APP_NAME, "我有伴");
            // The same Activity cast as in shareToQq applies to the context here.
            mTencent.shareToQQ((Activity) context, bundle, new QqShareListener());
        } else {
            ShareUtils.showToast(context, "请安装QQ");
        }
    }

    //分享图片
    public static void shareImageToQq(Activity mContext, Tencent tencent, String imagePath) {
        // Shares a local image file by its path; the image-type bundle carries no title, summary
        // or target URL.
        if (isQqInstalled(mContext)) {
            Tencent mTencent = Tencent.createInstance("YOUR_QQ_APP_ID", mContext);
            final Bundle bundle = new Bundle();
            bundle.putInt(QQShare.SHARE_TO_QQ_KEY_TYPE, QQShare.SHARE_TO_QQ_TYPE_IMAGE);
            bundle.putString(QQShare.SHARE_TO_QQ_IMAGE_LOCAL_URL, imagePath);//本地路径
            mTencent.shareToQQ(mContext, bundle, new QqShareListener());
        } else {
            ShareUtils.showToast(mContext, "请安装QQ");
        }
    }


    //是否安装微信
    public static boolean isWechatInstalled(Context mContext){
        // The SDK check runs first; only if it reports false is the installed package list scanned
        // for com.tencent.mm, so a yes from either source gives true.
        boolean isPass = false;
        // Replaces the shared handle as a side effect without registering it; the WeChat send
        // methods build and register a fresh handle right after this check.
        AppConfig.wxApi = WXAPIFactory.createWXAPI(mContext, AppConfig.wxAppId, true);
        if (AppConfig.wxApi.isWXAppInstalled()) {
            isPass = true;
        } else {
            List<PackageInfo> pInfo = mContext.getPackageManager().getInstalledPackages(0);
            // A null package list leaves the result false.
            if (pInfo != null) {
                for (int i = 0; i < pInfo.size(); i++) {
                    if (pInfo.get(i).packageName.equals("com.tencent.mm")) {
                        isPass = true;
                        break;
                    }
                }
            }
        }
        return isPass;
    }

    //是否安装QQ
    public static boolean isQqInstalled(Context mContext) {
        boolean isPass = false;
        // Returns true when com.tencent.qqlite or com.tencent.mobileqq appears among installed
        // packages, compared ignoring case; a null list yields false.
        List<PackageInfo> packages = mContext.getPackageManager().getInstalledPackages(0);
        if (packages != null) {
            for (int i = 0; i < packages.size(); i++) {
                String packageName = packages.get(i).packageName;
                if (packageName.equalsIgnoreCase("com.tencent.qqlite") ||
                        packageName.equalsIgnoreCase("com.tencent.mobileqq")) {
                    isPass = true;
                    break;
                }
            }
        }
        return isPass;
    }

}
