/*
 * Parses a polygon-art SVG with an XmlPullParser and hands the result to the PolygonLayout
 * singleton. loadSvg resets the layout and walks the document once. It collects each
 * linearGradient with its stop children into a map and each polygon into a list. It then sets up
 * dimensions, installs the gradient map and loads the polygons. The map and list are static and
 * reused, so each call clears them, and calls must not overlap.
 */
package com.obtetro.svg;

import android.content.Context;

import com.obtetro.component.LayoutItem;
import com.obtetro.layout.PolygonItem;
import com.obtetro.layout.PolygonLayout;
import com.obtetro.util.LogUtils;
import com.obtetro.util.SvgUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

public class PolygonSvgLoader {
    /**
     * Keys are "#" followed by the gradient's id attribute; for example, id="g1" is stored under
     * "#g1".
     */
    private static HashMap<String, LayoutItem> gradients;
    private static ArrayList<PolygonItem> polygons;

    /**
     * isOffline true reads "polygonsvg/<fileName>" from the assets; false reads <fileName> from the
     * app files directory. Any exception is only logged, and the layout is left as reset() below
     * leaves it.
     */
    public static void loadSvg(Context context, String fileName, boolean isOffline) {

        if (gradients == null) {
            gradients = new HashMap<>();
        }
        if (polygons == null) {
            polygons = new ArrayList<>();
        }
        // Clearing happens before the reset and before any I/O, so a failed load leaves both
        // collections empty.
        gradients.clear();
        polygons.clear();
        PolygonLayout.getInstance().reset();

        // These locals carry state between events: each is set at an opening tag and used at the
        // matching closing tag. A stop must therefore sit inside a linearGradient. A stop or
        // closing tag with no matching opening tag throws a NullPointerException, which aborts the
        // load.
        LayoutItem gradient = null;
        ArrayList<LayoutItem.TextStyle> stopList = null;
        LayoutItem.TextStyle stop = null;
        PolygonItem polygon = null;
        InputStream inputStream = null;
        try {
            XmlPullParser parser = XmlPullParserFactory.newInstance().newPullParser();
            if (isOffline) {
                inputStream = context.getAssets().open("polygonsvg/" + fileName);
            } else {
                // Files that are not offline are read from the app's internal files directory; for
                // example, "a.svg" opens "<filesDir>/a.svg".
                inputStream = new FileInputStream(new File(context.getFilesDir().getAbsolutePath() + "/" + fileName));
            }

            parser.setInput(inputStream, "UTF-8");
            int event = parser.getEventType();
            while (event != XmlPullParser.END_DOCUMENT) {
                String name = parser.getName();
                switch (event) {
                    case XmlPullParser.START_DOCUMENT:
                        break;
                    case XmlPullParser.START_TAG:
                        // Only the viewBox attribute of the root svg element feeds PolygonLayout's
                        // dimensions.
                        if (name.equalsIgnoreCase("svg")) {
                            for (int i = 0; i < parser.getAttributeCount(); i++) {
                                if (parser.getAttributeName(i).equalsIgnoreCase("viewbox")) {
                                    PolygonLayout.getInstance().parseDimensions(parser.getAttributeValue(i));
                                }
                            }
                        }
                        if (name.equalsIgnoreCase("linearGradient")) {
                            gradient = new LayoutItem();
                            stopList = new ArrayList<LayoutItem.TextStyle>();
                            for (int i = 0; i < parser.getAttributeCount(); i++) {
                                String field = parser.getAttributeName(i);
                                // The gradient endpoints are parsed as percents and stored in
                                // LayoutItem fields of other names: x1 goes to scale, y1 to
                                // rotation, x2 to offsetX and y2 to offsetY.
                                if (field.equalsIgnoreCase("x1")) {
                                    gradient.setScale(SvgUtils.parsePercent(parser.getAttributeValue(i)));
                                }
                                if (field.equalsIgnoreCase("y1")) {
                                    gradient.setRotation(SvgUtils.parsePercent(parser.getAttributeValue(i)));
                                }
                                if (field.equalsIgnoreCase("x2")) {
                                    gradient.setOffsetX(SvgUtils.parsePercent(parser.getAttributeValue(i)));
                                }
                                if (field.equalsIgnoreCase("y2")) {
                                    gradient.setOffsetY(SvgUtils.parsePercent(parser.getAttributeValue(i)));
                                }
                                if (field.equalsIgnoreCase("id")) {
                                    gradient.setLabel(parser.getAttributeValue(i));
                                }
                            }
                        }
                        if (name.equalsIgnoreCase("stop")) {
                            stop = new LayoutItem.TextStyle();
                            for(int i=0;i<parser.getAttributeCount();i++){
                                String field = parser.getAttributeName(i);
                                // Each stop keeps its color as the TextStyle text and its offset
                                // as the size.
                                if(field.equalsIgnoreCase("stop-color")){
                                    stop.setText(SvgUtils.stripUrlFill(parser.getAttributeValue(i)));
                                }
                                if(field.equalsIgnoreCase("offset")){
                                    stop.setSize(SvgUtils.parsePercent(parser.getAttributeValue(i)));
                                }
                            }
                        }
                        if(name.equalsIgnoreCase("polygon")){
                            polygon = new PolygonItem();
                            for(int i=0;i<parser.getAttributeCount();i++){
                                String field = parser.getAttributeName(i);
                                if(field.equalsIgnoreCase("points")){
                                    polygon.setPointsString(parser.getAttributeValue(i));
                                }
                                // fill and style both write the color, so whichever comes later in
                                // attribute order wins. The whole style value goes to
                                // stripUrlFill.
                                if(field.equalsIgnoreCase("fill")){
                                    polygon.setColorString(SvgUtils.stripUrlFill(parser.getAttributeValue(i)));
                                }
                                if(field.equalsIgnoreCase("style")){
                                    polygon.setColorString(SvgUtils.stripUrlFill(parser.getAttributeValue(i)));
                                }
                            }
                        }
                        break;
                    case XmlPullParser.END_TAG:
                        // Stops are appended at their closing tags, so they keep document order.
                        // The gradient takes the whole list when it closes, and a later gradient
                        // with the same id replaces the earlier map entry.
                        if(name.equalsIgnoreCase("linearGradient")){
                            gradient.setStyles(stopList);
                            gradients.put("#"+gradient.getLabel(), gradient);
                        }
                        if(name.equalsIgnoreCase("stop")){
                            stopList.add(stop);
                        }
                        if(name.equalsIgnoreCase("polygon")){
                            polygons.add(polygon);
                        }
                        break;
                }
                event = parser.next();
            }


            // These calls run only if parsing reached the end of the document. For example,
            // "tree.svg" is loaded under the name "tree"; replace removes every ".svg", not only a
            // trailing one.
            PolygonLayout.getInstance().setupDimensions(context);
            PolygonLayout.getInstance().setGradientMap(gradients);
            PolygonLayout.getInstance().loadPolygons(polygons, fileName.replace(".svg", ""));
        } catch (Exception e){
            LogUtils.logError("CJY==", e.getMessage());
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
