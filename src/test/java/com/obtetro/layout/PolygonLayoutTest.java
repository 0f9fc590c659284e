/*
 * Tests how PolygonSvgLoader turns a pattern SVG into PolygonLayout's pieces on a 400x700 dp mdpi
 * screen with native graphics. Before each test the layout singleton is dropped and house.svg is
 * loaded from assets, so each check starts from the same ten-piece picture. The tests cover point
 * parsing in PolygonItem, the scale and offset taken from the viewBox, the shuffled draw order
 * against each piece's fixed SVG index, the map from shared vertices to pieces, and how saved
 * clicks are matched by index.
 */
package com.obtetro.layout;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.RectF;

import com.obtetro.dbflow.UserWorkModel;
import com.obtetro.svg.PolygonSvgLoader;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w400dp-h700dp-mdpi")
public class PolygonLayoutTest {
    private PolygonLayout layout;

    @Before
    public void loadHouse() {
        // Without clearing the singleton, the layout left by a previous test would be reused.
        ReflectionHelpers.setStaticField(PolygonLayout.class, "instance", null);
        PolygonSvgLoader.loadSvg(RuntimeEnvironment.getApplication(), "house.svg", true);
        layout = PolygonLayout.getInstance();
    }

    @Test
    public void parsePointsKeepsPatternCopiesAndIgnoresEmptyInput() {
        PolygonItem item = new PolygonItem();
        item.setPointsString("0 0 10 0 10 10 7");
        // The trailing lone 7 has no partner and is stored as 0, so the array keeps its length of
        // 7.
        assertArrayEquals(new float[]{0, 0, 10, 0, 10, 10, 0}, item.getPoints(), 0);
        Matrix doubled = new Matrix();
        doubled.setScale(2, 2);
        item.getPath().transform(doubled);
        // Doubling the main path leaves the fill and clip paths at 10 by 10, so each is a separate
        // copy.
        assertEquals(new RectF(0, 0, 20, 20), bounds(item.getPath()));
        assertEquals(new RectF(0, 0, 10, 10), bounds(item.getFillPath()));
        assertEquals(new RectF(0, 0, 10, 10), bounds(item.getClipPath()));
        float[] points = item.getPoints();
        item.setPointsString("");
        // Empty input leaves the points array as the very same object.
        assertTrue(points == item.getPoints());
    }

    @Test
    public void viewBoxSetsScaleAndCentresThePicture() {
        assertEquals(500, layout.getColumns());
        assertEquals(500, layout.getRows());
        // 0.8 is 400 px of width at mdpi divided by the 500 viewBox columns.
        assertEquals(0.8f, layout.getScale(), 0);
        assertEquals(1.2f, layout.getMinPieceScale(), 1e-6f);
        assertEquals(4f, layout.getMaxScale(), 1e-6f);
        assertEquals(100f, layout.getVerticalOffset(), 0);
        PolygonItem ground = byIndex(9);
        assertEquals(new RectF(0, 440, 400, 500), bounds(ground.getPath()));
        // Points stay in SVG units while the path is scaled and shifted: y 425 becomes 425 × 0.8 +
        // 100 = 440, and the bottom at 500 becomes 500.
        assertEquals(425f, ground.getPoints()[1], 0);
    }

    @Test
    public void aTallerDownloadedPatternIsCentredByItsHeight() throws Exception {
        Files.write(new File(RuntimeEnvironment.getApplication().getFilesDir(), "tall.svg").toPath(),
                "<svg viewBox=\"0 0 500 600\"><polygon points=\"0 0 500 0 0 600\" fill=\"#C62828\"/></svg>".getBytes());
        PolygonSvgLoader.loadSvg(RuntimeEnvironment.getApplication(), "tall.svg", false);
        assertEquals(600, layout.getRows());
        // The taller picture scales to 480 px instead of 400, and the offset drops by half of
        // those 80 px, from 100 to 60.
        assertEquals(60f, layout.getVerticalOffset(), 0);
    }

    @Test
    public void piecesGetShuffledOrdersAndKeepTheirSvgIndex() {
        List<Integer> orders = new ArrayList<>();
        Set<Integer> indices = new HashSet<>();
        for (PolygonItem item : layout.getPolygons()) {
            orders.add(item.getOrder());
            indices.add(item.getIndex());
        }
        // getPolygons returns pieces in order 1 to 10 while their SVG indices are spread across
        // them; ten distinct indices mean no piece was lost or duplicated.
        assertEquals(Arrays.asList(1, 2, 3, 4, 5, 6, 7, 8, 9, 10), orders);
        assertEquals(10, indices.size());
        assertArrayEquals(new float[]{0, 0, 250, 0, 250, 100, 75, 250, 0, 250}, byIndex(0).getPoints(), 0);
        assertTrue(byIndex(0).isUsesGradient());
        assertNotNull(byIndex(0).getGradient());
        assertFalse(byIndex(2).isUsesGradient());
        assertEquals(Color.parseColor("#C62828"), byIndex(2).getColor());
    }

    @Test
    public void vertexMapListsEveryPieceMeetingAtAPoint() {
        Set<Integer> expected = new HashSet<>();
        for (int index : new int[]{0, 2, 3, 7}) {
            expected.add(byIndex(index).getOrder());
        }
        List<Integer> atCorner = layout.getPointToOrders().get(new PointF(75, 250));
        // The map is keyed by SVG-space points, and the list for (75, 250) holds each of the four
        // pieces once.
        assertEquals(expected, new HashSet<>(atCorner));
        assertEquals(4, atCorner.size());
        assertEquals(1, layout.getPointToOrders().get(new PointF(0, 0)).size());
    }

    @Test
    public void savedClicksMarkPiecesByTheirSvgIndex() {
        UserWorkModel work = new UserWorkModel();
        work.setSvgFileName("house.svg");
        work.setName("house");
        work.setClickJson("[0,3]");
        work.save();
        PolygonSvgLoader.loadSvg(RuntimeEnvironment.getApplication(), "house.svg", true);
        // The saved click list holds SVG indices, not draw orders, so pieces 0 and 3 are marked
        // whatever order they were given.
        assertEquals(Arrays.asList(0, 3), layout.getClickedIndices());
        for (PolygonItem item : layout.getPolygons()) {
            assertEquals(item.getIndex() == 0 || item.getIndex() == 3, item.isClicked());
        }
    }

    private PolygonItem byIndex(int index) {
        for (PolygonItem item : layout.getPolygons()) {
            if (item.getIndex() == index) {
                return item;
            }
        }
        // An index missing from the layout fails the test here, rather than returning null.
        throw new AssertionError(index);
    }

    private static RectF bounds(android.graphics.Path path) {
        RectF rect = new RectF();
        path.computeBounds(rect, true);
        return rect;
    }
}
