/*
 * Applies a custom font to a compat text view. The shorter constructors chain into the
 * three-argument one, which reads a font name from the styled attributes, appends ".ttf" and loads
 * the typeface through the TypefaceManager singleton.
 */
package com.obtetro.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.support.v7.widget.AppCompatTextView;
import android.text.TextUtils;
import android.util.AttributeSet;

import com.color.by.number.poly.art.puzzle.R;
import com.obtetro.component.TypefaceManager;

/**
 *
 * TextView自定义字体
 */

public class FontTextView extends AppCompatTextView {

    public FontTextView(Context context) {
        this(context, null);
    }

    public FontTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FontTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.FontTextView);
        // Index 0 is the first attribute of the FontTextView styleable. When it is absent or
        // empty, the typeface chosen by the superclass is kept.
        String fontFamilyName = typedArray.getString(0);
        if (fontFamilyName!=null && !TextUtils.isEmpty(fontFamilyName)) {
            Typeface typeface = TypefaceManager.getInstance().loadTypeface(context, fontFamilyName + ".ttf");
            setTypeface(typeface);
        }
        typedArray.recycle();
    }
}
