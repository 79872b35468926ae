/*
 * Shows a short toast through the application context for each of the three outcomes of a QQ
 * share; the response and error details are not read.
 */
package com.ixronor.partner.Utiils;

import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

/**
 * QQ分享结果回调：提示分享成功、失败或取消
 */
public class QqShareListener implements IUiListener {

    @Override
    public void onComplete(Object response) {
        CommonUtils.showToastMessage("分享成功");
    }

    @Override
    public void onError(UiError error) {
        CommonUtils.showToastMessage("分享失败");
    }

    @Override
    public void onCancel() {
        CommonUtils.showToastMessage("取消分享");
    }
}
