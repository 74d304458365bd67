/*
 * Reads, saves and deletes table rows for one activity and question, attaching child records to
 * each cell on reads. Saving hands the cells of changed rows to TableCellDBHelper, then
 * batch-saves those rows. Reads eager-load rows with their cells, then run one query per choice or
 * photo cell to fill its branches or photo objects. Deletion removes each row's cells before the
 * row.
 */
package com.galdelio.sszq.common.localData;

import com.galdelio.sszq.common.entities.Branch;
import com.galdelio.sszq.common.entities.TableCell;
import com.galdelio.sszq.common.entities.TableRow;
import com.galdelio.sszq.common.entities.TakePhotoObject;

import java.util.ArrayList;
import java.util.List;

import org.litepal.crud.DataSupport;

public class TableRowDBHelper {
    private static volatile TableRowDBHelper instance;

    public static TableRowDBHelper getInstance() {
        if (instance == null) {
            synchronized (TableRowDBHelper.class) {
                if (instance == null) {
                    instance = new TableRowDBHelper();
                }
            }
        }

        return instance;
    }


    private TableRowDBHelper() {
    }


    /**
     * Null or empty input is a no-op. Rows without isChange are skipped with their cells; e.g. of
     * 3 rows where only the second is changed and has 4 cells, 4 cells and 1 row are written.
     */
    synchronized void updateChangeTableRows(String activity_id, String question_id, List<TableRow> rows) {

        if (null == rows || rows.size() == 0) {
            return;
        }
        List<TableRow> changeTableRows = new ArrayList<>();
        List<TableCell> cells = new ArrayList<>();

        for (TableRow row : rows) {
            if (row.isChange) {

                // Cells of every changed row are gathered into one list, so the cell helper gets a
                // single batch.
                if (row.getCells().size() > 0) {

                    cells.addAll(row.getCells());
                }

                changeTableRows.add(row);
            }
        }


        // Cells are saved before their rows. This call is made even when no row changed, with an
        // empty list.
        TableCellDBHelper.getInstance().saveTableCells(activity_id, question_id, cells);


        DataSupport.saveAll(changeTableRows);
    }


    synchronized List<TableRow> getTableRows(String activity_id, String question_id) {


        // The eager flag makes LitePal load each row's associations, which is what getCells
        // returns in the loop below.
        List<TableRow> tableRows = DataSupport.where("activity_id = ? and question_id = ?", activity_id, question_id)
                .find(TableRow.class, true);

        for (TableRow row : tableRows) {

            for (TableCell cell : row.getCells()) {


                // Choice and "photo" cells get children, and other types pass through. A null
                // column type throws here.
                switch (cell.getColumn_type()) {
                    case "single":
                    case "multi":
                        // Each matching cell costs one extra query; 5 rows of 4 single-choice
                        // cells issue 20 branch queries.
                        List<Branch> branches = DataSupport.where("tablecell_id  = ?", cell.getId() + "")
                                .find(Branch.class);

                        cell.setBranches(branches);
                        break;
                    case "photo":

                        List<TakePhotoObject> tableCellTakePhotoObjects = DataSupport.where("tablecell_id  = ?", cell.getId() + "")
                                .find(TakePhotoObject.class);
                        cell.setTake_photo_objects(tableCellTakePhotoObjects);
                        break;

                }


            }


        }
        return tableRows;
    }


    /**
     * Each row must carry its stored id; its cells are deleted by tablerow_id first, so no cell is
     * left pointing at a removed row.
     */
    synchronized void deleteTabRows(List<TableRow> rows) {


        for (TableRow row : rows) {
            DataSupport.deleteAll(TableCell.class, "tablerow_id=?", row.getId() + "");
            row.delete();
        }


    }

    //表格题答案
    List<TableRow> getTableRowsAnswer(String activity_id, String question_id) {

        // Same loading as getTableRows, limited to rows whose is_exist column is 1.
        List<TableRow> tableRows = DataSupport.where("activity_id = ? and question_id = ? and is_exist=?",
                activity_id, question_id, "1")
                .find(TableRow.class, true);

        for (TableRow row : tableRows) {

            for (TableCell cell : row.getCells()) {


                switch (cell.getColumn_type()) {
                    case "single":
                    case "multi":
                        List<Branch> branches = DataSupport.where("tablecell_id  = ?", cell.getId() + "")
                                .find(Branch.class);

                        cell.setBranches(branches);
                        break;
                    case "photo":

                        List<TakePhotoObject> tableCellTakePhotoObjects = DataSupport.where("tablecell_id  = ?", cell.getId() + "")
                                .find(TakePhotoObject.class);

                        cell.setTake_photo_objects(tableCellTakePhotoObjects);

                        break;

                }


            }


        }
        return tableRows;
    }


}
