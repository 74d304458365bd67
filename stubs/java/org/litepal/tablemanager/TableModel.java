// Stands in for LitePal 1.x (org.litepal, not served by any registry): only the members this app calls.
package org.litepal.tablemanager;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import org.litepal.annotation.Column;
import org.litepal.crud.DataSupport;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * How one entity class maps to SQLite. The table is the class's simple name lower-cased, with an
 * "id integer primary key autoincrement" column and one column per stored field (the field name
 * lower-cased). A field named id is that primary key. Lists of strings or numbers live in a table
 * "owner_field" with the columns "owner_id" and "field". A field holding another entity, or a list
 * of them, is kept as a key column "owner_id" in the other entity's table; only when the other
 * class holds a list of this one does this table keep "other_id" instead (many to one).
 */
public final class TableModel {

    /** A stored field. */
    public static final class Col {
        public final Field field;
        public final String name;
        final String sqlType;
        final String defaultValue;

        Col(Field field, String name, String sqlType, String defaultValue) {
            this.field = field;
            this.name = name;
            this.sqlType = sqlType;
            this.defaultValue = defaultValue;
        }
    }

    /** A list of strings or numbers, one row per value. */
    public static final class Generic {
        public final Field field;
        public final String table;
        public final String ownerColumn;
        public final String valueColumn;
        public final Class<?> elementType;
        final String sqlType;

        Generic(Field field, String table, String ownerColumn, String valueColumn, Class<?> elementType) {
            this.field = field;
            this.table = table;
            this.ownerColumn = ownerColumn;
            this.valueColumn = valueColumn;
            this.elementType = elementType;
            this.sqlType = sqlType(elementType);
        }
    }

    /** A field holding another entity or a list of them. */
    public static final class Assoc {
        public final Field field;
        public final Class<?> other;
        public final boolean list;
        /** True when the key column is in this entity's table and holds the other row's id. */
        public final boolean keyHere;
        public final String keyColumn;

        Assoc(Field field, Class<?> other, boolean list, boolean keyHere, String keyColumn) {
            this.field = field;
            this.other = other;
            this.list = list;
            this.keyHere = keyHere;
            this.keyColumn = keyColumn;
        }
    }

    private static final Map<Class<?>, TableModel> MODELS = new HashMap<>();
    /** Classes whose tables have been brought up to date in the open database. */
    static final Set<Class<?>> READY = new HashSet<>();

    public final Class<?> type;
    public final String table;
    public final Field idField;
    public final List<Col> cols = new ArrayList<>();
    public final List<Generic> generics = new ArrayList<>();
    public final List<Assoc> assocs = new ArrayList<>();

    /**
     * The model of an entity class; on first use with the open database its tables and columns
     * are created or completed.
     */
    public static TableModel of(Class<?> type) {
        synchronized (Connector.class) {
            SQLiteDatabase db = Connector.getDatabase();
            TableModel model = MODELS.get(type);
            if (model == null) {
                model = new TableModel(type);
                MODELS.put(type, model);
            }
            if (READY.add(type)) {
                model.create(db);
            }
            return model;
        }
    }

    public static String tableName(Class<?> type) {
        return type.getSimpleName().toLowerCase(Locale.ROOT);
    }

    public static boolean isEntity(Class<?> type) {
        return DataSupport.class.isAssignableFrom(type) && type != DataSupport.class;
    }

    private TableModel(Class<?> type) {
        this.type = type;
        this.table = tableName(type);
        Field id = null;
        for (Field field : storedFields(type)) {
            Class<?> fieldType = field.getType();
            String name = field.getName().toLowerCase(Locale.ROOT);
            if (name.equals("id") && (fieldType == int.class || fieldType == long.class
                    || fieldType == Integer.class || fieldType == Long.class)) {
                id = field;
            } else if (sqlType(fieldType) != null) {
                Column column = field.getAnnotation(Column.class);
                String def = column == null || column.defaultValue().isEmpty() ? null : column.defaultValue();
                cols.add(new Col(field, name, sqlType(fieldType), def));
            } else if (isEntity(fieldType)) {
                // Many to one when the other class keeps a list of this one.
                if (holdsListOf(fieldType, type)) {
                    assocs.add(new Assoc(field, fieldType, false, true, tableName(fieldType) + "_id"));
                } else {
                    assocs.add(new Assoc(field, fieldType, false, false, table + "_id"));
                }
            } else if (Collection.class.isAssignableFrom(fieldType)) {
                Class<?> element = elementType(field);
                if (element == null) {
                    continue;
                }
                if (isEntity(element)) {
                    assocs.add(new Assoc(field, element, true, false, table + "_id"));
                } else if (sqlType(element) != null) {
                    generics.add(new Generic(field, table + "_" + name, table + "_id", name, element));
                }
            }
        }
        idField = id;
    }

    /** Non-static, non-transient fields declared below DataSupport that are not ignored. */
    private static List<Field> storedFields(Class<?> type) {
        List<Field> fields = new ArrayList<>();
        for (Class<?> c = type; c != null && c != DataSupport.class && c != Object.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                int mod = field.getModifiers();
                if (Modifier.isStatic(mod) || Modifier.isTransient(mod) || field.isSynthetic()) {
                    continue;
                }
                Column column = field.getAnnotation(Column.class);
                if (column != null && column.ignore()) {
                    continue;
                }
                field.setAccessible(true);
                fields.add(field);
            }
        }
        return fields;
    }

    private static boolean holdsListOf(Class<?> holder, Class<?> element) {
        for (Field field : storedFields(holder)) {
            if (Collection.class.isAssignableFrom(field.getType()) && elementType(field) == element) {
                return true;
            }
        }
        return false;
    }

    private static Class<?> elementType(Field field) {
        Type generic = field.getGenericType();
        if (generic instanceof ParameterizedType) {
            Type[] args = ((ParameterizedType) generic).getActualTypeArguments();
            if (args.length == 1 && args[0] instanceof Class) {
                return (Class<?>) args[0];
            }
        }
        return null;
    }

    /** The SQLite type a field type is stored as, or null when it is not a plain value. */
    static String sqlType(Class<?> type) {
        if (type == String.class) {
            return "text";
        }
        if (type == int.class || type == Integer.class || type == long.class || type == Long.class
                || type == short.class || type == Short.class || type == boolean.class
                || type == Boolean.class || type == Date.class) {
            return "integer";
        }
        if (type == float.class || type == Float.class || type == double.class || type == Double.class) {
            return "real";
        }
        return null;
    }

    /** Creates the tables and adds the columns that are missing. */
    private void create(SQLiteDatabase db) {
        if (columnsOf(db, table).isEmpty()) {
            StringBuilder sql = new StringBuilder("create table " + table + " (id integer primary key autoincrement");
            for (Col col : cols) {
                sql.append(", ").append(columnDefinition(col.name, col.sqlType, col.defaultValue));
            }
            db.execSQL(sql.append(")").toString());
        } else {
            for (Col col : cols) {
                addColumn(db, table, col.name, col.sqlType, col.defaultValue);
            }
        }
        for (Generic generic : generics) {
            db.execSQL("create table if not exists " + generic.table + " (" + generic.valueColumn + " "
                    + generic.sqlType + ", " + generic.ownerColumn + " integer)");
        }
        for (Assoc assoc : assocs) {
            if (assoc.keyHere) {
                addColumn(db, table, assoc.keyColumn, "integer", null);
            } else {
                addColumn(db, of(assoc.other).table, assoc.keyColumn, "integer", null);
            }
        }
    }

    private static void addColumn(SQLiteDatabase db, String table, String column, String sqlType, String defaultValue) {
        if (!columnsOf(db, table).contains(column)) {
            db.execSQL("alter table " + table + " add column " + columnDefinition(column, sqlType, defaultValue));
        }
    }

    private static String columnDefinition(String column, String sqlType, String defaultValue) {
        String definition = "\"" + column + "\" " + sqlType;
        if (defaultValue != null) {
            definition += " default '" + defaultValue.replace("'", "''") + "'";
        }
        return definition;
    }

    /** Lower-cased column names of a table; empty when the table does not exist. */
    private static Set<String> columnsOf(SQLiteDatabase db, String table) {
        Set<String> names = new HashSet<>();
        Cursor cursor = db.rawQuery("pragma table_info(" + table + ")", null);
        try {
            int nameIndex = cursor.getColumnIndex("name");
            while (cursor.moveToNext()) {
                names.add(cursor.getString(nameIndex).toLowerCase(Locale.ROOT));
            }
        } finally {
            cursor.close();
        }
        return names;
    }
}
