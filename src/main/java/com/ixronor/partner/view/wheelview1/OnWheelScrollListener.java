package com.ixronor.partner.view.wheelview1;

/**
 * 滚轮滚动的监听
 */
public interface OnWheelScrollListener {
    /**
     * 开始滚动时回调
     */
    void onScrollingStarted(WheelView wheel);

    /**
     * 停止滚动（已对齐到某一项）时回调
     */
    void onScrollingFinished(WheelView wheel);
}
