/*
 * Checks a cold start: the application instance exists, startup leaves exactly one PolyArtInfo
 * row, and the splash screen starts TemplateActivity and then finishes itself.
 */
package com.obtetro.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.obtetro.PolygonApplication;
import com.obtetro.dbflow.PolyArtInfo;
import com.raizlabs.android.dbflow.sql.language.SQLite;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void launcherOpensLibraryWithSettingsRowInPlace() {
        assertNotNull(PolygonApplication.getInstance());
        assertEquals(1, SQLite.select().from(PolyArtInfo.class).queryList().size());
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // setup() drives the splash through create, start and resume, and the shadow hands back
        // the intent started along the way, which must name TemplateActivity.
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(TemplateActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }
}
