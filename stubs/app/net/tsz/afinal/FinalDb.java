// Stand-in for the afinal library's FinalDb: one SQLite table per entity class, columns from its simple fields.
package net.tsz.afinal;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class FinalDb {
	private static FinalDb instance;
	private final Context appContext;
	private final SQLiteDatabase db;
	private final Set<String> tables = new HashSet<String>();

	private FinalDb(Context appContext) {
		this.appContext = appContext;
		db = new SQLiteOpenHelper(appContext, "afinal.db", null, 1) {
			@Override
			public void onCreate(SQLiteDatabase db) {
			}

			@Override
			public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			}
		}.getWritableDatabase();
	}

	public static synchronized FinalDb create(Context context) {
		Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
		if (instance == null || instance.appContext != app)
			instance = new FinalDb(app);
		return instance;
	}

	public void save(Object entity) {
		long rowId = db.insert(table(entity.getClass()), null, values(entity));
		Field id = idField(entity.getClass());
		if (id != null && rowId != -1)
			set(id, entity, (int) rowId);
	}

	public void update(Object entity) {
		db.update(table(entity.getClass()), values(entity), "id=?", new String[] { String.valueOf(get(idField(entity.getClass()), entity)) });
	}

	public void update(Object entity, String where) {
		db.update(table(entity.getClass()), values(entity), where, null);
	}

	public void delete(Object entity) {
		db.delete(table(entity.getClass()), "id=?", new String[] { String.valueOf(get(idField(entity.getClass()), entity)) });
	}

	public void deleteByWhere(Class<?> clazz, String where) {
		db.delete(table(clazz), where, null);
	}

	public <T> List<T> findAll(Class<T> clazz) {
		return findAllByWhere(clazz, null);
	}

	public <T> List<T> findAllByWhere(Class<T> clazz, String where) {
		List<T> list = new ArrayList<T>();
		Cursor c = db.query(table(clazz), null, where, null, null, null, null);
		try {
			Constructor<T> ctor = clazz.getDeclaredConstructor();
			ctor.setAccessible(true);
			while (c.moveToNext()) {
				T item = ctor.newInstance();
				for (Field f : fields(clazz)) {
					int i = c.getColumnIndex(f.getName());
					if (i < 0 || c.isNull(i))
						continue;
					Class<?> t = f.getType();
					Object v;
					if (t == String.class)
						v = c.getString(i);
					else if (t == int.class || t == Integer.class)
						v = c.getInt(i);
					else if (t == long.class || t == Long.class)
						v = c.getLong(i);
					else if (t == double.class || t == Double.class)
						v = c.getDouble(i);
					else if (t == float.class || t == Float.class)
						v = c.getFloat(i);
					else
						v = c.getInt(i) != 0;
					set(f, item, v);
				}
				list.add(item);
			}
		} catch (ReflectiveOperationException e) {
			throw new RuntimeException(e);
		} finally {
			c.close();
		}
		return list;
	}

	// 建表（首次使用时）并返回表名
	private String table(Class<?> clazz) {
		String name = clazz.getName().replace('.', '_');
		if (tables.add(name)) {
			StringBuilder sb = new StringBuilder("CREATE TABLE IF NOT EXISTS " + name + " (");
			boolean first = true;
			for (Field f : fields(clazz)) {
				if (!first)
					sb.append(", ");
				first = false;
				Class<?> t = f.getType();
				sb.append(f.getName()).append(' ');
				if (isId(f))
					sb.append("INTEGER PRIMARY KEY AUTOINCREMENT");
				else if (t == String.class)
					sb.append("TEXT");
				else if (t == double.class || t == Double.class || t == float.class || t == Float.class)
					sb.append("REAL");
				else
					sb.append("INTEGER");
			}
			db.execSQL(sb.append(')').toString());
		}
		return name;
	}

	private static List<Field> fields(Class<?> clazz) {
		List<Field> list = new ArrayList<Field>();
		for (Field f : clazz.getDeclaredFields()) {
			int m = f.getModifiers();
			Class<?> t = f.getType();
			if (Modifier.isStatic(m) || Modifier.isTransient(m) || f.isSynthetic())
				continue;
			if (t == String.class || t == int.class || t == Integer.class || t == long.class || t == Long.class
					|| t == double.class || t == Double.class || t == float.class || t == Float.class
					|| t == boolean.class || t == Boolean.class) {
				f.setAccessible(true);
				list.add(f);
			}
		}
		return list;
	}

	private static boolean isId(Field f) {
		return f.getName().equals("id") && f.getType() == int.class;
	}

	private static Field idField(Class<?> clazz) {
		for (Field f : fields(clazz))
			if (isId(f))
				return f;
		return null;
	}

	private static ContentValues values(Object entity) {
		ContentValues cv = new ContentValues();
		for (Field f : fields(entity.getClass())) {
			if (isId(f))
				continue;
			Object v = get(f, entity);
			if (v == null)
				cv.putNull(f.getName());
			else if (v instanceof Boolean)
				cv.put(f.getName(), (Boolean) v ? 1 : 0);
			else if (v instanceof Double || v instanceof Float)
				cv.put(f.getName(), ((Number) v).doubleValue());
			else if (v instanceof Number)
				cv.put(f.getName(), ((Number) v).longValue());
			else
				cv.put(f.getName(), v.toString());
		}
		return cv;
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
			f.set(o, v);
		} catch (IllegalAccessException e) {
			throw new RuntimeException(e);
		}
	}
}
