// Stand-in for DBFlow 4 (not served by any registry here): a row that saves and deletes itself
// through its table's adapter.
package com.raizlabs.android.dbflow.structure;

import com.raizlabs.android.dbflow.config.FlowManager;
import com.raizlabs.android.dbflow.structure.database.DatabaseWrapper;

public class BaseModel {

    public boolean save() {
        return save(getModelAdapter().getDatabaseDefinition().getWritableDatabase());
    }

    public boolean save(DatabaseWrapper wrapper) {
        return getModelAdapter().save(this, wrapper);
    }

    public boolean delete() {
        ModelAdapter<BaseModel> modelAdapter = getModelAdapter();
        return modelAdapter.delete(this, modelAdapter.getDatabaseDefinition().getWritableDatabase());
    }

    @SuppressWarnings("unchecked")
    private ModelAdapter<BaseModel> getModelAdapter() {
        return (ModelAdapter<BaseModel>) FlowManager.getModelAdapter(getClass());
    }
}
