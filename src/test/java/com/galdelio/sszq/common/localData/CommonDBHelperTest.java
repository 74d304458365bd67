/*
 * Checks that CommonDBHelper.initDB leaves the four query indexes on a new, empty database and can
 * be run a second time without throwing. The indexes are read straight from sqlite_master as
 * "table.index" names, leaving out SQLite's automatic ones, and compared in name order.
 */
package com.galdelio.sszq.common.localData;

import static org.junit.Assert.assertEquals;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.galdelio.mengniu.AppTestBase;
import com.galdelio.sszq.common.entities.UserActivity;

import org.junit.Test;
import org.litepal.crud.DataSupport;
import org.litepal.tablemanager.Connector;

import java.util.ArrayList;
import java.util.List;

public class CommonDBHelperTest extends AppTestBase {

    @Test
    public void freshDatabaseGetsTheQueryIndexesAndInitCanRunAgain() {
        // The app's start ran initDB on this test's new, empty database.
        assertEquals(0, DataSupport.where("1 = 1").count(UserActivity.class));
        // The second run must cope with the indexes the first run already created.
        CommonDBHelper.getInstance().initDB(app);

        SQLiteDatabase db = Connector.getDatabase();
        List<String> indexes = new ArrayList<>();
        // Indexes whose names start with sqlite_ are SQLite's automatic ones; leaving them out
        // keeps the expected list to the app's own indexes.
        Cursor cursor = db.rawQuery("select tbl_name || '.' || name from sqlite_master where type = 'index'"
                + " and name not like 'sqlite_%' order by name", null);
        while (cursor.moveToNext()) {
            indexes.add(cursor.getString(0));
        }
        cursor.close();
        // Sorted by index name, not by table, hence formula last.
        assertEquals("[smartquestion.activity_id_parent_question, smartquestion.activity_id_question_id, "
                + "smartquestion.sort_index_id, formula.task_id_task_publish_version]", indexes.toString());
    }
}
