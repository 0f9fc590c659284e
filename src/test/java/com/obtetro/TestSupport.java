package com.obtetro;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.obtetro.activity.MainActivity;
import com.obtetro.dbflow.UserWorkModel;

import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.Callable;

/** What the editor tests share: the looper run, the editor's intent and a finished work. */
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
