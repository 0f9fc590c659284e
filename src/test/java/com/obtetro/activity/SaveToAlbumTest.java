/*
 * Exercises saving a finished work to external storage as a JPEG and an MP4 under "Poly Art", on a
 * 360x640dp xhdpi screen with ShadowVideoEncoderCodec shadowing the video codec. Each test seeds a
 * finished gem through TestSupport, opens the editor on its share view and triggers the save
 * through onComplete. The encoder's EncodeCallback is then pulled out of PPView by reflection and
 * driven one frame at a time, after setting PPView's frame fields by hand. This lets the tests
 * check what a frame draws without decoding the video file.
 */
package com.obtetro.activity;

import static com.obtetro.TestSupport.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.os.Environment;
import android.widget.TextView;

import com.andexert.library.RippleView;
import com.color.by.number.poly.art.puzzle.R;
import com.obtetro.TestSupport;
import com.obtetro.encoder.EncodeCallback;
import com.obtetro.layout.PolygonItem;
import com.obtetro.layout.PolygonLayout;
import com.obtetro.stub.ShadowVideoEncoderCodec;
import com.obtetro.view.PPView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** A finished work saved to the album as a picture and a video. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi", shadows = ShadowVideoEncoderCodec.class)
public class SaveToAlbumTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /** The gem template, finished earlier: it opens straight on the share view. */
    private MainActivity openFinishedGem() throws Exception {
        // The count of 8 matches the eight placed pieces, SVG indices 0 to 7, that the replay
        // check expects.
        TestSupport.saveFinishedWork("gem", 8);
        MainActivity editor = TestSupport.openEditor("gem").get();
        idleUntil(() -> editor.findViewById(R.id.share_total_rl).isShown());
        return editor;
    }

    /** Taps "save in album" and waits until the video is made and the picture written after it. */
    private File saveInAlbum(MainActivity editor, String name) throws Exception {
        editor.onComplete(editor.findViewById(R.id.save_in_album_rv));
        File picture = new File(Environment.getExternalStorageDirectory(), "Poly Art/" + name + ".jpg");
        // A single idleUntil may return before the slow encode finishes. Repeating it at most 10
        // times bounds the total wait, and the assert below fails plainly if the picture never
        // appears.
        for (int i = 0; i < 10 && !picture.exists(); i++) {
            idleUntil(picture::exists);
        }
        assertTrue(picture.exists());
        return picture;
    }

    @Test
    public void savesPictureAndVideoUnderPolyArt() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        MainActivity editor = openFinishedGem();
        saveInAlbum(editor, "gem");
        // The status text changes to video_picture_save only once both files are written.
        assertEquals(app.getString(R.string.video_picture_save), ReflectionHelpers.<TextView>getField(editor, "saveTextView").getText().toString());
        File album = new File(Environment.getExternalStorageDirectory(), "Poly Art");
        assertTrue(new File(album, "gem.jpg").length() > 0);
        assertTrue(new File(album, "gem.mp4").length() > 0);

        // the video's replay adds the pieces in the order they were placed, here SVG indices 0 to 7
        PPView picture = editor.findViewById(R.id.polygon_surface_view);
        // The callback sits two levels down, in PPView's videoEncoder and then that encoder's
        // callback field.
        EncodeCallback frames = ReflectionHelpers.getField(ReflectionHelpers.getField(picture, "videoEncoder"), "callback");
        // Setting introFrame to 32 and animStep to 8 puts the replay at the step where all 8
        // pieces are drawn. A single onDraw then records every clip path.
        ReflectionHelpers.setField(picture, "introFrame", 32);
        ReflectionHelpers.setField(picture, "animStep", 8);
        List<Path> replay = new ArrayList<>();
        frames.onDraw(TestSupport.recorder(replay));
        // Filling the array by getIndex lists the clip paths in SVG order. Comparing it with the
        // recorded list checks both which paths were drawn and their order.
        Path[] placed = new Path[8];
        for (PolygonItem item : PolygonLayout.getInstance().getPolygons()) {
            placed[item.getIndex()] = item.getClipPath();
        }
        assertEquals(Arrays.asList(placed), replay);
    }

    @Test
    public void nextTemplateSavedAgainKeepsItsRatioAndPlaysTheImageFrames() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        // a downloaded template 400 wide and 500 high, older than the gem
        try (FileWriter svg = new FileWriter(new File(app.getFilesDir(), "tall.svg"))) {
            // The viewBox is 400 by 500, a 4:5 width-to-height ratio, so every output for this
            // template must be 5/4 as tall as it is wide.
            svg.write("<svg viewBox=\"0 0 400 500\"><polygon points=\"0 0 400 0 0 500\" fill=\"#1565C0\"/></svg>");
        }
        TestSupport.page(1, "tall", false).save();
        // Tall is saved with id 1 and finished with its single polygon, so the share view's next
        // button moves from gem to tall.
        TestSupport.page(2, "gem", true).save();
        TestSupport.saveFinishedWork("tall", 1);
        MainActivity editor = openFinishedGem();
        saveInAlbum(editor, "gem");
        editor.findViewById(R.id.share_next_ll).performClick();
        // Both conditions are needed: the name switches before the share view for tall is shown
        // again.
        idleUntil(() -> "tall".equals(ReflectionHelpers.getField(editor, "templateName")) && editor.findViewById(R.id.share_total_rl).isShown());
        File saved = saveInAlbum(editor, "tall");

        BitmapFactory.Options picture = new BitmapFactory.Options();
        picture.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(saved.getPath(), picture);
        // Decoding only the bounds reads the JPEG's size without loading its pixels. For example,
        // a width of 720 must give a height of 900.
        assertEquals(picture.outWidth * 5 / 4, picture.outHeight);

        // the second export's image frames follow one another, as the first export's do
        PPView view = editor.findViewById(R.id.polygon_surface_view);
        EncodeCallback frames = ReflectionHelpers.getField(ReflectionHelpers.getField(view, "videoEncoder"), "callback");
        // Setting animStep to 100 and frameIndex to 0 puts the encoder at the start of its image
        // frames for this second export.
        ReflectionHelpers.setField(view, "animStep", 100);
        ReflectionHelpers.setField(view, "frameIndex", 0);
        List<Bitmap> drawn = new ArrayList<>();
        // Only the drawBitmap overload taking left, top and a Paint is intercepted, and it records
        // each bitmap instead of drawing it.
        Canvas canvas = new Canvas(Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888)) {
            @Override
            public void drawBitmap(Bitmap bitmap, float left, float top, Paint paint) {
                drawn.add(bitmap);
            }
        };
        frames.onDraw(canvas);
        frames.onDraw(canvas);
        // A frame 1000 wide at tall's 4:5 ratio is 1250 high. The two consecutive frames must
        // differ.
        assertEquals(1000 * 5 / 4, drawn.get(0).getHeight());
        assertFalse(drawn.get(0).sameAs(drawn.get(1)));
    }

    @Test
    public void withoutPermissionAsksThenPointsToSettings() throws Exception {
        // No permission is granted here, so the save asks for WRITE_EXTERNAL_STORAGE first.
        MainActivity editor = openFinishedGem();
        RippleView save = editor.findViewById(R.id.save_in_album_rv);
        editor.onComplete(save);
        ShadowActivity.PermissionsRequest request = shadowOf(editor).getLastRequestedPermission();
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, request.requestedPermissions[0]);
        // Both requested permissions are reported denied. The activity must then show the
        // save_permission snackbar rather than save.
        editor.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        idleUntil(() -> false);
        assertEquals(app.getString(R.string.save_permission), TestSupport.snackbarText(editor));
    }
}
