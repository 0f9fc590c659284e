package com.obtetro.activity;

import static com.obtetro.TestSupport.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.pm.PackageManager;
import android.graphics.Path;
import android.os.Environment;
import android.widget.TextView;

import com.andexert.library.RippleView;
import com.color.by.number.poly.art.puzzle.R;
import com.obtetro.TestSupport;
import com.obtetro.e.EncodeCallback;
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
        TestSupport.saveFinishedWork("gem", 8);
        MainActivity editor = TestSupport.openEditor("gem").get();
        idleUntil(() -> editor.findViewById(R.id.share_total_rl).isShown());
        return editor;
    }

    @Test
    public void savesPictureAndVideoUnderPolyArt() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        MainActivity editor = openFinishedGem();
        editor.onComplete(editor.findViewById(R.id.save_in_album_rv));
        String saved = app.getString(R.string.video_picture_save);
        for (int i = 0; i < 10 && !saved.contentEquals(ReflectionHelpers.<TextView>getField(editor, "saveTextView").getText()); i++) {
            idleUntil(() -> saved.contentEquals(ReflectionHelpers.<TextView>getField(editor, "saveTextView").getText()));
        }
        assertEquals(saved, ReflectionHelpers.<TextView>getField(editor, "saveTextView").getText().toString());
        File album = new File(Environment.getExternalStorageDirectory(), "Poly Art");
        assertTrue(new File(album, "gem.jpg").length() > 0);
        assertTrue(new File(album, "gem.mp4").length() > 0);

        // the video's replay adds the pieces in the order they were placed, here SVG indices 0 to 7
        PPView picture = editor.findViewById(R.id.polygon_surface_view);
        EncodeCallback frames = ReflectionHelpers.getField(ReflectionHelpers.getField(picture, "videoEncoder"), "callback");
        ReflectionHelpers.setField(picture, "introFrame", 32);
        ReflectionHelpers.setField(picture, "animStep", 8);
        List<Path> replay = new ArrayList<>();
        frames.onDraw(TestSupport.recorder(replay));
        Path[] placed = new Path[8];
        for (PolygonItem item : PolygonLayout.getInstance().getPolygons()) {
            placed[item.getIndex()] = item.getClipPath();
        }
        assertEquals(Arrays.asList(placed), replay);
    }

    @Test
    public void withoutPermissionAsksThenPointsToSettings() throws Exception {
        MainActivity editor = openFinishedGem();
        RippleView save = editor.findViewById(R.id.save_in_album_rv);
        editor.onComplete(save);
        ShadowActivity.PermissionsRequest request = shadowOf(editor).getLastRequestedPermission();
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, request.requestedPermissions[0]);
        editor.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        idleUntil(() -> false);
        assertEquals(app.getString(R.string.save_permission), TestSupport.snackbarText(editor));
    }
}
