/*
 * Defines database "polyArtDataBase" at version 6 by registering adapters for three tables and a
 * migration for PolyArtInfo, with foreign keys, consistency checks and backup all turned off.
 */
package com.raizlabs.android.dbflow.config;

import com.obtetro.dbflow.DBFlowDataBase;
import com.obtetro.dbflow.PageBean_Table;
import com.obtetro.dbflow.PolyArtInfo;
import com.obtetro.dbflow.PolyArtInfo_Table;
import com.obtetro.dbflow.UserWorkModel_Table;

/**
 * This is generated code. Please do not modify
 */
public final class DBFlowDataBaseDBFlowDataBase_Database extends DatabaseDefinition {
  public DBFlowDataBaseDBFlowDataBase_Database(DatabaseHolder holder) {
    addModelAdapter(new PageBean_Table(this), holder);
    addModelAdapter(new PolyArtInfo_Table(this), holder);
    addModelAdapter(new UserWorkModel_Table(this), holder);
    // The migration runs when the database is brought up to version 6.
    addMigration(6,new DBFlowDataBase.DBFlowMigration(PolyArtInfo.class));
  }

  @Override
  public final Class<?> getAssociatedDatabaseClassFile() {
    return DBFlowDataBase.class;
  }

  @Override
  public final boolean isForeignKeysSupported() {
    return false;
  }

  @Override
  public final boolean areConsistencyChecksEnabled() {
    return false;
  }

  @Override
  public final boolean backupEnabled() {
    return false;
  }

  @Override
  public final String getDatabaseName() {
    return "polyArtDataBase";
  }

  @Override
  public final int getDatabaseVersion() {
    // The same number as the migration registered in the constructor.
    return 6;
  }
}
