/*
 * Prepares the LitePal database and handles logout through a lazily created singleton. initDB
 * opens the database, points SQLite's temporary files at a directory inside the app's databases
 * folder once per process, and creates indexes on the smartquestion and formula tables. loginOut
 * clears the current user, the access token, the preferences and the stored User rows on a
 * background thread.
 */
package com.galdelio.sszq.common.localData;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.galdelio.sszq.common.SSZQBaseApplication;
import com.galdelio.sszq.common.entities.User;
import com.galdelio.sszq.common.network.SSZQNetWork;
import com.galdelio.sszq.common.utils.SharedPreferencesUtil;

import java.io.File;

import org.litepal.crud.DataSupport;
import org.litepal.tablemanager.Connector;

public class CommonDBHelper {
    private static volatile CommonDBHelper instance;
    public static CommonDBHelper getInstance() {
        if (instance == null) {
            synchronized (CommonDBHelper.class) {
                if (instance == null) {
                    instance = new CommonDBHelper();
                }
            }
        }
        return instance;
    }

    private CommonDBHelper(){

    }

    /**
     * Static, so the temp directory is set once per process however many times initDB runs.
     */
    private static boolean mainTmpDirSet = false;

    public void initDB(Context context) {
        SQLiteDatabase db = Connector.getDatabase();
        if(!mainTmpDirSet) {
            File file0 = new File("/data/data/" + SSZQBaseApplication.currentPackage + "/databases/main");
            // mkdir returns false when the directory already exists, and the result is only
            // logged.
            boolean rs = file0.mkdir();
            Log.d("create path", rs+"");
            db.execSQL("PRAGMA temp_store_directory = '/data/data/" + SSZQBaseApplication.currentPackage + "/databases/main'");
            mainTmpDirSet = true;
        }

        // "if not exists" makes each statement harmless on later calls, so initDB can run on every
        // start.
        String sql0 = "create index if not exists activity_id_question_id on smartquestion (activity_id,question_id)";
        db.execSQL(sql0);

        String sql1 = "create index if not exists task_id_task_publish_version on formula (task,task_publish_version)";
        db.execSQL(sql1);

        String sql2 = "create index if not exists activity_id_parent_question on smartquestion (activity_id,parent_question)";
        db.execSQL(sql2);

        String sql3 = "create index if not exists sort_index_id on smartquestion (sort_index)";
        db.execSQL(sql3);
    }

    /**
     * 退出登录后退出处理
     */
    public void loginOut(String dbName) {
        // Runs on a new thread, so the method returns before the cleanup is done.
        new Thread(()->{
            SSZQBaseApplication.setUser(null);
            // 移除accessToken
            SSZQNetWork.removeAccessToken();
            // 清除其他配置信息等存储
            SharedPreferencesUtil.removeAll();
            // 保留已安装过App的标记
            SharedPreferencesUtil.save("isInstalled", true);

            DataSupport.deleteAll(User.class);

        }).start();

    }
}
