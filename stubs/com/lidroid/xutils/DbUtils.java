package com.lidroid.xutils;

import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.lidroid.xutils.exception.DbException;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Replacement of xUtils 2's DbUtils (the xUtils jar is served by no registry), over the device's SQLite.
 * An entity class is one table, named after the class (dots as underscores); each of its String, int, long,
 * double and boolean fields (static and transient ones aside) is a column of the field's name, and an int or
 * long field named "id" is the autoincrement key, filled in by save. Values always go in as parameters.
 */
public class DbUtils {
	private static final Map<String, DbUtils> OPEN = new HashMap<String, DbUtils>();

	private final SQLiteDatabase database;
	private final Set<Class<?>> tables = new HashSet<Class<?>>();
	private boolean allowTransaction;

	private DbUtils(SQLiteDatabase database) {
		this.database = database;
	}

	/** One instance per database file: creating it again for the same file gives the open one. */
	public static synchronized DbUtils create(Context context, String dbName) {
		String path = context.getDatabasePath(dbName).getPath();
		DbUtils db = OPEN.get(path);
		if (db == null || !db.database.isOpen()) {
			db = new DbUtils(context.getApplicationContext().openOrCreateDatabase(dbName, Context.MODE_PRIVATE, null));
			OPEN.put(path, db);
		}
		return db;
	}

	/** With true, every write runs in its own transaction. */
	public void configAllowTransaction(boolean allowTransaction) {
		this.allowTransaction = allowTransaction;
	}

	/** Inserts the entity as a new row and sets its id field to the row's key. */
	public void save(Object entity) throws DbException {
		Class<?> type = entity.getClass();
		StringBuilder names = new StringBuilder();
		StringBuilder marks = new StringBuilder();
		List<Object> args = new ArrayList<Object>();
		Field id = null;
		for (Field f : columns(type)) {
			Object value = get(f, entity);
			if (isId(f)) {
				id = f;
				if (value == null || ((Number) value).longValue() == 0) {
					continue;
				}
			}
			names.append(names.length() == 0 ? "" : ",").append('"').append(f.getName()).append('"');
			marks.append(marks.length() == 0 ? "?" : ",?");
			args.add(value);
		}
		String sql = names.length() == 0 ? "INSERT INTO " + table(type) + " DEFAULT VALUES"
				: "INSERT INTO " + table(type) + " (" + names + ") VALUES (" + marks + ")";
		long key = execute(sql, args, true);
		// xUtils 2's save leaves the id field as it is (its saveBindingId fills it in), whereas
		// this one always writes the new row's key into the id.
		if (id != null) {
			set(id, entity, key);
		}
	}

	/** Every row of the entity's table, as new entities; an empty list where there is none. */
	public <T> List<T> findAll(Class<T> type) throws DbException {
		List<T> result = new ArrayList<T>();
		Cursor cursor = null;
		try {
			// table(type) creates a missing table first, so a table never written gives an empty
			// list here, where xUtils 2's findAll answers null.
			cursor = database.rawQuery("SELECT * FROM " + table(type), null);
			List<Field> fields = columns(type);
			while (cursor.moveToNext()) {
				T entity = type.getDeclaredConstructor().newInstance();
				for (Field f : fields) {
					int index = cursor.getColumnIndex(f.getName());
					if (index >= 0 && !cursor.isNull(index)) {
						set(f, entity, read(cursor, index, f.getType()));
					}
				}
				result.add(entity);
			}
		} catch (SQLException e) {
			throw new DbException("findAll " + type.getName(), e);
		} catch (ReflectiveOperationException e) {
			throw new DbException(type.getName() + " needs a constructor without arguments", e);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return result;
	}

	public void delete(Class<?> type, WhereBuilder where) throws DbException {
		execute("DELETE FROM " + table(type) + " WHERE " + where.getSql(), Arrays.asList(where.getValue()), false);
	}

	public void deleteAll(Class<?> type) throws DbException {
		execute("DELETE FROM " + table(type), new ArrayList<Object>(), false);
	}

	/** Writes the named columns of the entity (all but the id where none is named) to the rows matching where. */
	public void update(Object entity, WhereBuilder where, String... updateColumnNames) throws DbException {
		Class<?> type = entity.getClass();
		List<String> only = Arrays.asList(updateColumnNames);
		StringBuilder sets = new StringBuilder();
		List<Object> args = new ArrayList<Object>();
		for (Field f : columns(type)) {
			if (only.isEmpty() ? isId(f) : !only.contains(f.getName())) {
				continue;
			}
			sets.append(sets.length() == 0 ? "" : ",").append('"').append(f.getName()).append("\"=?");
			args.add(get(f, entity));
		}
		if (sets.length() == 0) {
			return;
		}
		args.add(where.getValue());
		execute("UPDATE " + table(type) + " SET " + sets + " WHERE " + where.getSql(), args, false);
	}

	private long execute(String sql, List<Object> args, boolean insert) throws DbException {
		try {
			if (allowTransaction) {
				database.beginTransaction();
			}
			try {
				SQLiteStatement statement = database.compileStatement(sql);
				try {
					for (int i = 0; i < args.size(); i++) {
						DatabaseUtils.bindObjectToProgram(statement, i + 1, args.get(i));
					}
					long result = insert ? statement.executeInsert() : statement.executeUpdateDelete();
					if (allowTransaction) {
						database.setTransactionSuccessful();
					}
					return result;
				} finally {
					statement.close();
				}
			} finally {
				if (allowTransaction) {
					database.endTransaction();
				}
			}
		} catch (SQLException e) {
			throw new DbException(sql, e);
		}
	}

	/** The entity's table name, the table created on first use. */
	private synchronized String table(Class<?> type) throws DbException {
		String name = '"' + type.getName().replace('.', '_') + '"';
		if (tables.add(type)) {
			StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS ").append(name).append(" (");
			List<Field> fields = columns(type);
			for (int i = 0; i < fields.size(); i++) {
				Field f = fields.get(i);
				sql.append(i == 0 ? "" : ", ").append('"').append(f.getName()).append("\" ")
						.append(isId(f) ? "INTEGER PRIMARY KEY AUTOINCREMENT" : sqlType(f.getType()));
			}
			try {
				database.execSQL(sql.append(")").toString());
			} catch (SQLException e) {
				tables.remove(type);
				throw new DbException(sql.toString(), e);
			}
		}
		return name;
	}

	private static List<Field> columns(Class<?> type) {
		List<Field> fields = new ArrayList<Field>();
		for (Class<?> c = type; c != null && c != Object.class; c = c.getSuperclass()) {
			for (Field f : c.getDeclaredFields()) {
				int modifiers = f.getModifiers();
				// Fields of other types, such as float, Date or byte[], are dropped without
				// notice, where xUtils 2 stores them through its column converters; annotations
				// such as @Column, @Id and @Table are not read either.
				if (!Modifier.isStatic(modifiers) && !Modifier.isTransient(modifiers) && sqlType(f.getType()) != null) {
					f.setAccessible(true);
					fields.add(f);
				}
			}
		}
		return fields;
	}

	private static boolean isId(Field f) {
		Class<?> t = f.getType();
		// Only a field named exactly id counts, where xUtils 2 also takes an @Id field or one
		// named _id.
		return f.getName().equals("id") && (t == int.class || t == Integer.class || t == long.class || t == Long.class);
	}

	private static String sqlType(Class<?> t) {
		if (t == String.class) {
			return "TEXT";
		}
		if (t == int.class || t == Integer.class || t == long.class || t == Long.class || t == boolean.class || t == Boolean.class) {
			return "INTEGER";
		}
		if (t == double.class || t == Double.class) {
			return "REAL";
		}
		return null;
	}

	private static Object read(Cursor cursor, int index, Class<?> t) {
		if (t == String.class) {
			return cursor.getString(index);
		}
		if (t == double.class || t == Double.class) {
			return cursor.getDouble(index);
		}
		if (t == boolean.class || t == Boolean.class) {
			return cursor.getLong(index) != 0;
		}
		return cursor.getLong(index);
	}

	private static Object get(Field f, Object entity) throws DbException {
		try {
			return f.get(entity);
		} catch (IllegalAccessException e) {
			throw new DbException(f.getName(), e);
		}
	}

	/** Sets a field from a column value; a long goes into an int field as an int. */
	private static void set(Field f, Object entity, Object value) throws DbException {
		try {
			if (f.getType() == int.class || f.getType() == Integer.class) {
				value = ((Number) value).intValue();
			}
			f.set(entity, value);
		} catch (IllegalAccessException e) {
			throw new DbException(f.getName(), e);
		}
	}
}
