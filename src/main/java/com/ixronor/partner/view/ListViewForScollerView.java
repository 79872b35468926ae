/*
 * Makes a ListView measure its full height, so that inside a ScrollView every row is laid out
 * instead of a scrolling window.
 */
package com.ixronor.partner.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListView;

/**
 * 高度自适应的ListView
 */
public class ListViewForScollerView extends ListView {

    /**
     * 构造函数
     * @param context Context
     * @param attrs AttributeSet
     */
    public ListViewForScollerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * 构造函数
     * @param context Context
     */
    public ListViewForScollerView(Context context) {
        super(context);
    }
    public ListViewForScollerView(Context context,AttributeSet attrs,int defStyle){
        super(context,attrs,defStyle);
    }
    /**
     * 用AT_MOST和极大的高度测量，使ListView在ScrollView中展开显示全部条目
     * @param widthMeasureSpec
     * @param heightMeasureSpec
     */
    @Override
    protected void onMeasure(int widthMeasureSpec , int heightMeasureSpec) {
       // The size is shifted right by 2 because MeasureSpec stores the mode in the top two bits.
       // AT_MOST with such a large limit lets ListView add up the height of every row.
       int expandSpec =View.MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >>2,View.MeasureSpec.AT_MOST);
       super.onMeasure(widthMeasureSpec,expandSpec);//重新定义高度
    }

}
