package com.obtetro;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.os.Looper;
import android.widget.TextView;

import com.color.by.number.poly.art.puzzle.R;
import com.obtetro.activity.MainActivity;
import com.obtetro.dbflow.PageBean;
import com.obtetro.dbflow.UserWorkModel;
import com.obtetro.view.PPView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.List;
import java.util.concurrent.Callable;

/** What the tests share: the looper run, the editor, the snackbar, a recording canvas, template rows and a finished work. */
public final class TestSupport {

    private TestSupport() {
    }

    public static void idleUntil(Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 500 && !done.call(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** The extras TemplateActivity.openEditor sends for an offline template. */
    public static Intent editorIntent(String name) {
        return new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)
                .putExtra("file_is_offline", true)
                .putExtra("svg_file_name", name + ".svg")
                .putExtra("template_name", name)
                .putExtra("thumbnail_name", name + ".png")
                .putExtra("start_width_user", false)
                .putExtra("start_with_reward", false);
    }

    /** The editor opened on an offline template, its picture parsed and shown. */
    public static ActivityController<MainActivity> openEditor(String name) throws Exception {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, editorIntent(name)).setup();
        PPView picture = controller.get().findViewById(R.id.polygon_surface_view);
        idleUntil(() -> picture.getPathWrapperArrayList() != null);
        idle(1000);
        return controller;
    }

    public static String snackbarText(Activity activity) {
        TextView text = activity.getWindow().getDecorView().findViewById(R.id.snackbar_text);
        return text == null ? null : text.getText().toString();
    }

    /** A canvas that only records the paths drawn on it. */
    public static Canvas recorder(List<Path> drawn) {
        return new Canvas(Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888)) {
            @Override
            public void drawPath(Path path, Paint paint) {
                drawn.add(path);
            }
        };
    }

    /** A template row: an offline one names its asset, an online one the media server's file. */
    public static PageBean page(int id, String name, boolean offline) {
        PageBean page = new PageBean();
        page.setPageBeanId(id);
        page.setName(name);
        page.setOffline(offline);
        page.setContentUrl(offline ? name + ".svg" : "http://media.example/polyart2d/" + name + ".svg");
        page.setThumbnailUrl(offline ? name + ".png" : "http://media.example/polyart2d/" + name + ".png");
        return page;
    }

    /** A work saved as PPView saves a finished one, with all its pieces placed. */
    public static void saveFinishedWork(String name, int pieces) {
        StringBuilder json = new StringBuilder();
        for (int i = 0; i < pieces; i++) {
            json.append(i == 0 ? "[" : ",").append(i);
        }
        UserWorkModel work = new UserWorkModel();
        work.setSvgFileName(name + ".svg");
        work.setName(name);
        work.setOffline(true);
        work.setFileUri(name + "finish");
        work.setClickJson(json.append("]").toString());
        work.setFinish(true);
        work.save();
    }
}
