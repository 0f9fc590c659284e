/*
 * Holds the database name and version and a migration for the PolyArtInfo table that adds seven
 * columns, two TEXT and five INTEGER, so older tables gain the fields the model now declares.
 */
package com.obtetro.dbflow;

import com.raizlabs.android.dbflow.sql.SQLiteType;
import com.raizlabs.android.dbflow.sql.migration.AlterTableMigration;

public class DBFlowDataBase {

    public static final String NAME = "polyArtDataBase";

    public static final int VERSION = 6;

    public static class DBFlowMigration extends AlterTableMigration<PolyArtInfo> {

        /**
         * Creates a migration for updating the specified table
         *
         * @param table The table to alter
         */
        public DBFlowMigration(Class<PolyArtInfo> table) {
            super(table);
        }

        @Override
        public void onPreMigrate() {
            // The parent step runs first. Each addColumn only queues an ALTER TABLE ADD COLUMN,
            // which runs later in migrate. A name the table already has makes SQLite reject that
            // statement.
            super.onPreMigrate();
            addColumn(SQLiteType.TEXT, "versionName");
            addColumn(SQLiteType.TEXT, "templateRate");
            addColumn(SQLiteType.INTEGER, "rateUsCount");
            addColumn(SQLiteType.INTEGER, "clickLateCount");
            addColumn(SQLiteType.INTEGER, "templateFinishCount");
            addColumn(SQLiteType.INTEGER, "isShowRateUsWindow");
            addColumn(SQLiteType.INTEGER, "restInterstitialTime");
        }
    }

}
