/*
 * Part of the LitePal stand-in (see org.litepal.LitePal): a query built by chained where, order
 * and limit calls, run when find or findFirst is called. Rows come in id order unless ordered.
 */
package org.litepal.crud;

import android.database.Cursor;

import org.litepal.LitePal;
import org.litepal.Schema;

import java.util.ArrayList;
import java.util.List;

public class ClusterQuery {
    private String[] conditions;
    private String orderBy;
    private String limit;

    public ClusterQuery where(String... conditions) {
        this.conditions = conditions;
        return this;
    }

    public ClusterQuery order(String column) {
        orderBy = column;
        return this;
    }

    public ClusterQuery limit(int value) {
        limit = String.valueOf(value);
        return this;
    }

    public <T> List<T> find(Class<T> modelClass) {
        List<T> list = new ArrayList<>();
        try (Cursor cursor = LitePal.getDatabase(modelClass).query(Schema.quote(Schema.tableName(modelClass)), null,
                DataSupport.clause(conditions), DataSupport.args(conditions), null, null,
                orderBy == null ? "id" : orderBy, limit)) {
            while (cursor.moveToNext()) {
                list.add(Schema.read(cursor, modelClass));
            }
        }
        return list;
    }

    public <T> T findFirst(Class<T> modelClass) {
        limit = "1";
        List<T> list = find(modelClass);
        return list.isEmpty() ? null : list.get(0);
    }
}
