package com.raizlabs.android.dbflow.config;

/**
 * The holder DBFlow generates beside the database class: registers the app's one database.
 */
public final class GeneratedDatabaseHolder extends DatabaseHolder {
  public GeneratedDatabaseHolder() {
    putDatabase(new DBFlowDataBaseDBFlowDataBase_Database(this));
  }
}
