// Stand-in for DBFlow 4 (not served by any registry here): one column of a table and the conditions
// on it, each value bound as a parameter.
package com.raizlabs.android.dbflow.sql.language.property;

import com.raizlabs.android.dbflow.sql.QueryBuilder;
import com.raizlabs.android.dbflow.sql.language.SQLOperator;

public class Property<T> implements IProperty {

    private final String columnName;

    public Property(Class<?> table, String columnName) {
        this.columnName = QueryBuilder.quoteIfNeeded(columnName);
    }

    @Override
    public String getQuery() {
        return columnName;
    }

    public SQLOperator eq(T value) {
        return compare("=", value);
    }

    public SQLOperator lessThan(T value) {
        return compare("<", value);
    }

    private SQLOperator compare(String operation, T value) {
        return (query, args) -> {
            query.append(columnName).append(operation).append('?');
            args.add(value);
        };
    }
}
