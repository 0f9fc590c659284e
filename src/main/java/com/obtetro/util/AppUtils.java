package com.obtetro.util;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class AppUtils {
    /**
     * Where Ogury ads are used, which first ask for consent: the European Economic Area and the
     * United Kingdom (ISO 3166 codes).
     */
    private static final List<String> TARGET_COUNTRIES = Arrays.asList(
            "AT", "BE", "BG", "HR", "CY", "CZ", "DK", "EE", "FI", "FR", "DE", "GR", "HU", "IE", "IT",
            "LV", "LT", "LU", "MT", "NL", "PL", "PT", "RO", "SK", "SI", "ES", "SE", "IS", "LI", "NO",
            "GB");

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    public static int dpToPx(float dp) {
        return (int) (dp * Resources.getSystem().getDisplayMetrics().density + 0.5f);
    }

    /**
     * The date without zero padding, e.g. "2018-9-1", as the catalogue server takes it.
     */
    public static String formatDate(long millis) {
        return new SimpleDateFormat("yyyy-M-d", Locale.ENGLISH).format(new Date(millis));
    }

    /**
     * Decides by the SIM's country, or by the device's locale when there is no SIM country.
     */
    public static boolean isTargetCountry(Context context) {
        String country = null;
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        if (telephonyManager != null) {
            country = telephonyManager.getSimCountryIso();
        }
        if (TextUtils.isEmpty(country)) {
            country = Locale.getDefault().getCountry();
        }
        return TARGET_COUNTRIES.contains(country.toUpperCase(Locale.ENGLISH));
    }

    /**
     * Maps the flat x,y points through the matrix and returns the area centroid of the polygon they
     * form; a polygon without area gives the mean of its points.
     */
    public static PointF calculatePolygonCentroid(Matrix matrix, float[] points) {
        float[] mapped = new float[points.length];
        matrix.mapPoints(mapped, points);
        int count = mapped.length / 2;
        float area = 0, cx = 0, cy = 0, sumX = 0, sumY = 0;
        for (int i = 0; i < count; i++) {
            float x0 = mapped[2 * i], y0 = mapped[2 * i + 1];
            float x1 = mapped[2 * ((i + 1) % count)], y1 = mapped[2 * ((i + 1) % count) + 1];
            float cross = x0 * y1 - x1 * y0;
            area += cross;
            cx += (x0 + x1) * cross;
            cy += (y0 + y1) * cross;
            sumX += x0;
            sumY += y0;
        }
        if (area == 0) {
            return new PointF(sumX / count, sumY / count);
        }
        return new PointF(cx / (3 * area), cy / (3 * area));
    }
}
