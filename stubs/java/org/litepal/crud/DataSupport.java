// Stands in for LitePal 1.x (org.litepal, not served by any registry): only the members this app calls.
package org.litepal.crud;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import org.litepal.tablemanager.Connector;
import org.litepal.tablemanager.TableModel;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Base class of the stored entities (see TableModel for the table layout). Saving an object
 * also links it with the entities it holds: a saved child gets its key column set at once; an
 * unsaved one remembers the link and sets it when it is saved itself, so owners and children may
 * be saved in either order. Eager finds load the held entities one level deep; lists of strings
 * and numbers always come with their owner (after select, only the named ones).
 */
public class DataSupport {

    /** The row id, 0 while the object is not stored. */
    private long baseObjId;
    /** Links to set once this object is saved. */
    private transient List<Link> pendingLinks;
    private transient List<String> fieldsToSetToDefault;

    /** Once both are saved, the holder's row gets column = target's id. */
    private static final class Link {
        final DataSupport holder;
        final String column;
        final DataSupport target;

        Link(DataSupport holder, String column, DataSupport target) {
            this.holder = holder;
            this.column = column;
            this.target = target;
        }
    }

    public static ClusterQuery select(String... columns) {
        ClusterQuery query = new ClusterQuery();
        query.columns = columns;
        return query;
    }

    public static ClusterQuery where(String... conditions) {
        return new ClusterQuery().where(conditions);
    }

    public static <T> T find(Class<T> modelClass, long id, boolean isEager) {
        return first(load(modelClass, null, new String[]{"id = ?", String.valueOf(id)}, null, null, isEager));
    }

    public static <T> T findLast(Class<T> modelClass) {
        return first(load(modelClass, null, null, "id desc", "1", false));
    }

    public static boolean isExist(Class<?> modelClass, String... conditions) {
        return where(conditions).count(modelClass) > 0;
    }

    public static synchronized <T extends DataSupport> void saveAll(Collection<T> collection) {
        SQLiteDatabase db = Connector.getDatabase();
        db.beginTransaction();
        try {
            for (T model : collection) {
                ((DataSupport) model).saveInternal(db);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Deletes the matching rows and their stored value lists; returns the number of rows.
     */
    public static int deleteAll(Class<?> modelClass, String... conditions) {
        TableModel model = TableModel.of(modelClass);
        SQLiteDatabase db = Connector.getDatabase();
        String where = clause(conditions);
        String[] args = args(conditions);
        for (TableModel.Generic generic : model.generics) {
            db.delete(generic.table, generic.ownerColumn + " in (select id from " + model.table
                    + (where == null ? "" : " where " + where) + ")", args);
        }
        return db.delete(model.table, where, args);
    }

    public static int delete(Class<?> modelClass, long id) {
        // This stub removes only the matched row and the rows of its value lists. LitePal's
        // delete(Class, id) also deletes the rows of other tables that hold this id as their
        // foreign key; here those rows stay and keep the key.
        return deleteAll(modelClass, "id = ?", String.valueOf(id));
    }

    /**
     * Inserts the object, or rewrites its row when it is already stored. Returns false on failure.
     */
    public boolean save() {
        try {
            saveInTransaction();
            return true;
        } catch (RuntimeException e) {
            Log.e("LitePal", "save failed", e);
            return false;
        }
    }

    /**
     * As save(), but a failure is thrown.
     */
    public void saveThrows() {
        // A failure reaches the caller as whatever RuntimeException occurred, such as an
        // SQLException from the insert, unlike LitePal, which wraps it in a DataSupportException.
        saveInTransaction();
    }

    /**
     * Rewrites every row matching the conditions with this object's values, or inserts it when
     * none match.
     */
    public boolean saveOrUpdate(String... conditions) {
        try {
            List<?> matches = load(getClass(), new String[]{"id"}, conditions, "id", null, false);
            if (matches.isEmpty()) {
                saveInTransaction();
                return true;
            }
            SQLiteDatabase db = Connector.getDatabase();
            db.beginTransaction();
            try {
                for (Object match : matches) {
                    baseObjId = ((DataSupport) match).baseObjId;
                    saveInternal(db);
                }
                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
            }
            return true;
        } catch (RuntimeException e) {
            Log.e("LitePal", "saveOrUpdate failed", e);
            return false;
        }
    }

    /**
     * Writes to row id the fields that differ from a newly constructed object, plus those passed
     * to setToDefault. Returns the number of rows changed.
     */
    public int update(long id) {
        return updateRows("id = ?", new String[]{String.valueOf(id)});
    }

    /**
     * As update(long), for every row matching the conditions.
     */
    public int updateAll(String... conditions) {
        return updateRows(clause(conditions), args(conditions));
    }

    public int delete() {
        if (!isSaved()) {
            return 0;
        }
        int rows = delete(getClass(), baseObjId);
        baseObjId = 0;
        return rows;
    }

    public boolean isSaved() {
        return baseObjId > 0;
    }

    /**
     * The next update or updateAll also writes this field's default value.
     */
    public void setToDefault(String fieldName) {
        if (fieldsToSetToDefault == null) {
            fieldsToSetToDefault = new ArrayList<>();
        }
        fieldsToSetToDefault.add(fieldName.toLowerCase(Locale.ROOT));
    }

    /**
     * Forgets the row, so the next save inserts a new one.
     */
    public void clearSavedState() {
        baseObjId = 0;
    }

    protected long getBaseObjId() {
        return baseObjId;
    }

    protected void assignBaseObjId(int baseObjId) {
        this.baseObjId = baseObjId;
    }

    private void saveInTransaction() {
        SQLiteDatabase db = Connector.getDatabase();
        db.beginTransaction();
        try {
            saveInternal(db);
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    private void saveInternal(SQLiteDatabase db) {
        TableModel model = TableModel.of(getClass());
        boolean insert = !isSaved();
        ContentValues values = new ContentValues();
        for (TableModel.Col col : model.cols) {
            Object value = get(col.field, this);
            // A new row leaves null values to the column default.
            if (value != null || !insert) {
                put(values, col.name, value);
            }
        }
        for (TableModel.Assoc assoc : model.assocs) {
            if (assoc.keyHere) {
                DataSupport other = (DataSupport) get(assoc.field, this);
                if (other != null && other.isSaved()) {
                    values.put(assoc.keyColumn, other.baseObjId);
                }
            }
        }
        if (insert) {
            setId(model, this, db.insertOrThrow(model.table, "id", values));
        } else if (values.size() > 0) {
            db.update(model.table, values, "id = ?", new String[]{String.valueOf(baseObjId)});
        }

        for (TableModel.Generic generic : model.generics) {
            db.delete(generic.table, generic.ownerColumn + " = ?", new String[]{String.valueOf(baseObjId)});
            Collection<?> list = (Collection<?>) get(generic.field, this);
            if (list == null) {
                continue;
            }
            for (Object value : list) {
                ContentValues row = new ContentValues();
                put(row, generic.valueColumn, value);
                row.put(generic.ownerColumn, baseObjId);
                db.insertOrThrow(generic.table, null, row);
            }
        }

        for (TableModel.Assoc assoc : model.assocs) {
            Object value = get(assoc.field, this);
            if (value == null) {
                continue;
            }
            if (assoc.keyHere) {
                DataSupport other = (DataSupport) value;
                if (!other.isSaved()) {
                    other.addLink(new Link(this, assoc.keyColumn, other));
                }
                continue;
            }
            Collection<?> others = assoc.list ? (Collection<?>) value : Collections.singletonList(value);
            for (Object element : others) {
                DataSupport other = (DataSupport) element;
                if (other == null) {
                    continue;
                }
                if (other.isSaved()) {
                    setKey(db, other, assoc.keyColumn, baseObjId);
                } else {
                    other.addLink(new Link(other, assoc.keyColumn, this));
                }
            }
        }

        if (pendingLinks != null) {
            for (Link link : pendingLinks) {
                if (link.holder.isSaved() && link.target.isSaved()) {
                    setKey(db, link.holder, link.column, link.target.baseObjId);
                }
            }
            pendingLinks = null;
        }
    }

    private void addLink(Link link) {
        if (pendingLinks == null) {
            pendingLinks = new ArrayList<>();
        }
        pendingLinks.add(link);
    }

    /** Sets a key column of the holder's row, and the holder's field of that name if it has one. */
    private static void setKey(SQLiteDatabase db, DataSupport holder, String column, long id) {
        TableModel model = TableModel.of(holder.getClass());
        ContentValues values = new ContentValues();
        values.put(column, id);
        db.update(model.table, values, "id = ?", new String[]{String.valueOf(holder.baseObjId)});
        for (TableModel.Col col : model.cols) {
            if (col.name.equals(column)) {
                Class<?> type = col.field.getType();
                if (type == long.class || type == Long.class) {
                    set(col.field, holder, id);
                } else if (type == int.class || type == Integer.class) {
                    set(col.field, holder, (int) id);
                } else if (type == String.class) {
                    set(col.field, holder, String.valueOf(id));
                }
            }
        }
    }

    private int updateRows(String where, String[] args) {
        TableModel model = TableModel.of(getClass());
        Object fresh = newInstance(getClass());
        ContentValues values = new ContentValues();
        for (TableModel.Col col : model.cols) {
            Object value = get(col.field, this);
            Object defaultValue = get(col.field, fresh);
            if (fieldsToSetToDefault != null && fieldsToSetToDefault.contains(col.name)) {
                put(values, col.name, defaultValue);
            } else if (value == null ? defaultValue != null : !value.equals(defaultValue)) {
                put(values, col.name, value);
            }
        }
        fieldsToSetToDefault = null;
        if (values.size() == 0) {
            return 0;
        }
        return Connector.getDatabase().update(model.table, values, where, args);
    }

    // Shared with ClusterQuery.

    static String clause(String[] conditions) {
        return conditions == null || conditions.length == 0 || conditions[0] == null
                || conditions[0].trim().isEmpty() ? null : conditions[0];
    }

    static String[] args(String[] conditions) {
        if (clause(conditions) == null || conditions.length == 1) {
            return null;
        }
        String[] args = new String[conditions.length - 1];
        System.arraycopy(conditions, 1, args, 0, args.length);
        return args;
    }

    static <T> T first(List<T> list) {
        return list.isEmpty() ? null : list.get(0);
    }

    /**
     * Reads objects of a class. columns limits the fields read (the id always comes); a value
     * list is then read only when its field is named.
     */
    static <T> List<T> load(Class<T> type, String[] columns, String[] conditions, String orderBy,
                            String limit, boolean eager) {
        TableModel model = TableModel.of(type);
        SQLiteDatabase db = Connector.getDatabase();
        String[] selection = null;
        List<TableModel.Generic> generics = model.generics;
        if (columns != null) {
            List<String> names = new ArrayList<>();
            names.add("id");
            generics = new ArrayList<>();
            for (String column : columns) {
                for (String name : column.split(",")) {
                    TableModel.Generic generic = null;
                    for (TableModel.Generic g : model.generics) {
                        if (g.valueColumn.equalsIgnoreCase(name.trim())) {
                            generic = g;
                        }
                    }
                    if (generic != null) {
                        generics.add(generic);
                    } else {
                        names.add(name.trim());
                    }
                }
            }
            selection = names.toArray(new String[0]);
        }
        List<T> list = new ArrayList<>();
        Cursor cursor = db.query(model.table, selection, clause(conditions), args(conditions), null, null, orderBy, limit);
        try {
            Map<String, Integer> index = new HashMap<>();
            String[] names = cursor.getColumnNames();
            for (int i = 0; i < names.length; i++) {
                index.put(names[i].toLowerCase(Locale.ROOT), i);
            }
            while (cursor.moveToNext()) {
                T object = newInstance(type);
                setId(model, (DataSupport) object, cursor.getLong(index.get("id")));
                for (TableModel.Col col : model.cols) {
                    Integer i = index.get(col.name);
                    if (i != null) {
                        Object value = read(cursor, i, col.field.getType());
                        if (value != null || !col.field.getType().isPrimitive()) {
                            set(col.field, object, value);
                        }
                    }
                }
                list.add(object);
            }
        } finally {
            cursor.close();
        }
        for (T object : list) {
            loadGenerics(db, generics, (DataSupport) object);
        }
        if (eager) {
            loadAssociations(list);
        }
        return list;
    }

    private static void loadGenerics(SQLiteDatabase db, List<TableModel.Generic> generics, DataSupport object) {
        for (TableModel.Generic generic : generics) {
            List<Object> values = new ArrayList<>();
            Cursor cursor = db.query(generic.table, new String[]{generic.valueColumn},
                    generic.ownerColumn + " = ?", new String[]{String.valueOf(object.baseObjId)},
                    null, null, "rowid");
            try {
                while (cursor.moveToNext()) {
                    values.add(read(cursor, 0, generic.elementType));
                }
            } finally {
                cursor.close();
            }
            set(generic.field, object, values);
        }
    }

    /** Fills the entity fields of the objects, one level deep. */
    static void loadAssociations(List<?> objects) {
        SQLiteDatabase db = Connector.getDatabase();
        for (Object object : objects) {
            DataSupport owner = (DataSupport) object;
            TableModel model = TableModel.of(owner.getClass());
            String id = String.valueOf(owner.baseObjId);
            for (TableModel.Assoc assoc : model.assocs) {
                if (assoc.keyHere) {
                    long key = DatabaseUtils.longForQuery(db, "select ifnull(" + assoc.keyColumn + ", 0) from "
                            + model.table + " where id = ?", new String[]{id});
                    set(assoc.field, owner, key == 0 ? null
                            : first(load(assoc.other, null, new String[]{"id = ?", String.valueOf(key)}, null, null, false)));
                } else if (assoc.list) {
                    set(assoc.field, owner, load(assoc.other, null, new String[]{assoc.keyColumn + " = ?", id}, "id", null, false));
                } else {
                    set(assoc.field, owner, first(load(assoc.other, null, new String[]{assoc.keyColumn + " = ?", id}, "id desc", "1", false)));
                }
            }
        }
    }

    private static void setId(TableModel model, DataSupport object, long id) {
        object.baseObjId = id;
        if (model.idField != null) {
            Class<?> type = model.idField.getType();
            set(model.idField, object, type == int.class || type == Integer.class ? (Object) (int) id : (Object) id);
        }
    }

    private static Object read(Cursor cursor, int i, Class<?> type) {
        if (cursor.isNull(i)) {
            return null;
        }
        if (type == String.class) {
            return cursor.getString(i);
        }
        if (type == int.class || type == Integer.class) {
            return cursor.getInt(i);
        }
        if (type == long.class || type == Long.class) {
            return cursor.getLong(i);
        }
        if (type == short.class || type == Short.class) {
            return cursor.getShort(i);
        }
        if (type == boolean.class || type == Boolean.class) {
            return cursor.getInt(i) != 0;
        }
        if (type == float.class || type == Float.class) {
            return cursor.getFloat(i);
        }
        if (type == double.class || type == Double.class) {
            return cursor.getDouble(i);
        }
        return new Date(cursor.getLong(i));
    }

    private static void put(ContentValues values, String column, Object value) {
        if (value == null) {
            values.putNull(column);
        } else if (value instanceof String) {
            values.put(column, (String) value);
        } else if (value instanceof Boolean) {
            values.put(column, (Boolean) value ? 1 : 0);
        } else if (value instanceof Float || value instanceof Double) {
            values.put(column, ((Number) value).doubleValue());
        } else if (value instanceof Number) {
            values.put(column, ((Number) value).longValue());
        } else {
            values.put(column, ((Date) value).getTime());
        }
    }

    private static <T> T newInstance(Class<T> type) {
        try {
            Constructor<T> constructor = type.getDeclaredConstructor();
            constructor.setAccessible(true);
            return constructor.newInstance();
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(type.getName() + " needs a constructor without parameters", e);
        }
    }

    private static Object get(Field field, Object object) {
        try {
            return field.get(object);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }

    private static void set(Field field, Object object, Object value) {
        try {
            field.set(object, value);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }
}
