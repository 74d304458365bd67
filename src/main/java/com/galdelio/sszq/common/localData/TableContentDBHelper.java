/*
 * Saves, reloads and deletes the content of table-type questions, keyed by activity and question
 * ids. Rows go through TableRowDBHelper and column definitions through ColumnDefineDBHelper, while
 * class definitions are queried here by tablecontent_id. Saving writes changed rows before the
 * content record itself. Deleting removes definitions and rows before the content record.
 */
package com.galdelio.sszq.common.localData;

import com.galdelio.sszq.common.entities.ClassDefines;
import com.galdelio.sszq.common.entities.ColumnDefine;
import com.galdelio.sszq.common.entities.TableContent;
import com.galdelio.sszq.common.entities.TableRow;

import java.util.List;

import org.litepal.crud.DataSupport;

public class TableContentDBHelper {


    /**
     * Volatile so that the double-checked locking in getInstance never hands another thread a
     * half-built instance.
     */
    private static volatile TableContentDBHelper instance;

    public static TableContentDBHelper getInstance() {
        if (instance == null) {
            synchronized (TableContentDBHelper.class) {
                if (instance == null) {
                    instance = new TableContentDBHelper();
                }
            }
        }

        return instance;
    }


    private TableContentDBHelper() {
    }


    /**
     * Needs a non-null content with a non-null rows list; the row helper saves only the rows
     * flagged as changed.
     */
    synchronized void updateTableContent(String activityId, String question_id, TableContent tableContent) {

        if (tableContent.getRows().size() > 0) {

            TableRowDBHelper.getInstance().updateChangeTableRows(activityId, question_id,
                    tableContent.getRows());


        }

        // Runs after the rows are written and throws if the save fails.
        tableContent.saveThrows();
    }

    /**
     * Fills and returns the same object it is given; tab needs its stored id, because class
     * definitions are matched on it.
     */
    synchronized TableContent getTableContent(TableContent tab, String activityId, String question_id,
                                              boolean isHaveRowsInfo) {

        if (isHaveRowsInfo) {
            List<TableRow> rows = TableRowDBHelper.getInstance().getTableRows(activityId, question_id);
            tab.setRows(rows);
        }

        List<ColumnDefine> columnDefines = ColumnDefineDBHelper.getInstance().getColumnDefines(activityId, question_id);


        List<ClassDefines> class_defines = DataSupport.where("tablecontent_id = ?", "" + tab.getId())
                .find(ClassDefines.class);

        tab.setColumn_defines(columnDefines);
        tab.setClass_defines(class_defines);


        return tab;
    }


    synchronized void deleteTableContent(TableContent table) {

        if (table == null || !table.isSaved()) {
            return;
        }
        // These size checks read the in-memory lists, so the table should come from
        // getTableContent for its definitions to be removed.
        if (table.getColumn_defines().size() > 0) {

            DataSupport.deleteAll(ColumnDefine.class, "tablecontent_id=?", "" + table.getId());

        }

        if (table.getClass_defines().size() > 0) {
            DataSupport.deleteAll(ClassDefines.class, "tablecontent_id=?", "" + table.getId());
        }

        if (table.getRows().size() > 0) {
            TableRowDBHelper.getInstance().deleteTabRows(table.getRows());
        }

        table.delete();
    }

    //表格题答案
    TableContent getTableContentAnswer(TableContent tab, String activityId, String questionId) {

        // Loads only rows whose is_exist column is 1, and neither column nor class definitions.
        List<TableRow> tableRows = TableRowDBHelper.getInstance().getTableRowsAnswer(activityId, questionId);
        tab.setRows(tableRows);


        return tab;


    }




}
