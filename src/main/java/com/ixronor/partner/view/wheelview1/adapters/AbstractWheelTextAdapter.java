/*
 * Base adapter for WheelView rows that show text. Each row is inflated from itemResourceId (or is
 * a plain TextView when that is TEXT_VIEW_ITEM_RESOURCE); the text goes into the TextView with id
 * itemTextResourceId, or into the row itself when that id is 0. The row at currentIndex starts
 * with maxTextSize, the others with minTextSize. Every TextView handed out is kept in the list
 * getTextViews returns, so a caller can change the sizes when the selection moves.
 */
package com.ixronor.partner.view.wheelview1.adapters;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;

public abstract class AbstractWheelTextAdapter {

    /** 行布局直接使用一个TextView */
    public static final int TEXT_VIEW_ITEM_RESOURCE = -1;

    protected Context context;
    protected LayoutInflater inflater;
    protected int itemResourceId;
    protected int itemTextResourceId;

    private int currentIndex;
    private int maxTextSize;
    private int minTextSize;
    private ArrayList<View> textViews = new ArrayList<View>();

    /**
     * @param context          上下文
     * @param itemResource     行布局
     * @param itemTextResource 行布局里显示文字的TextView的id，0表示行布局本身就是TextView
     * @param currentIndex     当前选中的位置
     * @param maxsize          选中行的字号
     * @param minsize          其他行的字号
     */
    protected AbstractWheelTextAdapter(Context context, int itemResource, int itemTextResource, int currentIndex,
                                       int maxsize, int minsize) {
        this.context = context;
        this.itemResourceId = itemResource;
        this.itemTextResourceId = itemTextResource;
        this.currentIndex = currentIndex;
        this.maxTextSize = maxsize;
        this.minTextSize = minsize;
        this.inflater = LayoutInflater.from(context);
    }

    public void setItemTextResource(int itemTextResourceId) {
        this.itemTextResourceId = itemTextResourceId;
    }

    public ArrayList<View> getTextViews() {
        return textViews;
    }

    public abstract int getItemsCount();

    protected abstract CharSequence getItemText(int index);

    public View getItem(int index, View convertView, ViewGroup parent) {
        if (index < 0 || index >= getItemsCount()) {
            return null;
        }
        if (convertView == null) {
            convertView = createView(itemResourceId, parent);
        }
        TextView textView = getTextView(convertView, itemTextResourceId);
        if (!textViews.contains(textView)) {
            textViews.add(textView);
        }
        CharSequence text = getItemText(index);
        textView.setText(text == null ? "" : text);
        textView.setTextSize(index == currentIndex ? maxTextSize : minTextSize);
        return convertView;
    }

    private View createView(int resource, ViewGroup parent) {
        if (resource == TEXT_VIEW_ITEM_RESOURCE) {
            TextView textView = new TextView(context);
            textView.setGravity(Gravity.CENTER);
            textView.setTextColor(Color.BLACK);
            return textView;
        }
        return inflater.inflate(resource, parent, false);
    }

    private TextView getTextView(View view, int textResource) {
        if (textResource == 0 && view instanceof TextView) {
            return (TextView) view;
        }
        return (TextView) view.findViewById(textResource);
    }
}
