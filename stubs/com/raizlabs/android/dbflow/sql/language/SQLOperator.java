// Stand-in for DBFlow 4 (not served by any registry here): a condition that writes its SQL with '?'
// placeholders and adds the values to bind, in order.
package com.raizlabs.android.dbflow.sql.language;

import java.util.List;

public interface SQLOperator {

    void appendConditionToQuery(StringBuilder query, List<Object> args);
}
