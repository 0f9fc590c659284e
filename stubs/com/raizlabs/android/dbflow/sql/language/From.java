// Stand-in for DBFlow 4 (not served by any registry here): a query on one table, its conditions
// and order; values are bound to '?' placeholders.
package com.raizlabs.android.dbflow.sql.language;

import com.raizlabs.android.dbflow.sql.language.property.IProperty;
import com.raizlabs.android.dbflow.structure.ModelAdapter;
import com.raizlabs.android.dbflow.structure.database.DatabaseWrapper;
import com.raizlabs.android.dbflow.structure.database.FlowCursor;
import com.raizlabs.android.dbflow.structure.database.transaction.QueryTransaction;

import java.util.ArrayList;
import java.util.List;

public class From<T> {

    private final String columns;

    private final ModelAdapter<T> modelAdapter;

    private final OperatorGroup conditions = OperatorGroup.clause();

    private final List<String> orders = new ArrayList<>();

    From(String columns, ModelAdapter<T> modelAdapter) {
        this.columns = columns;
        this.modelAdapter = modelAdapter;
    }

    public From<T> where(SQLOperator... operators) {
        for (SQLOperator operator : operators) {
            conditions.and(operator);
        }
        return this;
    }

    public From<T> orderBy(IProperty property, boolean ascending) {
        orders.add(property.getQuery() + (ascending ? " ASC" : " DESC"));
        return this;
    }

    public T querySingle() {
        List<T> list = query(" LIMIT 1");
        return list.isEmpty() ? null : list.get(0);
    }

    public List<T> queryList() {
        return query("");
    }

    public QueryTransaction<T> async() {
        return new QueryTransaction<>(this);
    }

    public boolean hasData(DatabaseWrapper wrapper) {
        List<Object> args = new ArrayList<>();
        return wrapper.longForQuery(toQuery(args), args) > 0;
    }

    private List<T> query(String limit) {
        List<Object> args = new ArrayList<>();
        String sql = toQuery(args) + limit;
        List<T> list = new ArrayList<>();
        FlowCursor cursor = modelAdapter.getDatabaseDefinition().getWritableDatabase().rawQuery(sql, args);
        try {
            while (cursor.moveToNext()) {
                T model = modelAdapter.newInstance();
                modelAdapter.loadFromCursor(cursor, model);
                list.add(model);
            }
        } finally {
            cursor.close();
        }
        return list;
    }

    /**
     * Condition values go to '?' placeholders and are bound later, whereas DBFlow writes them into
     * the SQL text itself as escaped literals.
     */
    private String toQuery(List<Object> args) {
        StringBuilder query = new StringBuilder(columns).append(" FROM ").append(modelAdapter.getTableName());
        if (!conditions.isEmpty()) {
            query.append(" WHERE ");
            conditions.appendConditionToQuery(query, args);
        }
        if (!orders.isEmpty()) {
            query.append(" ORDER BY ").append(String.join(",", orders));
        }
        return query.toString();
    }
}
