/*
 * Stands in for xUtils 2 (com.lidroid.xutils) DbUtils: stores plain objects as SQLite rows.
 * Each entity class gets a table (its full name with '.' as '_') holding its non-static,
 * non-transient fields of type int, long, boolean, float, double, String or enum (by name);
 * other fields are not stored. The id is the field named "id" or "_id": a numeric id of 0 is
 * given the next row id on save.
 */
package com.lidroid.xutils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.lidroid.xutils.exception.DbException;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class DbUtils {

    public interface DbUpgradeListener {
        void onUpgrade(DbUtils db, int oldVersion, int newVersion);
    }

    private static final Map<String, DbUtils> INSTANCES = new HashMap<String, DbUtils>();

    private final SQLiteDatabase database;
    private final Set<String> tables = new HashSet<String>();

    private DbUtils(SQLiteDatabase database) {
        this.database = database;
    }

    public static synchronized DbUtils create(Context context, String dbName, int dbVersion,
            DbUpgradeListener listener) {
        String path = context.getDatabasePath(dbName).getAbsolutePath();
        DbUtils db = INSTANCES.get(path);
        if (db == null || !db.database.isOpen()) {
            db = new DbUtils(context.getApplicationContext().openOrCreateDatabase(dbName, Context.MODE_PRIVATE, null));
            INSTANCES.put(path, db);
        }
        int oldVersion = db.database.getVersion();
        if (oldVersion != dbVersion) {
            // With no listener, this stub only updates the version number and keeps the tables.
            // xUtils instead drops every table when an older non-zero version has no upgrade
            // listener.
            if (oldVersion != 0 && listener != null) {
                listener.onUpgrade(db, oldVersion, dbVersion);
            }
            db.database.setVersion(dbVersion);
        }
        return db;
    }

    public synchronized void saveOrUpdate(Object entity) throws DbException {
        Class<?> type = entity.getClass();
        String table = table(type);
        Field id = idField(type);
        ContentValues values = new ContentValues();
        try {
            for (Field field : columns(type)) {
                if (field.equals(id) && isNumeric(id.getType())
                        && (id.get(entity) == null || ((Number) id.get(entity)).longValue() == 0)) {
                    continue;
                }
                put(values, field.getName(), field.get(entity));
            }
            long rowId = database.insertWithOnConflict(table, null, values, SQLiteDatabase.CONFLICT_REPLACE);
            if (rowId == -1) {
                throw new DbException("could not save " + type.getName());
            }
            if (!values.containsKey(id.getName())) {
                if (id.getType() == int.class || id.getType() == Integer.class) {
                    id.set(entity, (int) rowId);
                } else {
                    id.set(entity, rowId);
                }
            }
        } catch (IllegalAccessException e) {
            throw new DbException(e);
        }
    }

    public synchronized <T> List<T> findAll(Class<T> type) throws DbException {
        // The table is created on first use, so this stub gives an empty list. xUtils returns null
        // when the entity's table does not exist yet.
        return query(type, null, null);
    }

    public synchronized <T> T findById(Class<T> type, Object idValue) throws DbException {
        // As in findAll, a missing table is created here instead of being checked for.
        List<T> rows = query(type, "\"" + idField(type).getName() + "\"=?", new String[]{String.valueOf(idValue)});
        return rows.isEmpty() ? null : rows.get(0);
    }

    public synchronized void delete(Object entity) throws DbException {
        Class<?> type = entity.getClass();
        Field id = idField(type);
        try {
            database.delete(table(type), "\"" + id.getName() + "\"=?", new String[]{String.valueOf(id.get(entity))});
        } catch (IllegalAccessException e) {
            throw new DbException(e);
        }
    }

    private <T> List<T> query(Class<T> type, String selection, String[] args) throws DbException {
        List<Field> columns = columns(type);
        List<T> result = new ArrayList<T>();
        Cursor cursor = database.query(table(type), null, selection, args, null, null, null);
        try {
            Constructor<T> constructor = type.getDeclaredConstructor();
            constructor.setAccessible(true);
            while (cursor.moveToNext()) {
                T entity = constructor.newInstance();
                for (Field field : columns) {
                    int index = cursor.getColumnIndex(field.getName());
                    if (index >= 0 && !cursor.isNull(index)) {
                        field.set(entity, read(cursor, index, field.getType()));
                    }
                }
                result.add(entity);
            }
        } catch (Exception e) {
            throw new DbException(e);
        } finally {
            cursor.close();
        }
        return result;
    }

    private String table(Class<?> type) throws DbException {
        String table = type.getName().replace('.', '_').replace('$', '_');
        if (!tables.contains(table)) {
            Field id = idField(type);
            StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS \"").append(table).append("\" (");
            List<Field> columns = columns(type);
            for (int i = 0; i < columns.size(); i++) {
                Field field = columns.get(i);
                sql.append(i == 0 ? "" : ", ").append('"').append(field.getName()).append("\" ");
                if (field.equals(id)) {
                    sql.append(isNumeric(field.getType()) ? "INTEGER PRIMARY KEY AUTOINCREMENT" : "TEXT PRIMARY KEY");
                } else {
                    sql.append(sqlType(field.getType()));
                }
            }
            database.execSQL(sql.append(")").toString());
            tables.add(table);
        }
        return table;
    }

    private static Field idField(Class<?> type) throws DbException {
        for (Field field : columns(type)) {
            if (field.getName().equals("id") || field.getName().equals("_id")) {
                return field;
            }
        }
        throw new DbException(type.getName() + " has no id field");
    }

    private static List<Field> columns(Class<?> type) {
        List<Field> fields = new ArrayList<Field>();
        for (Class<?> c = type; c != null && c != Object.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                int mod = field.getModifiers();
                if (Modifier.isStatic(mod) || Modifier.isTransient(mod) || field.isSynthetic()
                        || sqlType(field.getType()) == null) {
                    continue;
                }
                field.setAccessible(true);
                fields.add(field);
            }
        }
        return fields;
    }

    private static boolean isNumeric(Class<?> t) {
        return t == int.class || t == Integer.class || t == long.class || t == Long.class;
    }

    private static String sqlType(Class<?> t) {
        if (isNumeric(t) || t == boolean.class || t == Boolean.class) {
            return "INTEGER";
        }
        if (t == float.class || t == Float.class || t == double.class || t == Double.class) {
            return "REAL";
        }
        if (t == String.class || t.isEnum()) {
            return "TEXT";
        }
        return null;
    }

    private static void put(ContentValues values, String key, Object value) {
        if (value == null) {
            values.putNull(key);
        } else if (value instanceof Boolean) {
            values.put(key, (Boolean) value ? 1 : 0);
        } else if (value instanceof Integer || value instanceof Long) {
            values.put(key, ((Number) value).longValue());
        } else if (value instanceof Float || value instanceof Double) {
            values.put(key, ((Number) value).doubleValue());
        } else if (value instanceof Enum) {
            values.put(key, ((Enum<?>) value).name());
        } else {
            values.put(key, value.toString());
        }
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static Object read(Cursor cursor, int index, Class<?> t) {
        if (t == int.class || t == Integer.class) {
            return cursor.getInt(index);
        }
        if (t == long.class || t == Long.class) {
            return cursor.getLong(index);
        }
        if (t == boolean.class || t == Boolean.class) {
            return cursor.getInt(index) != 0;
        }
        if (t == float.class || t == Float.class) {
            return cursor.getFloat(index);
        }
        if (t == double.class || t == Double.class) {
            return cursor.getDouble(index);
        }
        if (t.isEnum()) {
            return Enum.valueOf((Class<Enum>) t, cursor.getString(index));
        }
        return cursor.getString(index);
    }
}
