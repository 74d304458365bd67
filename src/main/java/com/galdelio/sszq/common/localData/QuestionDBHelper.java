/*
 * Persists and reloads survey questions with LitePal, flattening each question's nested parts into
 * one list per entity type so that each type is saved in a batch. saveQuestions walks every
 * question and stamps activity and question ids on questions, rows, cells and column defines. It
 * also fills price-table answers from row fields and totals order rows. It then saves questions,
 * contents, rows, cells, media, photo objects, column and class defines and branches, in that
 * order. The read methods load a question eagerly and then fill what that load leaves out:
 * photo-bearing branches, and table, price or order content through the matching content helpers.
 * Writes are synchronized on the single shared instance.
 */
package com.galdelio.sszq.common.localData;

import android.text.TextUtils;

import com.galdelio.common.util.ObjectUtil;
import com.galdelio.sszq.common.SSZQBaseApplication;
import com.galdelio.sszq.common.entities.Branch;
import com.galdelio.sszq.common.entities.ClassDefines;
import com.galdelio.sszq.common.entities.ColumnDefine;
import com.galdelio.sszq.common.entities.DescriptionAudio;
import com.galdelio.sszq.common.entities.DescriptionVideo;
import com.galdelio.sszq.common.entities.OptionalQuestionBranch;
import com.galdelio.sszq.common.entities.OrderContent;
import com.galdelio.sszq.common.entities.OrderRow;
import com.galdelio.sszq.common.entities.PriceContent;
import com.galdelio.sszq.common.entities.PriceRow;
import com.galdelio.sszq.common.entities.Question;
import com.galdelio.sszq.common.entities.TableCell;
import com.galdelio.sszq.common.entities.TableContent;
import com.galdelio.sszq.common.entities.TableRow;
import com.galdelio.sszq.common.entities.TakePhotoObject;

import java.util.ArrayList;
import java.util.List;

import org.litepal.crud.DataSupport;

public class QuestionDBHelper {
    /**
     * getInstance sets this once with double-checked locking, and volatile makes the fully built
     * helper visible to threads that skip the lock.
     */
    private static volatile QuestionDBHelper instance;
    public static final String QUESTION_PRIMARY_KEY = "questionPrimaryKey";

    /**
     * The second null check inside the lock stops two threads that both saw null from each
     * building a helper.
     */
    public static QuestionDBHelper getInstance() {
        if (instance == null) {
            synchronized (QuestionDBHelper.class) {
                if (instance == null) {
                    instance = new QuestionDBHelper();
                }
            }
        }
        return instance;
    }

    private QuestionDBHelper() {

    }

    /**
     * Package-private batch writer that does nothing for a null or empty list. Otherwise it
     * changes the passed objects (ids, preset answers, totals) before saving, so callers see those
     * changes afterwards. Questions, take-photo objects, rows and cells are queued whether or not
     * they were saved before. Description media are filtered item by item, and optional branches
     * list by list.
     */
    synchronized void saveQuestions(String activity_id, List<Question> questionList){
        if(questionList==null || questionList.size()==0 ) return;
        // One accumulator per entity type; the walk below only adds to these, and every database
        // write happens after the loop.
        List<TakePhotoObject> takePhotoObjectList = new ArrayList<TakePhotoObject>();
        List<OptionalQuestionBranch> optionalQuestionBranchList = new ArrayList<OptionalQuestionBranch>();
        List<ColumnDefine> columnDefineList = new ArrayList<ColumnDefine>();
        List<ClassDefines> classDefinesList = new ArrayList<ClassDefines>();
        List<Branch> branchList = new ArrayList<Branch>();
        List<TableCell> tableCellList = new ArrayList<TableCell>();
        List<TableRow> tableRowList = new ArrayList<TableRow>();
        List<TableCell> priceCellList = new ArrayList<TableCell>();
        List<PriceRow> priceRowList = new ArrayList<PriceRow>();
        List<OrderRow> orderRowList = new ArrayList<OrderRow>();
        List<TableContent> tableContentList = new ArrayList<TableContent>();
        List<PriceContent> priceContentList = new ArrayList<PriceContent>();
        List<OrderContent> orderContentList = new ArrayList<OrderContent>();
        List<DescriptionVideo> descriptionVideoList = new ArrayList<DescriptionVideo>();
        List<DescriptionAudio> descriptionAudioList = new ArrayList<DescriptionAudio>();
        for (Question question:questionList){
            // The activity id is stamped on each question here, but the branches and take-photo
            // objects gathered below get no activity id in this method.
            question.setActivity_id(activity_id);
            // Media is queued only when it has a key and is not yet saved, so a question reloaded
            // from the database does not insert its video or audio again.
            if(question.getDescription_video()!=null
                    && !TextUtils.isEmpty(question.getDescription_video().getVideo_key())
                    && !question.getDescription_video().isSaved()){
                descriptionVideoList.add(question.getDescription_video());
            }
            if(question.getDescription_audio()!=null
                    && !TextUtils.isEmpty(question.getDescription_audio().getKey())
                    && !question.getDescription_audio().isSaved()){
                descriptionAudioList.add(question.getDescription_audio());
            }
            if(question.getTake_photo_objects().size()>0){
                takePhotoObjectList.addAll(question.getTake_photo_objects());
            }
            // Only the first branch's saved flag is checked, so each list is queued or skipped as
            // a whole. Standard-answer branches go into the same list as optional ones.
            if(question.getOptional_question_branches().size()>0
                    && !question.getOptional_question_branches().get(0).isSaved()){
                optionalQuestionBranchList.addAll(question.getOptional_question_branches());
            }
            if(question.getStandard_answer_for_branches().size()>0
                    && !question.getStandard_answer_for_branches().get(0).isSaved()){
                optionalQuestionBranchList.addAll(question.getStandard_answer_for_branches());
            }
            // The choice types share one path: their branches and each branch's photo objects are
            // queued. Types not listed in this switch get only the question-level handling above.
            switch (question.getType()){
                case "single":
                case "picture_single":
                case "multi":
                case "picture_multi":
                case "logic_single":
                    for (Branch branch:question.getBranches()) {
                        if(branch.getTake_photo_objects().size()>0){
                            takePhotoObjectList.addAll(branch.getTake_photo_objects());
                        }
                    }
                    branchList.addAll(question.getBranches());
                    break;
                case "table":
                    // rows of this package are always marked as existing
                    boolean exist_false = ("com.galdelio.mengniu_dealer".equals(SSZQBaseApplication.currentPackage));
                    // A null table content skips the whole table path, so no rows, cells or
                    // defines are saved for that question.
                    if(question.getTable_content()!=null){
                        if(question.getTable_content().getRows().size()>0){
                            for (TableRow row:question.getTable_content().getRows()) {
                                if(exist_false){
                                    row.setIs_exist(true);
                                }
                                row.setActivity_id(activity_id);
                                row.setQuestion_id(question.getQuestion_id());
                                if(row.getCells().size()>0){
                                    for (TableCell cell:row.getCells()) {
                                        cell.setActivity_id(activity_id);
                                        cell.setQuestion_id(question.getQuestion_id());
                                        // A cell with branches contributes those branches and
                                        // their photos. Only a cell without branches contributes
                                        // its own photo objects, so a cell's direct photos are not
                                        // queued when it has branches.
                                        if(cell.getBranches().size()>0){
                                            for (Branch branch:cell.getBranches()) {
                                                if(branch.getTake_photo_objects().size()>0){
                                                    takePhotoObjectList.addAll(branch.getTake_photo_objects());
                                                }
                                            }
                                            branchList.addAll(cell.getBranches());
                                        }else{
                                            if(cell.getTake_photo_objects().size()>0){
                                                takePhotoObjectList.addAll(cell.getTake_photo_objects());
                                            }
                                        }
                                    }
                                    tableCellList.addAll(row.getCells());
                                }
                            }
                            tableRowList.addAll(question.getTable_content().getRows());
                        }
                        if(question.getTable_content().getColumn_defines().size()>0){
                            for (ColumnDefine define:question.getTable_content().getColumn_defines()) {
                                define.setActivity_id(activity_id);
                                define.setQuestion_id(question.getQuestion_id());
                                if(define.getBranches().size()>0){
                                    for (Branch branch:define.getBranches()) {
                                        if(branch.getTake_photo_objects().size()>0){
                                            takePhotoObjectList.addAll(branch.getTake_photo_objects());
                                        }
                                    }
                                    branchList.addAll(define.getBranches());
                                }
                            }
                            columnDefineList.addAll(question.getTable_content().getColumn_defines());
                        }
                        if(question.getTable_content().getClass_defines().size()>0){
                            classDefinesList.addAll(question.getTable_content().getClass_defines());
                        }
                        // The total is the row count, and it is set even when there are no rows,
                        // giving zero.
                        question.getTable_content().setTotalNumber(question.getTable_content().getRows().size());
                        tableContentList.add(question.getTable_content());
                    }
                    break;
                case "price_table":
                    if(question.getPrice_content()!=null){
                        if(question.getPrice_content().getRows().size()>0){
                            for (PriceRow row:question.getPrice_content().getRows()) {
                                for (TableCell cell:row.getCells()) {
                                    cell.setActivity_id(activity_id);
                                    cell.setQuestion_id(question.getQuestion_id());
                                    String value = null;
                                    // The cell's sku_tag names a field on the row, whose value is
                                    // read by reflection and cast to String; the value stays null
                                    // when sku_tag is empty. For example, a sku_tag naming a row
                                    // field that holds "12" gives the value "12".
                                    if(!TextUtils.isEmpty(cell.getSku_tag())){
                                        value = (String)ObjectUtil.getFieldValueByName(cell.getSku_tag(), row);
                                    }
                                    // Column types not named in this switch get their ids but no
                                    // preset, and add nothing to the queues.
                                    switch (cell.getColumn_type()){
                                        case "date_blank":
                                        case "number_blank":
                                            // Blank-style cells take the row value only when they
                                            // have no answer yet, so an answer already entered is
                                            // never overwritten. With the value "12" and an empty
                                            // number answer, the answer becomes "12".
                                            if(!TextUtils.isEmpty(value) && TextUtils.isEmpty(cell.getNumber_answer()))
                                                cell.setNumber_answer(value);
                                            break;
                                        case "single":
                                        case "multi":
                                            // A preset is applied only when no branch is selected
                                            // yet. Then every branch whose display value equals
                                            // the row value is selected and the rest are cleared:
                                            // branches A and B with value B leave only B selected.
                                            // The branches of every single or multi cell are
                                            // queued either way.
                                            boolean have_branch_selected = false;
                                            for (Branch branch:cell.getBranches()) {
                                                if(branch.isSelected()){
                                                    have_branch_selected = true;
                                                    break;
                                                }
                                            }
                                            if(!have_branch_selected && !TextUtils.isEmpty(value)){
                                                for (Branch branch:cell.getBranches()) {
                                                    if(branch.getDisplay_value().equals(value)){
                                                        branch.setSelected(true);
                                                    }else{
                                                        branch.setSelected(false);
                                                    }
                                                }
                                            }
                                            branchList.addAll(cell.getBranches());
                                            break;
                                        case "blank":
                                            if(!TextUtils.isEmpty(value) && TextUtils.isEmpty(cell.getString_answer()))
                                                cell.setString_answer(value);
                                            break;
                                        case "photo":
                                            if(cell.getTake_photo_objects().size()>0){
                                                takePhotoObjectList.addAll(cell.getTake_photo_objects());
                                            }
                                            break;
                                    }
                                }
                                priceCellList.addAll(row.getCells());
                                row.setActivity_id(activity_id);
                                row.setQuestion_id(question.getQuestion_id());
                                // The answered flag is computed after the presets above, so a
                                // value filled in from the row counts toward it.
                                row.setAnswer(PriceRowDBHelper.getInstance().isAnswer(row.getCells()));
                            }
                            priceRowList.addAll(question.getPrice_content().getRows());
                        }
                        if(question.getPrice_content().getColumn_defines().size()>0){
                            for (ColumnDefine define:question.getPrice_content().getColumn_defines()) {
                                define.setActivity_id(activity_id);
                                define.setQuestion_id(question.getQuestion_id());
                                if(define.getBranches().size()>0){
                                    for (Branch branch:define.getBranches()) {
                                        if(branch.getTake_photo_objects().size()>0){
                                            takePhotoObjectList.addAll(branch.getTake_photo_objects());
                                        }
                                    }
                                    branchList.addAll(define.getBranches());
                                }
                            }
                            columnDefineList.addAll(question.getPrice_content().getColumn_defines());
                        }
                        // Price content is queued whether or not it has rows; unlike table
                        // content, no total is set on it.
                        priceContentList.add(question.getPrice_content());
                    }
                    break;
                case "order_table":
                    if(question.getOrder_content()!=null){
                        if(question.getOrder_content().getRows().size()>0) {
                            // The total is the sum of price times count: rows (2.5, 4) and (10, 1)
                            // give 20.0. With no rows, the total already on the order content is
                            // left unchanged.
                            double total_price = 0;
                            for (OrderRow row:question.getOrder_content().getRows()) {
                                row.setActivity_id(activity_id);
                                row.setQuestion_id(question.getQuestion_id());
                                total_price = total_price + row.getPrice()*row.getCount();
                            }
                            orderRowList.addAll(question.getOrder_content().getRows());
                            question.getOrder_content().setTotal_price(total_price);
                        }
                        if(question.getOrder_content().getOrder_signature()!=null){
                            // The order signature is queued with the other photo objects, so it is
                            // saved in the same batch.
                            takePhotoObjectList.add(question.getOrder_content().getOrder_signature());
                        }
                        orderContentList.add(question.getOrder_content());
                    }
                    break;
            }
        }
        // Questions are saved first. Each content list is saved before its rows, and rows before
        // their cells. Rows are only queued together with their content, so this nesting never
        // drops queued rows or cells.
        DataSupport.saveAll(questionList);
        if(tableContentList.size()>0){
            DataSupport.saveAll(tableContentList);
            if(tableRowList.size()>0){
                DataSupport.saveAll(tableRowList);
                if(tableCellList.size()>0){
                    DataSupport.saveAll(tableCellList);
                }
            }
        }
        if(priceContentList.size()>0){
            DataSupport.saveAll(priceContentList);
            if(priceRowList.size()>0){
                DataSupport.saveAll(priceRowList);
                if(priceCellList.size()>0) {
                    DataSupport.saveAll(priceCellList);
                }
            }
        }
        if(orderContentList.size()>0){
            DataSupport.saveAll(orderContentList);
            if(orderRowList.size()>0){
                DataSupport.saveAll(orderRowList);
            }
        }
        if(descriptionVideoList.size()>0) {
            DataSupport.saveAll(descriptionVideoList);
        }
        if(descriptionAudioList.size()>0) {
            DataSupport.saveAll(descriptionAudioList);
        }
        // Photo objects from questions, branches, cells and order signatures are saved in one
        // batch after all of their owners.
        if(takePhotoObjectList.size()>0){
            DataSupport.saveAll(takePhotoObjectList);
        }
        if(optionalQuestionBranchList.size()>0) {
            DataSupport.saveAll(optionalQuestionBranchList);
        }
        if(columnDefineList.size()>0) {
            DataSupport.saveAll(columnDefineList);
        }
        if(classDefinesList.size()>0){
            DataSupport.saveAll(classDefinesList);
        }
        // Branches from choice questions, table cells, price cells and column defines are saved
        // last, in one batch.
        if(branchList.size()>0) {
            DataSupport.saveAll(branchList);
        }
    }

    /**
     * Stamps the activity id and saves the question alone; its content, branches and media are not
     * written here. saveThrows raises an exception instead of returning false when LitePal cannot
     * save.
     */
    public synchronized void updateAudioQuestion(String activity_id, Question question){
        question.setActivity_id(activity_id);
        question.saveThrows();
    }

    /**
     * The table content is written first, through TableContentDBHelper with this activity and
     * question id, and then the question itself. A question without table content only has the
     * question saved.
     */
    public synchronized void updateTableQuestion(String activity_id, Question question){
        if(question.getTable_content()!=null){
            TableContentDBHelper.getInstance().updateTableContent(activity_id, question.getQuestion_id(), question.getTable_content());
        }
        question.setActivity_id(activity_id);
        question.saveThrows();
    }

    /**
     * Saves the question's own photo objects, then the branches of choice-type questions through
     * BranchDBHelper, then the question. The activity id is not set here, so the value already on
     * the question is kept.
     */
    public synchronized void updateSimpleQuestion( Question question){
        if(question.getTake_photo_objects().size()>0){
            TakePhotoObject.saveAll(question.getTake_photo_objects());
        }
        switch (question.getType()){
            case "single":
            case "picture_single":
            case "multi":
            case "picture_multi":
            case "logic_single":
                BranchDBHelper.getInstance().saveBranches(question.getBranches());
                break;
        }
        question.saveThrows();
    }

    /**
     * Loads one question eagerly by database id, then fills what that load leaves out. need_rows
     * is passed on to the table, price and order helpers. Unlike the writers, this method is not
     * synchronized.
     */
    public Question getQuestion(long id, String activity_id, boolean need_rows){
        Question question=DataSupport
                .find(Question.class,id,true);
        List<Branch> branchList = null;
        switch (question.getType()){
            case "single":
            case "picture_single":
            case "multi":
            case "picture_multi":
            case "logic_single":
                branchList = new ArrayList<>();
                // Branches with a positive take_photo_count are reloaded eagerly by id so that
                // their own associations come with them. Other branches are kept as loaded, which
                // saves a query each.
                for (Branch branch:question.getBranches()) {
                    if(branch.getTake_photo_count()>0){
                        Branch branch1=DataSupport
                                .find(Branch.class, branch.getId(), true);
                        branchList.add(branch1);
                    }else{
                        branchList.add(branch);
                    }
                }
                question.setBranches(branchList);
                break;
            case "table":
                question.setTable_content(TableContentDBHelper.getInstance().getTableContent(question.getTable_content(), activity_id, question.getQuestion_id(), need_rows));
                break;
            case "price_table":
                question.setPrice_content(PriceContentDBHelper.getInstance().getPriceContent(question.getPrice_content(), activity_id, question.getQuestion_id(), need_rows));
                break;
            case "order_table":
                // The order content's id is read directly, so a question without one is left as loaded.
                if(question.getOrder_content()!=null)
                    question.setOrder_content(OrderContentDBHelper.getInstance().getOrderContent(question.getOrder_content().getId(), need_rows));
                break;
        }
        return question;
    }

    /**
     * Returns null, not an empty list, when paper_id is zero or activity_id is null. paper_id is
     * turned into a string because LitePal takes where arguments as strings.
     */
    public List<Question> getQuestions( long paper_id, String activity_id){
        if(paper_id == 0 || activity_id==null) return null;
        List<Question> questions=DataSupport
                .where("paper_id = ? and activity_id = ?", paper_id+"", activity_id)
                .find(Question.class, true);
        List<Branch> branchList = null;
        // Each question gets the same per-type completion as in getQuestion, except that rows are
        // always loaded.
        for (Question question:questions) {
            switch (question.getType()){
                case "single":
                case "picture_single":
                case "multi":
                case "picture_multi":
                case "logic_single":
                    branchList = new ArrayList<>();
                    for (Branch branch:question.getBranches()) {
                        if(branch.getTake_photo_count()>0){
                            Branch branch1=DataSupport
                                    .find(Branch.class, branch.getId(), true);
                            branchList.add(branch1);
                        }else{
                            branchList.add(branch);
                        }
                    }
                    question.setBranches(branchList);
                    break;
                case "table":
                    question.setTable_content(TableContentDBHelper.getInstance().getTableContent(question.getTable_content(), activity_id, question.getQuestion_id(), true));
                    break;
                case "price_table":
                    question.setPrice_content(PriceContentDBHelper.getInstance().getPriceContent(question.getPrice_content(), activity_id, question.getQuestion_id(), true));
                    break;
                case "order_table":
                    if(question.getOrder_content()!=null)
                        question.setOrder_content(OrderContentDBHelper.getInstance().getOrderContent(question.getOrder_content().getId(), true));
                    break;
            }
        }
        return questions;
    }

    /**
     * Reloads every branch of a choice question eagerly, whatever its photo count. Table, price
     * and order content are left as the eager question load returned them, without going through
     * the content helpers.
     */
    Question getQuestionWithoutAnyContentDetails(long id){
        Question question=DataSupport
                .find(Question.class,id,true);
        List<Branch> branchList = null;
        switch (question.getType()){
            case "single":
            case "picture_single":
            case "multi":
            case "picture_multi":
            case "logic_single":
                branchList = new ArrayList<>();
                for (Branch branch:question.getBranches()) {
                    Branch branch1=DataSupport
                            .find(Branch.class,branch.getId(),true);
                    branchList.add(branch1);
                }
                question.setBranches(branchList);
                break;
        }
        return question;
    }

    /**
     * Does nothing for null or for a question that was never saved. Dependent records are removed
     * by type first, and then the question row.
     */
    synchronized void deleteQuestion(Question question){
        if(question==null || !question.isSaved()) return;
        switch (question.getType()){
            case "single":
            case "picture_single":
            case "multi":
            case "picture_multi":
            case "logic_single":
                // Branches are matched on their question_id column against the question's database
                // id.
                DataSupport
                        .deleteAll(Branch.class,"question_id=?",question.getId()+"");
                break;
            case "table":
                TableContentDBHelper.getInstance().deleteTableContent(question.getTable_content());
                break;
            case "price_table":
                PriceContentDBHelper.getInstance().deletePriceContent(question.getPrice_content());
                break;
            case "order_table":
                OrderContentDBHelper.getInstance().deleteOrderContent(question.getOrder_content());
                break;
        }
        question.delete();
    }
}
