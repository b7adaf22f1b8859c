// Stand-in for the AndBase ORM database helper: an SQLiteOpenHelper creating one table per entity class
// (named after the class, one column per declared non-static field, plus an autoincrement _id).
package com.ab.db.orm;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDatabase.CursorFactory;
import android.database.sqlite.SQLiteOpenHelper;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

public class AbDBHelper extends SQLiteOpenHelper {

	private final Class<?>[] modelClasses;

	public AbDBHelper(Context context, String name, CursorFactory factory, int version, Class<?>[] clazz) {
		super(context, name, factory, version);
		this.modelClasses = clazz;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		for (Class<?> c : modelClasses) {
			StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS \"").append(c.getSimpleName())
					.append("\" (_id INTEGER PRIMARY KEY AUTOINCREMENT");
			for (Field f : c.getDeclaredFields()) {
				if (Modifier.isStatic(f.getModifiers()) || f.isSynthetic() || "_id".equals(f.getName())) {
					continue;
				}
				sql.append(", \"").append(f.getName()).append("\" ").append(columnType(f.getType()));
			}
			db.execSQL(sql.append(')').toString());
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		for (Class<?> c : modelClasses) {
			db.execSQL("DROP TABLE IF EXISTS \"" + c.getSimpleName() + "\"");
		}
		onCreate(db);
	}

	private static String columnType(Class<?> t) {
		if (t == int.class || t == Integer.class || t == long.class || t == Long.class || t == short.class
				|| t == Short.class || t == byte.class || t == Byte.class || t == boolean.class || t == Boolean.class) {
			return "INTEGER";
		}
		if (t == double.class || t == Double.class || t == float.class || t == Float.class) {
			return "REAL";
		}
		return "TEXT";
	}
}
