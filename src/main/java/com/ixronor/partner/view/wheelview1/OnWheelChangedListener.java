package com.ixronor.partner.view.wheelview1;

/**
 * 滚轮选中项改变的监听
 */
public interface OnWheelChangedListener {
    /**
     * 选中项改变时回调
     *
     * @param wheel    发生改变的滚轮
     * @param oldValue 原来选中的位置
     * @param newValue 新选中的位置
     */
    void onChanged(WheelView wheel, int oldValue, int newValue);
}
