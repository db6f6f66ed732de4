// Stand-in for LitePal's org.litepal.crud.DataSupport (LitePal 1.x; no reachable registry serves it).
// Models extending it are rows of a real SQLite table named after the class, one column per non-static field
// (int/long/short/boolean/float/double/String) plus an auto "id". Database name, version and mapped classes
// come from assets/litepal.xml; an upgrade adds new tables and columns and keeps the rows.
package org.litepal.crud;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Xml;

import org.litepal.LitePalApplication;
import org.xmlpull.v1.XmlPullParser;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Unlike LitePal, this stub maps only String and the primitive number and boolean types with their
 * wrappers, so Date fields and associated models are left out of the table. A field named id (any
 * case) is never filled here, where LitePal gives it the row id. The row id lives only in
 * baseObjId. An upgrade here only creates missing tables and adds missing columns, where LitePal
 * also drops columns removed from a model. select() always adds id to the columns read so a row
 * read back keeps its identity for a later save.
 */
public class DataSupport {

    private long baseObjId;

    /** Inserts this object, or updates its row when it was saved or read before. */
    public synchronized boolean save() {
        SQLiteDatabase db = db();
        String table = getClass().getSimpleName();
        ContentValues values = new ContentValues();
        try {
            for (Field f : fields(getClass())) {
                Object v = f.get(this);
                if (v == null) values.putNull(f.getName());
                else if (v instanceof Boolean) values.put(f.getName(), (Boolean) v ? 1 : 0);
                else if (v instanceof Double || v instanceof Float) values.put(f.getName(), ((Number) v).doubleValue());
                else if (v instanceof Number) values.put(f.getName(), ((Number) v).longValue());
                else values.put(f.getName(), v.toString());
            }
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
        if (baseObjId > 0 && db.update(table, values, "id = ?", new String[]{String.valueOf(baseObjId)}) > 0) {
            return true;
        }
        long id = db.insert(table, null, values);
        if (id == -1) return false;
        baseObjId = id;
        return true;
    }

    public static <T> List<T> findAll(Class<T> modelClass) {
        return query(modelClass, null, null);
    }

    public static ClusterQuery where(String... conditions) {
        return new ClusterQuery().where(conditions);
    }

    public static ClusterQuery select(String... columns) {
        ClusterQuery query = new ClusterQuery();
        query.columns = columns;
        return query;
    }

    /** Returns the number of rows changed. */
    public static int updateAll(Class<?> modelClass, ContentValues values, String... conditions) {
        boolean any = conditions != null && conditions.length > 0;
        return db().update(modelClass.getSimpleName(), values, any ? conditions[0] : null, any ? args(conditions) : null);
    }

    static <T> List<T> query(Class<T> modelClass, String[] columns, String[] conditions) {
        if (columns != null) {
            columns = Arrays.copyOf(columns, columns.length + 1);
            columns[columns.length - 1] = "id";
        }
        boolean any = conditions != null && conditions.length > 0;
        Cursor c = db().query(modelClass.getSimpleName(), columns, any ? conditions[0] : null,
                any ? args(conditions) : null, null, null, "id");
        List<T> list = new ArrayList<>();
        try {
            List<Field> fields = fields(modelClass);
            while (c.moveToNext()) {
                java.lang.reflect.Constructor<T> ctor = modelClass.getDeclaredConstructor();
                ctor.setAccessible(true);
                T row = ctor.newInstance();
                ((DataSupport) row).baseObjId = c.getLong(c.getColumnIndex("id"));
                for (Field f : fields) {
                    int i = c.getColumnIndex(f.getName());
                    if (i < 0) continue;
                    Class<?> t = f.getType();
                    if (c.isNull(i)) {
                        if (!t.isPrimitive()) f.set(row, null);
                    } else if (t == int.class || t == Integer.class) f.set(row, c.getInt(i));
                    else if (t == long.class || t == Long.class) f.set(row, c.getLong(i));
                    else if (t == short.class || t == Short.class) f.set(row, c.getShort(i));
                    else if (t == boolean.class || t == Boolean.class) f.set(row, c.getInt(i) != 0);
                    else if (t == double.class || t == Double.class) f.set(row, c.getDouble(i));
                    else if (t == float.class || t == Float.class) f.set(row, c.getFloat(i));
                    else f.set(row, c.getString(i));
                }
                list.add(row);
            }
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        } finally {
            c.close();
        }
        return list;
    }

    private static String[] args(String[] conditions) {
        return Arrays.copyOfRange(conditions, 1, conditions.length);
    }

    /** The mapped fields of a model class and its superclasses below DataSupport. */
    private static List<Field> fields(Class<?> cls) {
        List<Field> list = new ArrayList<>();
        for (; cls != null && cls != DataSupport.class; cls = cls.getSuperclass()) {
            for (Field f : cls.getDeclaredFields()) {
                int m = f.getModifiers();
                if (Modifier.isStatic(m) || Modifier.isTransient(m) || f.isSynthetic()
                        || f.getName().equalsIgnoreCase("id") || type(f.getType()) == null) continue;
                f.setAccessible(true);
                list.add(f);
            }
        }
        return list;
    }

    private static String type(Class<?> t) {
        if (t == String.class) return "text";
        if (t == double.class || t == Double.class || t == float.class || t == Float.class) return "real";
        if (t == int.class || t == Integer.class || t == long.class || t == Long.class || t == short.class
                || t == Short.class || t == boolean.class || t == Boolean.class) return "integer";
        return null;
    }

    private static Helper helper;

    private static synchronized SQLiteDatabase db() {
        Context context = LitePalApplication.getContext();
        if (helper == null || helper.context != context) {
            helper = new Helper(context);
        }
        return helper.getWritableDatabase();
    }

    /** Opens the database described by assets/litepal.xml. */
    private static class Helper extends SQLiteOpenHelper {
        final Context context;
        final List<Class<?>> classes;

        Helper(Context context) {
            this(context, new String[2], new ArrayList<Class<?>>());
        }

        private Helper(Context context, String[] config, List<Class<?>> classes) {
            super(context, readConfig(context, config, classes), null, Integer.parseInt(config[1]));
            this.context = context;
            this.classes = classes;
        }

        /** Fills config {dbname, version} and classes from litepal.xml, returns the database file name. */
        private static String readConfig(Context context, String[] config, List<Class<?>> classes) {
            try {
                InputStream in = context.getAssets().open("litepal.xml");
                try {
                    XmlPullParser p = Xml.newPullParser();
                    p.setInput(in, "UTF-8");
                    for (int e = p.getEventType(); e != XmlPullParser.END_DOCUMENT; e = p.next()) {
                        if (e != XmlPullParser.START_TAG) continue;
                        if (p.getName().equals("dbname")) config[0] = p.getAttributeValue(null, "value");
                        else if (p.getName().equals("version")) config[1] = p.getAttributeValue(null, "value");
                        else if (p.getName().equals("mapping")) classes.add(Class.forName(p.getAttributeValue(null, "class")));
                    }
                } finally {
                    in.close();
                }
            } catch (Exception e) {
                throw new RuntimeException("LitePal: cannot read assets/litepal.xml", e);
            }
            if (config[1] == null) config[1] = "1";
            return config[0].endsWith(".db") ? config[0] : config[0] + ".db";
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            onUpgrade(db, 0, 0);
        }

        /** Creates missing tables and adds missing columns; existing rows stay. */
        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            for (Class<?> cls : classes) {
                String table = cls.getSimpleName();
                db.execSQL("create table if not exists " + table + " (id integer primary key autoincrement)");
                List<String> have = new ArrayList<>();
                Cursor c = db.rawQuery("pragma table_info(" + table + ")", null);
                while (c.moveToNext()) have.add(c.getString(c.getColumnIndex("name")).toLowerCase());
                c.close();
                for (Field f : fields(cls)) {
                    if (!have.contains(f.getName().toLowerCase())) {
                        db.execSQL("alter table " + table + " add column " + f.getName() + " " + type(f.getType()));
                    }
                }
            }
        }
    }
}
