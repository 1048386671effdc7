/*
 * Part of the LitePal stand-in (see LitePal.java): maps model classes to tables and columns.
 */
package org.litepal;

import android.content.ContentValues;
import android.database.Cursor;

import org.litepal.crud.DataSupport;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;

public final class Schema {
    private Schema() {
    }

    public static String tableName(Class<?> model) {
        return model.getSimpleName().toLowerCase();
    }

    public static String quote(String name) {
        return "\"" + name + "\"";
    }

    /** Stored fields: the model's own non-static, non-transient fields of a supported type. */
    public static List<Field> fields(Class<?> model) {
        List<Field> list = new ArrayList<>();
        for (Class<?> c = model; c != null && c != DataSupport.class && c != Object.class; c = c.getSuperclass()) {
            for (Field f : c.getDeclaredFields()) {
                int mod = f.getModifiers();
                if (Modifier.isStatic(mod) || Modifier.isTransient(mod) || sqlType(f.getType()) == null) {
                    continue;
                }
                f.setAccessible(true);
                list.add(f);
            }
        }
        return list;
    }

    /**
     * Types without an SQL type here, such as java.util.Date and char, are left out of the table
     * and never stored, though LitePal stores fields of both types.
     */
    static String sqlType(Class<?> t) {
        if (t == String.class) return "TEXT";
        if (t == int.class || t == Integer.class || t == long.class || t == Long.class
                || t == short.class || t == Short.class || t == boolean.class || t == Boolean.class) return "INTEGER";
        if (t == float.class || t == Float.class || t == double.class || t == Double.class) return "REAL";
        return null;
    }

    static boolean isId(Field f) {
        return f.getName().equalsIgnoreCase("id");
    }

    static String createTable(Class<?> model) {
        // IF NOT EXISTS leaves a table already in the file as it was, so a field added to a model
        // later gets no column; LitePal adds such columns when the version in litepal.xml is
        // raised.
        StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS ")
                .append(quote(tableName(model))).append(" (id INTEGER PRIMARY KEY AUTOINCREMENT");
        for (Field f : fields(model)) {
            if (!isId(f)) {
                sql.append(", ").append(quote(f.getName().toLowerCase())).append(' ').append(sqlType(f.getType()));
            }
        }
        return sql.append(')').toString();
    }

    static boolean isDefault(Object value) {
        if (value == null) return true;
        if (value instanceof Boolean) return !((Boolean) value);
        if (value instanceof Number) return ((Number) value).doubleValue() == 0;
        return false;
    }

    /** The model's column values; with skipDefaults only those not at their Java default. */
    public static ContentValues values(Object model, boolean skipDefaults) {
        ContentValues values = new ContentValues();
        try {
            for (Field f : fields(model.getClass())) {
                Object v = f.get(model);
                if (isId(f) || (skipDefaults && isDefault(v))) {
                    continue;
                }
                String column = quote(f.getName().toLowerCase());
                if (v == null) values.putNull(column);
                else if (v instanceof Boolean) values.put(column, (Boolean) v ? 1 : 0);
                else if (v instanceof Number) values.put(column, v.toString());
                else values.put(column, (String) v);
            }
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
        return values;
    }

    /** Makes a model of the cursor's current row. */
    public static <T> T read(Cursor cursor, Class<T> model) {
        try {
            java.lang.reflect.Constructor<T> ctor = model.getDeclaredConstructor();
            ctor.setAccessible(true);
            T obj = ctor.newInstance();
            long id = cursor.getLong(cursor.getColumnIndexOrThrow("id"));
            ((DataSupport) obj).assignBaseObjId(id);
            for (Field f : fields(model)) {
                int i = cursor.getColumnIndex(f.getName().toLowerCase());
                if (i < 0 || cursor.isNull(i)) {
                    continue;
                }
                Class<?> t = f.getType();
                if (t == String.class) f.set(obj, cursor.getString(i));
                else if (t == int.class || t == Integer.class) f.set(obj, cursor.getInt(i));
                else if (t == long.class || t == Long.class) f.set(obj, cursor.getLong(i));
                else if (t == short.class || t == Short.class) f.set(obj, cursor.getShort(i));
                else if (t == boolean.class || t == Boolean.class) f.set(obj, cursor.getInt(i) != 0);
                else if (t == float.class || t == Float.class) f.set(obj, cursor.getFloat(i));
                else if (t == double.class || t == Double.class) f.set(obj, cursor.getDouble(i));
            }
            return obj;
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
