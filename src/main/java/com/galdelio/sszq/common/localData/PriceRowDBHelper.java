/*
 * Stores and reloads price-survey rows (PriceRow) and their table cells through LitePal's
 * DataSupport. It keeps each cell's answer in step with the row field named by the cell's sku_tag.
 * New rows get cells built from column definitions in getCellsData; updatePriceRow then syncs
 * answers in both directions, saves the cells through TableCellDBHelper and records whether every
 * required cell is answered. Loaders eager-fetch rows with their cells, then run separate queries
 * keyed by tablecell_id to fill branches for "single" cells and photo objects for "photo" cells.
 * checkAnswer and isAnswer apply the same required-cell rules, one returning a message and the
 * other a flag.
 */
package com.galdelio.sszq.common.localData;

import android.content.Context;
import android.text.TextUtils;

import com.galdelio.common.util.ObjectUtil;
import com.galdelio.sszq.common.R;
import com.galdelio.sszq.common.entities.Branch;
import com.galdelio.sszq.common.entities.ColumnDefine;
import com.galdelio.sszq.common.entities.PriceRow;
import com.galdelio.sszq.common.entities.TableCell;
import com.galdelio.sszq.common.entities.TakePhotoObject;

import java.util.ArrayList;
import java.util.List;

import org.litepal.crud.DataSupport;

/**
 * A singleton reached through getInstance; apart from the instance it keeps no state, so every
 * call works only on its arguments and the database.
 */
public class PriceRowDBHelper {
    /**
     * volatile is needed so that the double-checked locking in getInstance hands other threads a
     * fully constructed instance.
     */
    private volatile static PriceRowDBHelper instance = null;

    /**
     * The outer null check skips the lock once the instance exists; the inner check stops two
     * threads that both passed the outer check from each creating an instance.
     */
    public static PriceRowDBHelper getInstance() {
        if (instance == null) {
            synchronized (PriceRowDBHelper.class) {
                if (instance == null) {
                    instance = new PriceRowDBHelper();
                }
            }
        }

        return instance;
    }

    private PriceRowDBHelper() {

    }

    /**
     * Synchronized on the singleton so that concurrent row saves don't interleave. For each cell,
     * sku_value is read by reflection from the row field named by sku_tag, and which side has a
     * value decides the direction of the sync. Cells are saved before the answer flag is computed,
     * and the row is saved last with its activity and question ids set, even when it has no cells.
     */
    public synchronized void updatePriceRow(String activity_id, String question_id, PriceRow priceRow) {
        if (priceRow.getCells().size() > 0) {
            for (TableCell todoCell : priceRow.getCells()) {
                String sku_value = null;
                if (!TextUtils.isEmpty(todoCell.getSku_tag())) {
                    // The cast assumes the field named by sku_tag holds a String.
                    sku_value = (String) ObjectUtil.getFieldValueByName(todoCell.getSku_tag(), priceRow);
                }
                switch (todoCell.getColumn_type()) {
                    case "single":
                    case "multi":
                        // For choice cells the first selected branch wins: its display value is
                        // written into the row field, and any later selected branches of a "multi"
                        // cell are not written.
                        boolean noSelect = true;
                        for (Branch todoBranch : todoCell.getBranches()) {
                            if (todoBranch.isSelected()) {
                                noSelect = false;
                                if (!TextUtils.isEmpty(todoCell.getSku_tag())) {
                                    ObjectUtil.setFiledValueByName(priceRow, todoCell.getSku_tag(), todoBranch.getDisplay_value());
                                }
                                break;
                            }
                        }
                        // The row field drives the choice only when nothing is selected. The
                        // branch whose display value equals sku_value is selected and every other
                        // branch is cleared. For example, sku_value "Yes" with branches "Yes" and
                        // "No" selects only "Yes". An empty sku_value leaves the branches
                        // unchanged.
                        if (noSelect) {
                            if (!TextUtils.isEmpty(sku_value)) {
                                for (Branch todoBranch : todoCell.getBranches()) {
                                    if (todoBranch.getDisplay_value().equals(sku_value)) {
                                        todoBranch.setSelected(true);
                                    }else{
                                        todoBranch.setSelected(false);
                                    }
                                }
                            }
                        }

                        break;
                    case "blank":
                        // The row value fills the cell only while the cell is empty. Once the cell
                        // has a non-empty answer, that answer wins and is copied back into the row
                        // field, so edits to the cell overwrite the row.
                        if (!TextUtils.isEmpty(sku_value) && TextUtils.isEmpty(todoCell.getString_answer())) {
                            todoCell.setString_answer(sku_value);
                        } else if (!TextUtils.isEmpty(todoCell.getString_answer())) {
                            if (!TextUtils.isEmpty(todoCell.getSku_tag())) {
                                ObjectUtil.setFiledValueByName(priceRow, todoCell.getSku_tag(), todoCell.getString_answer());
                            }
                        }
                        break;
                    case "number_blank":
                    case "date_blank":
                        // Same rule as "blank", but using number_answer, which holds date answers
                        // as well.
                        if (!TextUtils.isEmpty(sku_value) && TextUtils.isEmpty(todoCell.getNumber_answer())) {
                            todoCell.setNumber_answer(sku_value);
                        } else if (!TextUtils.isEmpty(todoCell.getNumber_answer())) {
                            if (!TextUtils.isEmpty(todoCell.getSku_tag())) {
                                ObjectUtil.setFiledValueByName(priceRow, todoCell.getSku_tag(), todoCell.getNumber_answer());
                            }
                        }
                        break;
                    // Photo cells have no row field mirrored through sku_tag.
                    case "photo":
                        break;
                }
            }
            // The cells are saved before isAnswer runs, so the row's flag reflects the values just
            // synced.
            TableCellDBHelper.getInstance().saveTableCells(activity_id, question_id, priceRow.getCells());
            priceRow.setAnswer(isAnswer(priceRow.getCells()));
        }
        priceRow.setActivity_id(activity_id);
        priceRow.setQuestion_id(question_id);
        priceRow.saveThrows();

    }

    /**
     * The eager find brings the row's cells. Nested lists are fetched separately: branches for
     * "single" cells and photo objects for "photo" cells, each queried by the cell's id.
     */
    public PriceRow getPriceRow(long id) {
        PriceRow priceRow = DataSupport.find(PriceRow.class, id, true);
        if (priceRow.getCells().size() > 0) {
            for (TableCell todoCell : priceRow.getCells()) {
                switch (todoCell.getColumn_type()) {
                    case "single":
                        // The id is turned into a string because the where arguments are strings.
                        todoCell.setBranches(DataSupport.where("tablecell_id = ?", "" + todoCell.getId()).find(Branch.class));
                        break;
                    case "photo":
                        todoCell.setTake_photo_objects(DataSupport.where("tablecell_id = ?", "" + todoCell.getId()).find(TakePhotoObject.class));
                        break;
                }
            }
        }

        return priceRow;
    }

    /**
     * Package-private. Applies the same per-cell fill-in as getPriceRow to every row of one
     * activity and question.
     */
    List<PriceRow> getPriceRows(String activity_id, String question_id) {
        List<PriceRow> priceRows = DataSupport.where("activity_id = ? and question_id = ?", activity_id, question_id).find(PriceRow.class, true);
        if (priceRows.size() > 0) {
            for (PriceRow priceRow : priceRows) {
                for (TableCell todoCell : priceRow.getCells()) {
                    switch (todoCell.getColumn_type()) {
                        case "single":
                            todoCell.setBranches(DataSupport.where("tablecell_id  = ?", "" + todoCell.getId()).find(Branch.class));
                            break;
                        case "photo":
                            todoCell.setTake_photo_objects(DataSupport.where("tablecell_id = ?", "" + todoCell.getId()).find(TakePhotoObject.class));
                            break;
                    }
                }
            }
        }
        return priceRows;
    }

    /**
     * Deletes each row's TableCell records by pricerow_id before deleting the row itself, so no
     * cells stay pointing at a removed row.
     */
    synchronized void deletePriceRows(List<PriceRow> priceRows) {
        for (PriceRow priceRow : priceRows) {
            DataSupport.deleteAll(TableCell.class, "pricerow_id=?", priceRow.getId() + "");
            priceRow.delete();
        }
    }

    /**
     * Walks the cells in list order and returns the localized message for the first required cell
     * left unanswered. A null result means every required cell passes. Cells that aren't required
     * are never checked.
     */
    public String checkAnswer(Context context, List<TableCell> answerCells) {
        for (TableCell todoCell : answerCells) {
            if (todoCell.is_required()) {
                switch (todoCell.getColumn_type()) {
                    case "single":
                    case "multi":
                        boolean noChoice = true;
                        for (Branch todoBranch : todoCell.getBranches()) {
                            if (todoBranch.isSelected()) {
                                noChoice = false;
                                break;
                            }
                        }
                        if (noChoice) {
                            return context.getString(R.string.is_must_commit, todoCell.getColumn_title());
                        }
                        break;
                    case "blank":
                        if (TextUtils.isEmpty(todoCell.getString_answer())) {
                            return context.getString(R.string.is_must_commit, todoCell.getColumn_title());
                        }
                        break;
                    case "number_blank":
                    case "date_blank":
                        if (TextUtils.isEmpty(todoCell.getNumber_answer())) {
                            return context.getString(R.string.is_must_commit, todoCell.getColumn_title());
                        }
                        break;
                    // Only photo objects with a non-empty key count. For example, three objects,
                    // one with an empty key, against a minimum of 3 give a count of 2 and produce
                    // the photo message. A minimum of 0 always passes.
                    case "photo":
                        List<TakePhotoObject> takePhotoObjects = todoCell.getTake_photo_objects();
                        int photoCount = 0;
                        for (TakePhotoObject object : takePhotoObjects) {
                            if (!TextUtils.isEmpty(object.getKey())) {
                                photoCount += 1;
                            }
                        }
                        if (photoCount < todoCell.getMin_take_photo_count()) {
                            return context.getString(R.string.is_must_take_photo, todoCell.getColumn_title());
                        }
                        break;
                }
            }
        }
        return null;
    }

    /**
     * Flag counterpart of checkAnswer with identical rules; an empty list, or one with no required
     * cells, yields true.
     */
    public boolean isAnswer(List<TableCell> todoCells) {
        for (TableCell todoCell : todoCells) {
            if (todoCell.is_required()) {
                switch (todoCell.getColumn_type()) {
                    case "single":
                    case "multi":
                        boolean noChoice = true;
                        for (Branch todoBranch : todoCell.getBranches()) {
                            if (todoBranch.isSelected()) {
                                noChoice = false;
                                break;
                            }
                        }
                        if (noChoice) {
                            return false;
                        }
                        break;
                    case "blank":
                        if (TextUtils.isEmpty(todoCell.getString_answer())) {
                            return false;
                        }
                        break;
                    case "number_blank":
                    case "date_blank":
                        if (TextUtils.isEmpty(todoCell.getNumber_answer())) {
                            return false;
                        }
                        break;
                    case "photo":
                        List<TakePhotoObject> takePhotoObjects = todoCell.getTake_photo_objects();
                        int photoCount = 0;
                        for (TakePhotoObject object : takePhotoObjects) {
                            if (!TextUtils.isEmpty(object.getKey())) {
                                photoCount += 1;
                            }
                        }
                        if (photoCount < todoCell.getMin_take_photo_count()) {
                            return false;
                        }
                        break;
                }
            }
        }
        return true;
    }

    /**
     * Only the listed columns are selected, so other fields of the returned rows keep their
     * default values and no cells are loaded. The keyword matches anywhere in sku_code or
     * goods_name, and % or _ inside it act as LIKE wildcards.
     */
    public List<PriceRow> searchRowsByKeyWord(String keyword, String activity_id, String question_id) {
        List<PriceRow> rows = DataSupport.select("goods_name", "sku_code", "isAnswer", "descriptor", "filter_types", "is_new")
                .where("activity_id = ? and question_id = ? and (sku_code like ? or goods_name like ?)", activity_id, question_id, "%" + keyword + "%", "%" + keyword + "%").find(PriceRow.class);
        return rows;
    }

    /**
     * Returns full row columns without cells, matching the keyword against sku_code only.
     */
    public List<PriceRow> searchRowsQuestionWithKeyWord(String activity_id, String question_id, String keyword) {
        List<PriceRow> rows = DataSupport.where("activity_id = ? and question_id = ? and sku_code like ?", activity_id, question_id, "%" + keyword + "%").find(PriceRow.class);
        return rows;
    }

    /**
     * Ordering by isAnswer ascending puts unanswered rows (0) before answered ones (1), with only
     * the listed columns filled.
     */
    public List<PriceRow> getRowsForSimpleList(String activity_id,String question_id){
        List<PriceRow> rows = DataSupport.select("goods_name", "sku_code", "isAnswer", "descriptor", "filter_types", "goods_spec")
                .where("activity_id = ? and question_id = ?", activity_id, question_id).order("isAnswer asc").find(PriceRow.class);
        return rows;
    }


    /**
     * The boolean is bound as "1" or "0" to match how the flag is stored and compared in SQL.
     */
    public int getRowCountByStatus(String activity_id, String question_id, boolean isAnswer) {
        int count = DataSupport.where("activity_id = ? and question_id = ? and isAnswer = ?", activity_id, question_id, (isAnswer ? 1 : 0) + "").count(PriceRow.class);
        return count;
    }

    /**
     * A row that already has a database id is returned freshly loaded with its cells. Otherwise
     * one new cell is built per column definition and prefilled from the row field named by its
     * sku_tag. The existing cells are cleared first, so repeated calls don't duplicate them.
     */
    public PriceRow getCellsData(PriceRow priceRow) {
        if (priceRow == null) {
            return null;
        }
        if (priceRow.getId() != 0) {
            return getPriceRow(priceRow.getId());
        }
        List<ColumnDefine> columnDefines = ColumnDefineDBHelper.getInstance().getColumnDefines(priceRow.getActivity_id(), priceRow.getQuestion_id());
        priceRow.getCells().clear();
        for (ColumnDefine columnDefine : columnDefines) {
            TableCell tableCell = new TableCell();
            tableCell.setActivity_id(priceRow.getActivity_id());
            tableCell.setQuestion_id(priceRow.getQuestion_id());
            tableCell.setCell_id(columnDefine.getColumn_define_id());
            tableCell.setColumn_title(columnDefine.getColumn_title());
            tableCell.setColumn_type(columnDefine.getColumn_type());
            tableCell.setSku_tag(columnDefine.getSku_tag());
            tableCell.setIs_required(columnDefine.is_required());
            String sku_value = null;
            if (!TextUtils.isEmpty(tableCell.getSku_tag())) {
                sku_value = (String) ObjectUtil.getFieldValueByName(tableCell.getSku_tag(), priceRow);
            }
            switch (columnDefine.getColumn_type()) {
                case "blank":
                    if (!TextUtils.isEmpty(sku_value)) {
                        tableCell.setString_answer(sku_value);
                    }
                    break;
                case "date_blank":
                case "number_blank":
                    if (!TextUtils.isEmpty(sku_value)) {
                        tableCell.setNumber_answer(sku_value);
                    }
                    break;
                case "multi":
                case "single":
                    // New Branch objects are made for each definition branch, so setting a
                    // selection on this row never changes the definition's branches. Selection is
                    // set only when sku_value is non-empty; otherwise each branch keeps its
                    // default.
                    List<Branch> branches = new ArrayList<>();
                    List<Branch> defineBranches = new ArrayList<>();
                    defineBranches.addAll(columnDefine.getBranches());
                    for (Branch defineBranch : defineBranches) {
                        Branch newBranch = new Branch();
                        newBranch.setServerActivityId(priceRow.getActivity_id());
                        newBranch.setServerQuestionId(priceRow.getQuestion_id());
                        newBranch.setBranch_id(defineBranch.getBranch_id());
                        newBranch.setDisplay_photo(defineBranch.getDisplay_photo());
                        newBranch.setDisplay_value(defineBranch.getDisplay_value());
                        if (!TextUtils.isEmpty(sku_value)) {
                            if (defineBranch.getDisplay_value().equals(sku_value)) {
                                newBranch.setSelected(true);
                            }else{
                                newBranch.setSelected(false);
                            }


                        }
                        branches.add(newBranch);

                    }
                    tableCell.setBranches(branches);
                    break;
                case "photo":
                    tableCell.setMax_take_photo_count(columnDefine.getMax_take_photo_count());
                    tableCell.setMin_take_photo_count(columnDefine.getMin_take_photo_count());
                    break;
            }
            priceRow.getCells().add(tableCell);

        }
        return priceRow;
    }

    /**
     * Builds a new row for a freshly taken photo. The sku_code is "new", then the current millis,
     * then the last four characters of activity_id: millis 1000 and activity_id "A123456" give
     * "new10003456". An activity_id shorter than four characters throws
     * StringIndexOutOfBoundsException. The photo is attached only to the first photo cell and the
     * row returned; null means there is no photo cell.
     */
    public PriceRow createPriceRowByFileKey(String fileKey, String activity_id, String question_id) {
        PriceRow priceRow = new PriceRow();
        priceRow.setIs_new(true);
        priceRow.setIs_scan(false);
        priceRow.setIs_exist(true);
        priceRow.setSku_code("new".concat(System.currentTimeMillis() + "").concat(activity_id.substring(activity_id.length() - 4, activity_id.length())));

        // If a stored row already has this sku_code, it is returned and getCellsData loads its
        // saved cells instead of building new ones.
        priceRow = createOrGetRow(priceRow, activity_id, question_id);

        priceRow = getCellsData(priceRow);
        for (TableCell todoCell : priceRow.getCells()) {
            if (todoCell.getColumn_type().equals("photo")) {
                TakePhotoObject takePhotoObject = new TakePhotoObject();
                takePhotoObject.setKey(fileKey);
                takePhotoObject.setServerActivityId(activity_id);
                takePhotoObject.setServerQuestionId(question_id);

                takePhotoObject.setTime(System.currentTimeMillis());
                todoCell.getTake_photo_objects().add(takePhotoObject);
                List<String>photos = new ArrayList<>();
                photos.add(fileKey);
                todoCell.setTake_photos(photos);
                return priceRow;
            }
        }
        return null;
    }


    /**
     * Returns the stored row only when exactly one row matches the sku_code, activity and
     * question. Zero or several matches, or an empty sku_code, fall through: the given row is
     * tagged with the ids and returned unsaved.
     */
    public PriceRow createOrGetRow(PriceRow priceRow, String activity_id, String question_id) {
        if (!TextUtils.isEmpty(priceRow.getSku_code())) {
            List<PriceRow> rows = DataSupport.where("sku_code = ? and activity_id = ? and question_id = ?",
                    priceRow.getSku_code(), activity_id, question_id).find(PriceRow.class);
            if (rows.size() == 1) {
                return rows.get(0);
            }
        }

        priceRow.setActivity_id(activity_id);
        priceRow.setQuestion_id(question_id);
        return priceRow;
    }


    /**
     * Counts rows that still exist (is_exist 1) but are unanswered. The result is true when there
     * are none, including when the question has no rows at all.
     */
    public boolean isCommitAllPriceRow(String activity_id, String question_id) {
        int count = DataSupport.where("activity_id = ? and question_id = ? and is_exist = ? and isAnswer = ?",
                activity_id, question_id,"1" , 0 + "").count(PriceRow.class);
        return count == 0;
    }


    /**
     * Loads like getPriceRows, but only rows whose isAnswer flag is 1.
     */
    List<PriceRow> getPriceRowsAnswer(String activity_id, String question_id) {
        List<PriceRow> priceRows = DataSupport.where("activity_id = ? and question_id = ? and isAnswer = ?", activity_id, question_id, "1").find(PriceRow.class, true);
        if (priceRows.size() > 0) {
            for (PriceRow priceRow : priceRows) {
                for (TableCell todoCell : priceRow.getCells()) {
                    switch (todoCell.getColumn_type()) {
                        case "single":
                            todoCell.setBranches(DataSupport.where("tablecell_id  = ?", "" + todoCell.getId()).find(Branch.class));
                            break;
                        case "photo":
                            todoCell.setTake_photo_objects(DataSupport.where("tablecell_id = ?", "" + todoCell.getId()).find(TakePhotoObject.class));
                            break;
                    }
                }
            }
        }
        return priceRows;
    }


}
