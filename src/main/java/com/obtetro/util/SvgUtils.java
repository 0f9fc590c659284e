package com.obtetro.util;

public class SvgUtils {
    /**
     * "50%" gives 0.5; a plain number such as "0.5" is returned as it is.
     */
    public static float parsePercent(String value) {
        String s = value.trim();
        if (s.endsWith("%")) {
            return Float.parseFloat(s.substring(0, s.length() - 1)) / 100f;
        }
        return Float.parseFloat(s);
    }

    /**
     * Gives the colour or gradient key of a fill: "url(#g1)" gives "#g1", the key PolygonSvgLoader
     * stores gradients under; a style such as "fill:#ff0000;stroke:none" gives "#ff0000"; a plain
     * colour is returned trimmed.
     */
    public static String stripUrlFill(String value) {
        int url = value.indexOf("url(");
        if (url >= 0) {
            return value.substring(url + 4, value.indexOf(')', url)).trim();
        }
        int fill = value.indexOf("fill:");
        if (fill >= 0) {
            value = value.substring(fill + 5);
            if (value.indexOf(';') >= 0) {
                value = value.substring(0, value.indexOf(';'));
            }
        }
        return value.trim();
    }
}
