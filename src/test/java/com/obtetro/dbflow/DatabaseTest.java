/*
 * Checks the DBFlow layer: a database file left at schema version 5 is upgraded when the
 * application starts, keeping its settings row and values, and the DBFlowUtils lookups find the
 * next template by id and report whether a template has saved work.
 */
package com.obtetro.dbflow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.database.sqlite.SQLiteDatabase;

import com.obtetro.PolygonApplication;
import com.raizlabs.android.dbflow.sql.language.SQLite;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DatabaseTest {

    @Test
    public void version5DatabaseGainsMigrationColumnsAndKeepsItsRow() {
        PolygonApplication app = (PolygonApplication) RuntimeEnvironment.getApplication();
        // The old file is built by hand with plain SQLite, so any database from earlier startup is
        // deleted first.
        app.deleteDatabase("polyArtDataBase.db");
        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(app.getDatabasePath("polyArtDataBase.db"), null);
        old.execSQL("CREATE TABLE `PolyArtInfo`(`name` TEXT, `isOpenBlackStyle` INTEGER, `startTime` TEXT,"
                + " `endTime` TEXT, `isOpenBackgroundSound` INTEGER, `isOpenClickSound` INTEGER, `hintCount` INTEGER,"
                + " `rewardCountToday` INTEGER, `rewardCountTotal` INTEGER, `versionCode` INTEGER,"
                + " `isHaveShowRateUsWindow` INTEGER, `isFirstCompleteTemplate` INTEGER, PRIMARY KEY(`name`))");
        old.execSQL("INSERT INTO PolyArtInfo(name, isOpenBlackStyle, hintCount, startTime) VALUES (?, ?, ?, ?)",
                new Object[]{"polyArtInfo", 1, 3, "2018-9-1"});
        // Marking the file as version 5 makes DBFlow run every migration above 5 when it opens the
        // database.
        old.setVersion(5);
        old.close();

        // Running onCreate again starts the database layer over the prepared file, which is where
        // the upgrade happens.
        app.onCreate();

        assertEquals(1, SQLite.select().from(PolyArtInfo.class).queryList().size());
        PolyArtInfo info = SQLite.select().from(PolyArtInfo.class).querySingle();
        assertTrue(info.isOpenBlackStyle());
        assertEquals(3, info.getHintCount());
        assertEquals("2018-9-1", info.getStartTime());
    }

    @Test
    public void nextTemplateAndUserWorkLookups() {
        for (int id : new int[]{7, 2, 4}) {
            PageBean bean = new PageBean();
            bean.setPageBeanId(id);
            bean.setName("t" + id);
            bean.save();
        }
        // Ids are 7, 2 and 4: the template after t7 is t4, the next lower id. t2 has the lowest id
        // and gets null, as does a name with no row.
        assertEquals("t4", DBFlowUtils.findNextTemplate("t7").getName());
        assertNull(DBFlowUtils.findNextTemplate("t2"));
        assertNull(DBFlowUtils.findNextTemplate("unknown"));

        assertTrue(DBFlowUtils.hasNoUserWork("t7"));
        UserWorkModel work = new UserWorkModel();
        work.setName("t7");
        work.setSvgFileName("t7.svg");
        work.save();
        // One UserWorkModel row with the matching name is enough to count as saved work.
        assertFalse(DBFlowUtils.hasNoUserWork("t7"));
    }
}
