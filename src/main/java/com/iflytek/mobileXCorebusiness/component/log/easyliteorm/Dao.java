/*
 * Maps one entity class to one SQLite table named after the class's simple name, using reflection.
 * The constructor picks the columns once, creates the table if it is absent and keeps the chosen
 * fields. create, read and delete then walk those fields in declaration order, and the field named
 * id becomes the autoincrement key. Values are written as integer, real or text according to their
 * runtime type, and read back according to the field's declared type.
 */
package com.iflytek.mobileXCorebusiness.component.log.easyliteorm;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;

/**
 * 一个实体类对应一张表的增删查。列为实体的非静态字段（类型由 SqliteTypeResolver 决定，NONE 的字段不入表），
 * 字段 id 为自增主键。
 *
 * @param <ID> 主键类型
 * @param <T>  实体类型
 */
public class Dao<ID, T> {

	private static final String ID = "id";

	private final SQLiteDatabase db;
	private final Class<T> clazz;
	private final String table;
	private final List<Field> fields = new ArrayList<Field>();

	/**
	 * Static fields and fields whose resolved type is NONE stay out of both the table and the
	 * fields list. For an entity with fields id and name the SQL is CREATE TABLE IF NOT EXISTS
	 * "Entity" ("id" INTEGER PRIMARY KEY AUTOINCREMENT, "name" <resolved type>). Because an
	 * existing table is left as it is, a field added after the table exists has no column, and
	 * read leaves that field at its default.
	 */
	Dao(SQLiteDatabase db, Class<T> clazz) {
		this.db = db;
		this.clazz = clazz;
		this.table = clazz.getSimpleName();
		StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS \"" + table + "\" (");
		for (Field f : clazz.getDeclaredFields()) {
			String type = SqliteTypeResolver.resolver(f.getType());
			if (Modifier.isStatic(f.getModifiers()) || SqliteTypeResolver.NONE.equals(type)) {
				continue;
			}
			f.setAccessible(true);
			fields.add(f);
			sql.append(fields.size() > 1 ? ", " : "").append('"').append(f.getName()).append("\" ")
					.append(ID.equals(f.getName()) ? "INTEGER PRIMARY KEY AUTOINCREMENT" : type);
		}
		db.execSQL(sql.append(')').toString());
	}

	/** 插入一行，返回并回填新行的 id */
	public long create(T entity) {
		// The id field is skipped so that SQLite assigns the key. Boolean is stored as 1 or 0,
		// Float and Double as double, any other Number as long, and anything else as its
		// String.valueOf text.
		ContentValues values = new ContentValues();
		try {
			for (Field f : fields) {
				if (ID.equals(f.getName())) {
					continue;
				}
				Object v = f.get(entity);
				if (v == null) {
					values.putNull(f.getName());
				} else if (v instanceof Boolean) {
					values.put(f.getName(), (Boolean) v ? 1 : 0);
				} else if (v instanceof Double || v instanceof Float) {
					values.put(f.getName(), ((Number) v).doubleValue());
				} else if (v instanceof Number) {
					values.put(f.getName(), ((Number) v).longValue());
				} else {
					values.put(f.getName(), String.valueOf(v));
				}
			}
			// db.insert returns the new row id, or -1 when the insert fails. That value is written
			// back only into an id field declared long or Long, so an int id field stays
			// untouched.
			long id = db.insert(table, null, values);
			for (Field f : fields) {
				if (ID.equals(f.getName()) && (f.getType() == long.class || f.getType() == Long.class)) {
					f.set(entity, id);
				}
			}
			return id;
		} catch (IllegalAccessException e) {
			throw new IllegalStateException(e);
		}
	}

	public List<T> findAll() {
		return findAll(null, null, null);
	}

	/**
	 * @param orderBy   排序（可带 LIMIT/OFFSET），可为 null
	 * @param where     条件，可为 null
	 * @param whereArgs 条件参数
	 */
	public List<T> findAll(String orderBy, String where, String[] whereArgs) {
		List<T> list = new ArrayList<T>();
		Cursor cursor = db.query(table, null, where, whereArgs, null, null, orderBy);
		try {
			while (cursor.moveToNext()) {
				list.add(read(cursor));
			}
		} finally {
			cursor.close();
		}
		return list;
	}

	public void delete(T entity) {
		try {
			for (Field f : fields) {
				if (ID.equals(f.getName())) {
					// Deletes rows whose id equals the text of the entity's id. An entity with no
					// id field deletes nothing, and an entity never created (id 0) matches no row,
					// since create never writes id and SQLite assigns ids from 1.
					db.delete(table, ID + "=?", new String[] {String.valueOf(f.get(entity))});
				}
			}
		} catch (IllegalAccessException e) {
			throw new IllegalStateException(e);
		}
	}

	public void deleteAll(String where, Object... whereArgs) {
		// Each argument is turned into text with String.valueOf, so a null becomes "null". A null
		// where clause deletes every row.
		String[] args = new String[whereArgs.length];
		for (int i = 0; i < whereArgs.length; i++) {
			args[i] = String.valueOf(whereArgs[i]);
		}
		db.delete(table, where, args);
	}

	private T read(Cursor cursor) {
		try {
			// newInstance needs an accessible no-argument constructor; if it fails, the error
			// surfaces as IllegalStateException.
			T entity = clazz.newInstance();
			for (Field f : fields) {
				int index = cursor.getColumnIndex(f.getName());
				// Missing columns and SQL NULL leave the field at the value the new instance
				// starts with.
				if (index < 0 || cursor.isNull(index)) {
					continue;
				}
				// Booleans are read as a nonzero int. Field types not listed below stay at their
				// default even though create stored them as text.
				Class<?> type = f.getType();
				if (type == String.class) {
					f.set(entity, cursor.getString(index));
				} else if (type == int.class || type == Integer.class) {
					f.set(entity, cursor.getInt(index));
				} else if (type == long.class || type == Long.class) {
					f.set(entity, cursor.getLong(index));
				} else if (type == boolean.class || type == Boolean.class) {
					f.set(entity, cursor.getInt(index) != 0);
				} else if (type == double.class || type == Double.class) {
					f.set(entity, cursor.getDouble(index));
				} else if (type == float.class || type == Float.class) {
					f.set(entity, cursor.getFloat(index));
				}
			}
			return entity;
		} catch (InstantiationException | IllegalAccessException e) {
			throw new IllegalStateException(e);
		}
	}
}
