/*
 * Drives the saved-works screen, ArtWorkActivity, from DBFlow rows and thumbnail files written
 * straight into the app's storage before the activity starts. saveWork writes a work the way the
 * editor stores it. pump idles the main looper until a condition holds and fails the test if it
 * never does. openSheet taps a card and returns the bottom sheet that tap raised. The first test
 * covers the grid's order, deleting through a confirm dialog, and continuing an unfinished work in
 * MainActivity; the second covers two rows that share a name but point to different SVG files.
 */
package com.obtetro.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.widget.ImageView;
import android.widget.TextView;

import com.color.by.number.poly.art.puzzle.R;
import com.obtetro.TestSupport;
import com.obtetro.dbflow.UserWorkModel;
import com.obtetro.dbflow.UserWorkModel_Table;
import com.obtetro.util.BitmapUtils;
import com.raizlabs.android.dbflow.sql.language.SQLite;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class ArtWorkTest {

    private final Context app = RuntimeEnvironment.getApplication();

    /** A work as PPView saves it: the thumbnail file "<name>finish" first, then the row. */
    private void saveWork(String name, long time, boolean finished) throws Exception {
        // The 40x40 bitmap gives the card a thumbnail to load, which the first test waits for; the
        // delete test later checks that this same "<name>finish" file is removed.
        BitmapUtils.saveBitmapToFile(app, name + "finish", Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888));
        UserWorkModel work = new UserWorkModel();
        work.setManipulationTime(time);
        work.setFileUri(name + "finish");
        work.setSvgFileName(name + ".svg");
        work.setOffline(true);
        work.setName(name);
        work.setThumbnailUrl(name + ".png");
        // An empty click list means no piece is placed, whichever finish flag follows.
        work.setClickJson("[]");
        work.setFinish(finished);
        work.save();
    }

    private static void pump(Callable<Boolean> done) throws Exception {
        TestSupport.idleUntil(done);
        // idleUntil gives up quietly after its 500 rounds, so checking once more here turns a
        // timeout into a failure instead of letting the test go on with an unready grid.
        assertTrue(done.call());
    }

    /** Taps the work's card; returns the bottom sheet it opens. */
    private static Dialog openSheet(RecyclerView grid, int position) {
        // findViewHolderForAdapterPosition returns null for a position that is not laid out, so
        // callers wait for the grid's children before opening a sheet.
        grid.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.user_thumbnail_cv).performClick();
        // Runs the work posted by the click, so the sheet is already showing when it is fetched as
        // the latest dialog.
        shadowOf(Looper.getMainLooper()).idle();
        Dialog sheet = ShadowDialog.getLatestDialog();
        assertTrue(sheet.isShowing());
        return sheet;
    }

    private static String label(Dialog sheet) {
        return ((TextView) sheet.findViewById(R.id.continue_share_tv)).getText().toString();
    }

    @Test
    public void worksNewestFirstDeleteAndContinue() throws Exception {
        // "older" is finished at time 1000 and "newer" is unfinished at 2000. Newest first puts
        // "newer" at position 0 and "older" at position 1, and the sheet labels below depend on
        // that.
        saveWork("older", 1000L, true);
        saveWork("newer", 2000L, false);
        ArtWorkActivity activity = Robolectric.buildActivity(ArtWorkActivity.class,
                new Intent(app, ArtWorkActivity.class)).setup().get();
        RecyclerView grid = activity.findViewById(R.id.user_work_list_view);
        // Waits for both cards and then for each thumbnail's drawable, so the clicks below hit a
        // settled grid.
        pump(() -> grid.getChildCount() == 2);
        for (int i = 0; i < 2; i++) {
            ImageView thumbnail = grid.getChildAt(i).findViewById(R.id.user_thumbnail_iv);
            pump(() -> thumbnail.getDrawable() != null);
        }

        Dialog sheet = openSheet(grid, 1);
        // A finished work's sheet labels this button Share; an unfinished one labels it Continue,
        // as checked further down.
        assertEquals("Share", label(sheet));
        sheet.findViewById(R.id.delete_ll).performClick();
        // The delete tap does not delete at once: it opens a confirm dialog, which is now the
        // latest dialog.
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(app.getString(R.string.delete_warning), ((TextView) ask.findViewById(android.R.id.message)).getText().toString());
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Confirming closes the sheet and removes the thumbnail file, the row and the adapter
        // item, leaving one card.
        assertFalse(sheet.isShowing());
        assertFalse(new File(app.getFilesDir(), "olderfinish").exists());
        assertNull(SQLite.select().from(UserWorkModel.class).where(UserWorkModel_Table.name.eq("older")).querySingle());
        assertEquals(1, grid.getAdapter().getItemCount());

        sheet = openSheet(grid, 0);
        assertEquals("Continue", label(sheet));
        // For an unfinished work this button continues it: it starts MainActivity with the
        // template's extras and start_width_user set to true, finishes this screen, and keeps the
        // row.
        sheet.findViewById(R.id.share_ll).performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("newer", next.getStringExtra("template_name"));
        assertEquals("newer.svg", next.getStringExtra("svg_file_name"));
        assertTrue(next.getBooleanExtra("file_is_offline", false));
        assertTrue(next.getBooleanExtra("start_width_user", false));
        assertTrue(activity.isFinishing());
        assertNotNull(SQLite.select().from(UserWorkModel.class).where(UserWorkModel_Table.name.eq("newer")).querySingle());
    }

    @Test
    public void worksOfTwoSvgFilesSharingANameAreBothKept() throws Exception {
        saveWork("gem", 1000L, true);
        // There is only one row at this point. Saving it again with another SVG file name must
        // leave two works named "gem", one per file, because the grid is expected to count two.
        UserWorkModel other = SQLite.select().from(UserWorkModel.class).querySingle();
        other.setSvgFileName("gem2.svg");
        other.save();
        ArtWorkActivity activity = Robolectric.buildActivity(ArtWorkActivity.class,
                new Intent(app, ArtWorkActivity.class)).setup().get();
        RecyclerView grid = activity.findViewById(R.id.user_work_list_view);
        pump(() -> grid.getAdapter().getItemCount() == 2);
    }
}
