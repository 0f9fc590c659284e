/*
 * Builds Snackbars with rounded corners, 10dp side and bottom margins and a fixed action text
 * color. makeSnackbar also sets 14sp message text, adds an action only for a non-empty label, and
 * returns the bar unshown. makeAndShowSnackbar always sets an action and shows the bar at once.
 * Each action dismisses the bar before calling the caller's listener. The setters change the
 * Snackbar's own view, found by the snackbar_text and snackbar_action ids.
 */
package com.obtetro.util;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.support.design.widget.Snackbar;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.color.by.number.poly.art.puzzle.R;

public class SnackbarHelper {
    /**
     * Holds 10dp in pixels, computed on first use and reused; 0 means it has not been computed
     * yet.
     */
    private static int cachedMargin;

    /**
     * A GradientDrawable background is returned as is. A plain color is copied into a new
     * GradientDrawable with the same color. Any other drawable gives null, and setCornerRadius
     * then leaves the background untouched.
     */
    private static GradientDrawable toGradientDrawable(Drawable drawable) {
        if (drawable instanceof GradientDrawable) {
            return (GradientDrawable) drawable;
        } else if (drawable instanceof ColorDrawable) {
            int color = ((ColorDrawable) drawable).getColor();
            GradientDrawable gradientDrawable = new GradientDrawable();
            gradientDrawable.setColor(color);
            return gradientDrawable;
        }
        return null;
    }

    public static Snackbar makeSnackbar(View view, String msg, int duration, String actionMsg, View.OnClickListener listener) {
        if (cachedMargin == 0) {
            cachedMargin = AppUtils.dpToPx(10.0F);
        }
        final Snackbar snackbar = Snackbar.make(view, msg, duration);
        // The radius is passed in pixels, so 12 means 12px whatever the screen density.
        setCornerRadius(snackbar, 12);
        // Only left, right and bottom get the margin; top stays 0 so the bar still sits against
        // the bottom edge.
        setMargins(snackbar, cachedMargin, 0, cachedMargin, cachedMargin);
        setActionTextColor(snackbar, Color.parseColor("#FFE082"));
        setTextSize(snackbar, 14);
        if (actionMsg != null && !TextUtils.isEmpty(actionMsg)) {
            snackbar.setAction(actionMsg, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The bar is dismissed before the caller's listener runs, so the listener sees
                    // it already closing; a null listener just dismisses.
                    snackbar.dismiss();
                    if (listener != null) {
                        listener.onClick(v);
                    }
                }
            });
        }
        return snackbar;
    }

    public static Snackbar makeAndShowSnackbar(View view, String msg, int duration, String actionMsg, View.OnClickListener listener) {
        if (cachedMargin == 0) {
            cachedMargin = AppUtils.dpToPx(10.0F);
        }
        final Snackbar snackbar = Snackbar.make(view, msg, duration);
        setActionTextColor(snackbar, Color.parseColor("#FFE082"));
        setCornerRadius(snackbar, 12);
        setMargins(snackbar, cachedMargin, 0, cachedMargin, cachedMargin);
        // Unlike makeSnackbar, the action is set without checking the label, and the text size is
        // left at its default.
        snackbar.setAction(actionMsg, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                snackbar.dismiss();
                if (listener != null) {
                    listener.onClick(v);
                }
            }
        });
        snackbar.show();
        return snackbar;
    }

    public static void setCornerRadius(Snackbar snackbar, float radius) {
        if (null == snackbar) {
            return;
        }
        View sbView = snackbar.getView();
        final GradientDrawable gd = toGradientDrawable(sbView.getBackground());
        if (null == gd) {
            return;
        }
        gd.setCornerRadius(radius);
        // The background is set again because toGradientDrawable may have built a new drawable to
        // replace a plain color.
        sbView.setBackgroundDrawable(gd);
    }


    public static void setTextSize(Snackbar snackbar, float textSize) {
        if (null == snackbar) {
            return;
        }

        View sbView = snackbar.getView();
        TextView textView = sbView.findViewById(R.id.snackbar_text);
        // setTextSize with a single argument uses sp units.
        textView.setTextSize(textSize);
    }

    public static void setMargins(Snackbar snackbar, int left, int top, int right, int bottom) {
        if (cachedMargin == 0) {
            cachedMargin = AppUtils.dpToPx(10.0F);
        }

        if (null == snackbar) {
            return;
        }
        View sbView = snackbar.getView();
        ViewGroup.LayoutParams params = sbView.getLayoutParams();
        ((ViewGroup.MarginLayoutParams) params).setMargins(left, top, right, bottom);
    }

    public static void setActionTextColor(Snackbar snackbar, int color) {
        if (null == snackbar) {
            return;
        }
        View sbView = snackbar.getView();
        Button actionView = sbView.findViewById(R.id.snackbar_action);
        // Only the color changes here; the action's text and visibility are set by setAction.
        actionView.setTextColor(color);
    }
}
