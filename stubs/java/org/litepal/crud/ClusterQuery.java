// Stands in for LitePal 1.x (org.litepal, not served by any registry): only the members this app calls.
package org.litepal.crud;

import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import org.litepal.tablemanager.Connector;
import org.litepal.tablemanager.TableModel;

import java.util.Collections;
import java.util.List;

/**
 * A query built by DataSupport.where/select: conditions are a where clause with ? followed by
 * its arguments; order is an SQL order-by. Rows come in id order unless an order is given.
 */
public class ClusterQuery {

    String[] columns;
    private String[] conditions;
    private String orderBy;

    ClusterQuery() {
    }

    public ClusterQuery where(String... conditions) {
        this.conditions = conditions;
        return this;
    }

    public ClusterQuery order(String column) {
        this.orderBy = column;
        return this;
    }

    public <T> List<T> find(Class<T> modelClass) {
        return find(modelClass, false);
    }

    public <T> List<T> find(Class<T> modelClass, boolean isEager) {
        return DataSupport.load(modelClass, columns, conditions, orderBy == null ? "id" : orderBy, null, isEager);
    }

    public <T> T findFirst(Class<T> modelClass) {
        return findFirst(modelClass, false);
    }

    public <T> T findFirst(Class<T> modelClass, boolean isEager) {
        return DataSupport.first(DataSupport.load(modelClass, columns, conditions,
                orderBy == null ? "id" : orderBy, "1", isEager));
    }

    public <T> T findLast(Class<T> modelClass) {
        return findLast(modelClass, false);
    }

    public <T> T findLast(Class<T> modelClass, boolean isEager) {
        if (orderBy == null) {
            return DataSupport.first(DataSupport.load(modelClass, columns, conditions, "id desc", "1", isEager));
        }
        // The last row in the given order.
        List<T> list = DataSupport.load(modelClass, columns, conditions, orderBy, null, false);
        if (list.isEmpty()) {
            return null;
        }
        T last = list.get(list.size() - 1);
        if (isEager) {
            DataSupport.loadAssociations(Collections.singletonList(last));
        }
        return last;
    }

    public int count(Class<?> modelClass) {
        TableModel model = TableModel.of(modelClass);
        String where = DataSupport.clause(conditions);
        return (int) DatabaseUtils.longForQuery(Connector.getDatabase(), "select count(1) from " + model.table
                + (where == null ? "" : " where " + where), DataSupport.args(conditions));
    }

    /**
     * The sum of a column over the matching rows (0 when none), as columnType (a number class).
     */
    public <T> T sum(Class<?> modelClass, String columnName, Class<T> columnType) {
        TableModel model = TableModel.of(modelClass);
        String where = DataSupport.clause(conditions);
        SQLiteDatabase db = Connector.getDatabase();
        Cursor cursor = db.rawQuery("select ifnull(sum(" + columnName + "), 0) from " + model.table
                + (where == null ? "" : " where " + where), DataSupport.args(conditions));
        try {
            cursor.moveToFirst();
            Object sum;
            if (columnType == Integer.class || columnType == int.class) {
                sum = cursor.getInt(0);
            } else if (columnType == Long.class || columnType == long.class) {
                sum = cursor.getLong(0);
            } else if (columnType == Float.class || columnType == float.class) {
                sum = cursor.getFloat(0);
            } else {
                sum = cursor.getDouble(0);
            }
            @SuppressWarnings("unchecked")
            T result = (T) sum;
            return result;
        } finally {
            cursor.close();
        }
    }
}
