/*
 * Card view that turns on CardView's compat padding and then cancels its visual offset. Each
 * constructor calls initView, and setLayoutParams shrinks every margin by the padding CardView
 * added beyond the content padding, so the card's body lands where the margins say while the
 * shadow spills outward.
 */
package com.obtetro.cardview;

import android.content.Context;
import android.support.v7.widget.CardView;
import android.util.AttributeSet;
import android.view.ViewGroup;

public class NoPaddingCardView extends CardView {
    public NoPaddingCardView(Context context) {
        super(context);
        initView();
    }

    public NoPaddingCardView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public NoPaddingCardView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView() {
        setPreventCornerOverlap(false);
        setUseCompatPadding(true);

    }

    @Override
    public void setLayoutParams(ViewGroup.LayoutParams params) {
        if (params instanceof ViewGroup.MarginLayoutParams) {
            ViewGroup.MarginLayoutParams marginParams = (ViewGroup.MarginLayoutParams) params;
            // Padding is read at call time; e.g. padding 12 with content padding 4 takes 8 off,
            // turning a 16 margin into 8.
            int paddingBottom = getPaddingBottom() - getContentPaddingBottom();
            marginParams.bottomMargin -= paddingBottom;
            int paddingLeft = getPaddingLeft() - getContentPaddingLeft();
            marginParams.leftMargin -= paddingLeft;
            int paddingRight = getPaddingRight() - getContentPaddingRight();
            marginParams.rightMargin -= paddingRight;
            int paddingTop = getPaddingTop() - getContentPaddingTop();
            marginParams.topMargin -= paddingTop;
        }
        super.setLayoutParams(params);
    }

}
