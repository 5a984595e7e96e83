// Replaces com.iflytek.android.framework.db.DbHelper (outside framework, not served): a small ORM over SQLiteDatabase.
package com.iflytek.android.framework.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteCursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteProgram;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;

/**
 * 表名取 @Entity(table)，列为带 @Column 的字段（类中没有 @Column 时取全部简单类型字段），列名即字段名。
 * 条件中 ":字段" 表示该列，"?" 依次绑定参数（多余的参数不绑定），值一律以参数绑定。
 * 每次操作前按需建表。
 */
public class DbHelper {
    private final SQLiteDatabase db;

    public DbHelper(Context context, String dbName) {
        db = context.openOrCreateDatabase(dbName, Context.MODE_PRIVATE, null);
    }

    public SQLiteDatabase getDb() {
        return db;
    }

    public void checkOrCreateTable(Class<?> clazz) {
        Field pk = pk(clazz);
        StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS ").append(table(clazz)).append(" (");
        String sep = "";
        for (Field f : columns(clazz)) {
            sql.append(sep).append(f.getName()).append(' ').append(sqlType(f.getType()));
            if (f.equals(pk)) {
                sql.append(" PRIMARY KEY").append(auto(f) ? " AUTOINCREMENT" : "");
            }
            sep = ", ";
        }
        db.execSQL(sql.append(')').toString());
    }

    /** 插入；自增主键为空时由数据库生成并写回对象。 */
    public void save(Object entity) {
        Class<?> clazz = entity.getClass();
        checkOrCreateTable(clazz);
        Field pk = pk(clazz);
        boolean generated = pk != null && auto(pk) && get(pk, entity) == null;
        long rowId = db.insertOrThrow(table(clazz), null, values(entity, generated ? pk : null));
        if (generated) {
            set(pk, entity, rowId);
        }
    }

    /** 按主键更新其余各列。 */
    public void update(Object entity) {
        Class<?> clazz = entity.getClass();
        checkOrCreateTable(clazz);
        Field pk = pk(clazz);
        if (pk == null) throw new IllegalArgumentException("no primary key in " + clazz.getName());
        db.update(table(clazz), values(entity, pk), pk.getName() + " = ?",
                new String[]{String.valueOf(get(pk, entity))});
    }

    public <T> T queryFrist(Class<T> clazz, String where, Object... args) {
        List<T> list = query(clazz, where, args, true);
        return list.isEmpty() ? null : list.get(0);
    }

    public <T> List<T> queryList(Class<T> clazz, String where, Object... args) {
        return query(clazz, where, args, false);
    }

    public Long getLastInsertId(String table) {
        try (Cursor c = db.rawQuery("SELECT max(rowid) FROM " + table, null)) {
            return c.moveToFirst() && !c.isNull(0) ? c.getLong(0) : null;
        }
    }

    private <T> List<T> query(Class<T> clazz, String where, final Object[] args, boolean first) {
        checkOrCreateTable(clazz);
        String sql = "SELECT * FROM " + table(clazz);
        if (where != null && where.trim().length() > 0) {
            sql += " WHERE " + where.replaceAll("(?<![\\w'])[:](\\w+)", "$1");
        }
        int params = 0;
        for (int i = 0; i < sql.length(); i++) {
            if (sql.charAt(i) == '?') params++;
        }
        final int bound = Math.min(params, args == null ? 0 : args.length);
        List<T> list = new ArrayList<>();
        try (Cursor c = db.rawQueryWithFactory((database, driver, editTable, query) -> {
            for (int i = 0; i < bound; i++) {
                bind(query, i + 1, args[i]);
            }
            return new SQLiteCursor(driver, editTable, query);
        }, sql, null, null)) {
            List<Field> columns = columns(clazz);
            while (c.moveToNext()) {
                T item = clazz.getDeclaredConstructor().newInstance();
                for (Field f : columns) {
                    int idx = c.getColumnIndex(f.getName());
                    if (idx >= 0) read(c, idx, f, item);
                }
                list.add(item);
                if (first) break;
            }
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
        return list;
    }

    private static void bind(SQLiteProgram p, int index, Object v) {
        if (v == null) p.bindNull(index);
        else if (v instanceof Boolean) p.bindLong(index, (Boolean) v ? 1 : 0);
        else if (v instanceof Double || v instanceof Float) p.bindDouble(index, ((Number) v).doubleValue());
        else if (v instanceof Number) p.bindLong(index, ((Number) v).longValue());
        else p.bindString(index, v.toString());
    }

    private static void read(Cursor c, int idx, Field f, Object item) {
        Class<?> t = f.getType();
        if (c.isNull(idx)) {
            if (!t.isPrimitive()) set(f, item, null);
        } else if (t == String.class) set(f, item, c.getString(idx));
        else if (t == Long.class || t == long.class) set(f, item, c.getLong(idx));
        else if (t == Integer.class || t == int.class) set(f, item, c.getInt(idx));
        else if (t == Double.class || t == double.class) set(f, item, c.getDouble(idx));
        else if (t == Float.class || t == float.class) set(f, item, c.getFloat(idx));
        else if (t == Boolean.class || t == boolean.class) set(f, item, c.getInt(idx) != 0);
    }

    private static ContentValues values(Object entity, Field skip) {
        ContentValues cv = new ContentValues();
        for (Field f : columns(entity.getClass())) {
            if (f.equals(skip)) continue;
            String n = f.getName();
            Object v = get(f, entity);
            if (v == null) cv.putNull(n);
            else if (v instanceof Boolean) cv.put(n, (Boolean) v);
            else if (v instanceof Double || v instanceof Float) cv.put(n, ((Number) v).doubleValue());
            else if (v instanceof Number) cv.put(n, ((Number) v).longValue());
            else cv.put(n, v.toString());
        }
        return cv;
    }

    private static String table(Class<?> clazz) {
        Entity e = clazz.getAnnotation(Entity.class);
        return e != null ? e.table() : clazz.getSimpleName();
    }

    private static List<Field> columns(Class<?> clazz) {
        List<Field> annotated = new ArrayList<>();
        List<Field> simple = new ArrayList<>();
        for (Class<?> c = clazz; c != null && c != Object.class; c = c.getSuperclass()) {
            for (Field f : c.getDeclaredFields()) {
                int m = f.getModifiers();
                if (Modifier.isStatic(m) || Modifier.isTransient(m) || f.isSynthetic()) continue;
                f.setAccessible(true);
                if (f.isAnnotationPresent(Column.class)) annotated.add(f);
                if (f.getType() == String.class || f.getType().isPrimitive() || Number.class.isAssignableFrom(f.getType())
                        || f.getType() == Boolean.class) simple.add(f);
            }
        }
        return annotated.isEmpty() ? simple : annotated;
    }

    /** @Column(pk = true) 的字段，没有时取名为 id 的字段。 */
    private static Field pk(Class<?> clazz) {
        Field id = null;
        for (Field f : columns(clazz)) {
            Column col = f.getAnnotation(Column.class);
            if (col != null && col.pk()) return f;
            if (f.getName().equals("id")) id = f;
        }
        return id;
    }

    private static boolean auto(Field f) {
        Column col = f.getAnnotation(Column.class);
        return col != null && col.auto();
    }

    private static String sqlType(Class<?> t) {
        if (t == Double.class || t == double.class || t == Float.class || t == float.class) return "REAL";
        if (t == String.class || t == char.class) return "TEXT";
        return "INTEGER";
    }

    private static Object get(Field f, Object o) {
        try {
            return f.get(o);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }

    private static void set(Field f, Object o, Object v) {
        try {
            if (f.getType() == Integer.class || f.getType() == int.class) v = v == null ? null : ((Number) v).intValue();
            f.set(o, v);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }
}
