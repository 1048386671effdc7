/*
 * Part of the LitePal stand-in (see org.litepal.LitePal): the base class of stored models, with
 * the instance and static calls this app makes. Conditions are a where clause followed by its
 * arguments, run as SQLite SQL.
 */
package org.litepal.crud;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import org.litepal.LitePal;
import org.litepal.Schema;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

public class DataSupport {
    private long baseObjId;

    public long getBaseObjId() {
        return baseObjId;
    }

    public boolean isSaved() {
        return baseObjId > 0;
    }

    /** Called when a row is read or inserted: keeps the row id, also in a model's own id field. */
    public void assignBaseObjId(long id) {
        baseObjId = id;
        for (Field f : Schema.fields(getClass())) {
            if (f.getName().equalsIgnoreCase("id")) {
                try {
                    if (f.getType() == int.class || f.getType() == Integer.class) f.set(this, (int) id);
                    else if (f.getType() == long.class || f.getType() == Long.class) f.set(this, id);
                } catch (IllegalAccessException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
    }

    private static String table(Class<?> model) {
        return Schema.quote(Schema.tableName(model));
    }

    /** Inserts a new row, or rewrites this model's row once it has been saved. */
    public synchronized boolean save() {
        SQLiteDatabase db = LitePal.getDatabase(getClass());
        ContentValues values = Schema.values(this, false);
        if (isSaved()) {
            db.update(table(getClass()), values, "id = ?", new String[]{String.valueOf(baseObjId)});
        } else {
            long id = db.insert(table(getClass()), null, values);
            if (id < 0) {
                return false;
            }
            assignBaseObjId(id);
        }
        return true;
    }

    public synchronized int delete() {
        if (!isSaved()) {
            return 0;
        }
        int rows = LitePal.getDatabase(getClass())
                .delete(table(getClass()), "id = ?", new String[]{String.valueOf(baseObjId)});
        baseObjId = 0;
        return rows;
    }

    /** Writes the fields that don't hold their default value to every row the conditions select. */
    public synchronized int updateAll(String... conditions) {
        ContentValues values = Schema.values(this, true);
        if (values.size() == 0) {
            return 0;
        }
        return LitePal.getDatabase(getClass()).update(table(getClass()), values, clause(conditions), args(conditions));
    }

    static String clause(String[] conditions) {
        return conditions == null || conditions.length == 0 ? null : conditions[0];
    }

    static String[] args(String[] conditions) {
        return conditions == null || conditions.length < 2 ? null : Arrays.copyOfRange(conditions, 1, conditions.length);
    }

    public static synchronized <T> List<T> findAll(Class<T> modelClass) {
        return new ClusterQuery().find(modelClass);
    }

    public static synchronized <T> T findFirst(Class<T> modelClass) {
        return new ClusterQuery().findFirst(modelClass);
    }

    public static synchronized int deleteAll(Class<?> modelClass, String... conditions) {
        return LitePal.getDatabase(modelClass).delete(table(modelClass), clause(conditions), args(conditions));
    }

    public static synchronized <T extends DataSupport> void saveAll(Collection<T> collection) {
        for (T model : collection) {
            model.save();
        }
    }

    public static ClusterQuery where(String... conditions) {
        return new ClusterQuery().where(conditions);
    }

    public static ClusterQuery order(String column) {
        return new ClusterQuery().order(column);
    }

    public static ClusterQuery limit(int value) {
        return new ClusterQuery().limit(value);
    }
}
