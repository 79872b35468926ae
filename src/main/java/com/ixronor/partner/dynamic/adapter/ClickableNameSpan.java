/*
 * A clickable text span that paints its text in the dynamic_green colour resource, with no
 * underline or shadow, and hands each click to one listener set through setOnSpanClickListener.
 */
package com.ixronor.partner.dynamic.adapter;

import android.content.Context;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

import com.ixronor.partner.R;

public class ClickableNameSpan extends ClickableSpan {
    private OnSpanClickListener callback;
    private Context context;
    private int offset;

    public ClickableNameSpan(Context paramContext, int paramInt) {
        this.context = paramContext;
        this.offset = paramInt;
    }

    /**
     * Clicks from views that are not TextViews are ignored; the listener is called without a null
     * check, so it must be set before the span can be clicked.
     */
    public void onClick(View paramView) {
        if ((paramView instanceof TextView)) {
            this.callback.onSpanClick();
        }
    }

    public void updateDrawState(TextPaint paramTextPaint) {
        super.updateDrawState(paramTextPaint);
        paramTextPaint.setColor(this.context.getResources().getColor(R.color.dynamic_green));
        paramTextPaint.setUnderlineText(false);
        paramTextPaint.clearShadowLayer();
    }

    public void setOnSpanClickListener(OnSpanClickListener paramOnSpanClickListener) {
        this.callback = paramOnSpanClickListener;
    }

    public static abstract interface OnSpanClickListener {
        public abstract void onSpanClick();
    }
}
