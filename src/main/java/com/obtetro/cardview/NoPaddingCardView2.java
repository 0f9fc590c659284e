/*
 * Same margin-compensating card as NoPaddingCardView, plus a width that follows the measured
 * height by aspectRatio. initView turns on compat padding, setLayoutParams subtracts the added
 * padding from each margin, and onMeasure rewrites the width spec before CardView measures.
 */
package com.obtetro.cardview;

import android.content.Context;
import android.support.v7.widget.CardView;
import android.util.AttributeSet;
import android.view.ViewGroup;

public class NoPaddingCardView2 extends CardView {

    public NoPaddingCardView2(Context context) {
        super(context);
        initView();
    }

    public NoPaddingCardView2(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public NoPaddingCardView2(Context context, AttributeSet attrs, int defStyleAttr) {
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


    /**
     * Width-to-height ratio; the default 1 makes the card square, and 0 or less turns the
     * adjustment off.
     */
    private float aspectRatio = 1;

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int height = MeasureSpec.getSize(heightMeasureSpec);
        int width = MeasureSpec.getSize(widthMeasureSpec);
        // If either size is 0, both specs pass through unchanged.
        if (width > 0 && height > 0) {
            int newWidth = width;
            // Width follows height and keeps the incoming width mode; e.g. height 200 and ratio
            // 1.5 give round(300) = 300.
            if (aspectRatio > 0 && width / (float) height != aspectRatio) {
                // 四舍五入了
                newWidth = Math.round(height * aspectRatio);
            }
            // The incoming width mode is kept, so under AT_MOST the computed width is only a cap;
            // the height spec is untouched.
            super.onMeasure(MeasureSpec.makeMeasureSpec(newWidth, MeasureSpec.getMode(widthMeasureSpec)), heightMeasureSpec);

        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }

    }

    /**
     * Only stores the ratio; it takes effect at the next measure pass, which this setter doesn't
     * request.
     */
    public void setWidthHeightScale(float aspectRatio) {
        this.aspectRatio = aspectRatio;
    }
}
