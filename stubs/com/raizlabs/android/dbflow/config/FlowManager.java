// Stand-in for DBFlow 4 (not served by any registry here): opens the registered databases and finds
// each table's adapter.
package com.raizlabs.android.dbflow.config;

import android.content.Context;

import com.raizlabs.android.dbflow.structure.ModelAdapter;

public final class FlowManager {

    private static DatabaseHolder holder;

    private FlowManager() {
    }

    public static void init(Context context) {
        holder = new GeneratedDatabaseHolder();
        for (DatabaseDefinition database : holder.databases.values()) {
            database.open(context.getApplicationContext());
        }
    }

    public static DatabaseDefinition getDatabase(Class<?> databaseClass) {
        return holder.databases.get(databaseClass);
    }

    @SuppressWarnings("unchecked")
    public static <T> ModelAdapter<T> getModelAdapter(Class<T> table) {
        return (ModelAdapter<T>) holder.modelAdapters.get(table);
    }
}
