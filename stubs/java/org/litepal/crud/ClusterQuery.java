// Stand-in for LitePal's org.litepal.crud.ClusterQuery (LitePal 1.x; no reachable registry serves it).
// A query built from DataSupport.select(...) / where(...), run by find(Class).
package org.litepal.crud;

import java.util.List;

public class ClusterQuery {

    String[] columns;
    String[] conditions;

    /** conditions[0]: the where clause with ? marks, e.g. "messageId = ?"; the rest: its arguments. */
    public ClusterQuery where(String... conditions) {
        this.conditions = conditions;
        return this;
    }

    public <T> List<T> find(Class<T> modelClass) {
        return DataSupport.query(modelClass, columns, conditions);
    }
}
