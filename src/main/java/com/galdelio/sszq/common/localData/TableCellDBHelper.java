/*
 * Batch-saves the table cells of one question, stamping activity and question ids on them and
 * saving each cell's branches or photo objects before the cells.
 */
package com.galdelio.sszq.common.localData;

import com.galdelio.sszq.common.entities.TableCell;
import com.galdelio.sszq.common.entities.TakePhotoObject;

import java.util.List;

import org.litepal.crud.DataSupport;

public class TableCellDBHelper {
    private static volatile TableCellDBHelper instance;

    public static TableCellDBHelper getInstance() {
        if (instance == null) {
            synchronized (TableCellDBHelper.class) {
                if (instance == null) {
                    instance = new TableCellDBHelper();
                }
            }
        }
        return instance;
    }

    private TableCellDBHelper() {

    }

    /**
     * Package-private and synchronized on the shared instance. A cell with branches has them saved
     * through BranchDBHelper, and its own photo objects are skipped; only a cell without branches
     * saves its photo objects. All cells are saved together at the end.
     */
    synchronized void saveTableCells(String activity_id, String question_id, List<TableCell> tableCellList){
        for (TableCell tableCell: tableCellList) {
            tableCell.setActivity_id(activity_id);
            tableCell.setQuestion_id(question_id);
            if(tableCell.getBranches().size()>0){
                BranchDBHelper.getInstance().saveBranches(tableCell.getBranches());
            }else if(tableCell.getTake_photo_objects().size()>0){
                TakePhotoObject.saveAll(tableCell.getTake_photo_objects());
            }
        }
        DataSupport.saveAll(tableCellList);
    }
}
