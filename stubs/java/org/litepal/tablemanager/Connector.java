// Stands in for LitePal 1.x (org.litepal, not served by any registry): only the members this app calls.
package org.litepal.tablemanager;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Xml;

import org.litepal.LitePal;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Opens the app's database. assets/litepal.xml names it (dbname) and lists the entity classes
 * (mapping) whose tables are made when it is opened; other entity tables are made on first use.
 */
public class Connector {

    private static SQLiteDatabase database;
    private static Context openedWith;

    public static synchronized SQLiteDatabase getDatabase() {
        Context context = LitePal.getContext();
        if (database == null || !database.isOpen() || context != openedWith) {
            String name = "litepal";
            List<String> mapping = new ArrayList<>();
            try {
                InputStream in = context.getAssets().open("litepal.xml");
                try {
                    XmlPullParser parser = Xml.newPullParser();
                    parser.setInput(in, "UTF-8");
                    for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                        if (event != XmlPullParser.START_TAG) {
                            continue;
                        }
                        if ("dbname".equals(parser.getName())) {
                            name = parser.getAttributeValue(null, "value");
                        } else if ("mapping".equals(parser.getName())) {
                            mapping.add(parser.getAttributeValue(null, "class"));
                        }
                    }
                } finally {
                    in.close();
                }
            } catch (FileNotFoundException e) {
                // No litepal.xml: default name, every table is made on first use.
            } catch (IOException | XmlPullParserException e) {
                throw new RuntimeException("cannot read litepal.xml", e);
            }
            database = context.openOrCreateDatabase(name + ".db", Context.MODE_PRIVATE, null);
            openedWith = context;
            TableModel.READY.clear();
            for (String className : mapping) {
                try {
                    TableModel.of(Class.forName(className));
                } catch (ClassNotFoundException e) {
                    throw new RuntimeException("litepal.xml maps a missing class " + className, e);
                }
            }
        }
        return database;
    }
}
