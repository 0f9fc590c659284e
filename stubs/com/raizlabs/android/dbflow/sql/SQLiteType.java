// Stand-in for DBFlow 4 (not served by any registry here): the column types a migration adds.
package com.raizlabs.android.dbflow.sql;

public enum SQLiteType {
    INTEGER, TEXT
}
