/*
 * Loads column definitions for one activity and question from LitePal through a lazily created
 * singleton.
 */
package com.galdelio.sszq.common.localData;

import com.galdelio.sszq.common.entities.ColumnDefine;

import java.util.List;

import org.litepal.crud.DataSupport;

public class ColumnDefineDBHelper {
    private static volatile ColumnDefineDBHelper instance;
    public static ColumnDefineDBHelper getInstance() {
        if (instance == null) {
            synchronized (ColumnDefineDBHelper.class) {
                if (instance == null) {
                    instance = new ColumnDefineDBHelper();
                }
            }
        }
        return instance;
    }
    private ColumnDefineDBHelper(){

    }

    List<ColumnDefine> getColumnDefines(String activityId, String questionId) {
        // Passing true to find loads associated models eagerly; when nothing matches, the result
        // is an empty list.
        return DataSupport.where("activity_id = ? and question_id = ?", activityId, questionId).find(ColumnDefine.class, true);

    }
}
