// Stand-in for DBFlow 4 (not served by any registry here): the databases and table adapters the
// generated holder registers.
package com.raizlabs.android.dbflow.config;

import com.raizlabs.android.dbflow.structure.ModelAdapter;

import java.util.HashMap;
import java.util.Map;

public class DatabaseHolder {

    final Map<Class<?>, DatabaseDefinition> databases = new HashMap<>();

    final Map<Class<?>, ModelAdapter<?>> modelAdapters = new HashMap<>();

    protected void putDatabase(DatabaseDefinition database) {
        databases.put(database.getAssociatedDatabaseClassFile(), database);
    }
}
