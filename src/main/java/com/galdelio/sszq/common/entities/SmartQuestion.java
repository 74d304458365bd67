/*
 * Holds one question record as a LitePal row, together with its answer, its display flags and its
 * place in the question tree (parent, root, layer). The type string, one of the constants below,
 * decides which answer fields matter. getSubmitJSON reads type and copies only the matching answer
 * into the upload JSON. Dates are stored as millisecond text but read and written as yyyyMMdd
 * text, and branch_value is stored as text but read as a double. saveThrows clears the unanswered
 * mark on answered questions before LitePal writes the row, and the region and customer checks
 * combine type with poi_property.
 */
package com.galdelio.sszq.common.entities;

import android.text.TextUtils;

import com.galdelio.common.util.StringUtil;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.litepal.crud.DataSupport;

public class SmartQuestion extends DataSupport {
    /**
     * Values for type, which choose the answer layout in getSubmitJSON. SINGLE, MULTI and
     * SIMPLE_SINGLE share the branch form, and INT_BLANK, FLOAT_BLANK and DAY_BLANK share the
     * number form.
     */
    public static final String SINGLE = "single";
    public static final String MULTI = "multi";
    public static final String SIMPLE_SINGLE = "simple_single";
    public static final String ONLY_SHOW = "only_show";
    public static final String STRING_BLANK = "string_blank";
    public static final String INT_BLANK = "int_blank";
    public static final String FLOAT_BLANK = "float_blank";
    public static final String DATE_BLANK = "date_blank";
    public static final String DAY_BLANK = "day_blank";
    public static final String PHOTO = "photo";
    public static final String REDO = "redo";//答案重选
    public static final String SUBMIT = "submit";

    public static final String SMART_QUESTIONS = "smart_questions";

    public static final String NONE = "none";
    public static final String PASSED = "passed";
    public static final String UNPASSED = "unpassed";

    /**
     * Values for poi_property. isRegionQuestion matches the three region-like constants, and
     * ADDRESS is matched by neither isRegionQuestion nor isSelectCustomer.
     */
    public static final String ADDRESS = "address";
    public static final String MENGNIU_BIG_REGION = "mengniu_big_region";
    public static final String MENGNIU_PROVINCE_REGION = "mengniu_province_region";
    /**
     * Private, so isSelectCustomer is the only reader of this value.
     */
    private static final String KAI_YUN_SELECT_CUSTOMER = "customer_name";
    public static final String MENGNIU_MARKET = "mengniu_market";

    /**
     * Must be set before getSubmitJSON is called, because a switch on a null String throws
     * NullPointerException, which that method's JSONException catch does not stop. The code also
     * uses simple_single, day_blank, only_show, redo and submit, which the note here does not
     * list.
     */
    private String type;//可选值：暂定：single, mutil,string_blank,int_blank,float_blank,date_blank,photo
    private String status;//问题的回答状态，可选值：none,passed,unpassed(默认none)
    private String question_id;//唯一码,自动生成
    private String title;//问题显示标题
    private String description;//问题描述
    private boolean need_show;//问题是否需要显示出来，true:显示出来. false:不显示
    private boolean need_answer;//该问题是否必须回答
    private boolean answer_is_valid;//回答是否有效
    private boolean has_child;//问题本身就为sub_question,但有可能其下还有子问题
    private String layer_id_tag;//层级子问题的标签，只有子问题有该字段【应用于分组】
    private String parent_question;//父问题的id，只有子问题或者有子问题的问题有该字段
    private int min_take_photo_count;//拍照最低要求张数
    private int max_take_photo_count;//可拍照最大张数
    /**
     * Starts as an empty list, so a PHOTO question with no photos still submits an empty
     * take_photo_objects array.
     */
    private List<TakePhotoObject> take_photo_objects = new ArrayList<TakePhotoObject>();//照片结构数组
    /**
     * Starts as an empty list, so a choice question with no options submits an empty branches
     * array.
     */
    private List<Branch> branches = new ArrayList<Branch>();//选项数组
    private String number_unit;//数值单位[应用于int和float]
    private String string_answer;//答案[应用于string]
    /**
     * Kept as text even for int and float questions, and getSubmitJSON sends this string as it is,
     * not as a JSON number.
     */
    private String number_answer;//答案[应用于int和float]

    private String layer_title_tag;//问题文字前注释
    /**
     * Holds epoch milliseconds as text, or an empty string after setDate_answer gets empty input.
     * getDate_answer turns it back into yyyyMMdd and getNumberDateAnswer into a long, while
     * getSubmitJSON and toString show the raw milliseconds.
     */
    private String date_answer;//答案[应用于date]时间戳的值
    private boolean boolean_answer;//当该题为父类问题(type=layer_title)时，子问题全部选否，该值为false；当任意一个子问题选是，该值为true
    private double formula_number_value;//问题数字最后的值,无论任何类型,都只为数字(用于计算公式)
    private String root_question_id;//根问题id，子问题有该字段
    private int layer;//问题的层级
    private boolean layer_start;//问题为层级起点
    private boolean layer_end;//问题为层级终点
    private boolean need_calc_formulas;//该问题是否需要计算公式，（真为需要，假为不需要）
    private boolean is_children_open_in_page;//子问题是否在同一个页面打开（真为是，假为否）
    private boolean is_unfold_children;//是否可展开下级问题(默认为false)
    private boolean is_readonly;//该问题是否为只读(默认为false)
    private boolean is_use_last_answer;//是否继承上次回答
    private List<String> poi_properties = new ArrayList<String>();//多选题可选答案
    private int sort_index;//问题排序(可以重复,升序排列)
    private boolean need_calc_formulas_by_manual;//是否需要引用手动答案计算公式
    private boolean divide_answer;//该问题的答案需要被公式除
    private boolean need_calc_formulas_by_divide_answer;//是否需要按被除数的答案计算公式
    private boolean allow_divide_answer;//是否允许被公式除
    private int number_bits;//number_answer小数点后精确位数
    /**
     * Read by saveThrows and isCanOpenChildren, and written only through setIs_answer.
     */
    private boolean is_answer;//是否已回答[默认false]
    private String activity_id;//活动id
    private String task;//任务id
    /**
     * Once true, isCanOpenChildren returns false even for an answered question with children.
     */
    private boolean is_unfold;//是否展开
    /**
     * Text form of the option value; getBranch_value parses it and gives -1 when the numeric check
     * fails.
     */
    private String branch_value;//选项数值(用于计算公式)
    private boolean is_preview_data;//是否是预览数据且不计算公式(默认为false)
    private int un_answer_count;//未回答的数量
    /**
     * Cleared by saveThrows whenever is_answer is true at save time.
     */
    private boolean is_mark_un_answer;//是否标记为未回答
    private boolean is_hide_parent;//父类是否隐藏
    private String default_formula_number_value;//号码答案的默认值
    private String default_branch_value;//分支答案的默认值
    private String default_string_answer;//字符串答案的默认值
    private boolean have_need_show_children;//用于判断子问题是否存在 need_show 为 true 的问题
    private int remaining_must_answer_children;//剩余未回答的必回子问题数量
    private boolean is_template;//是否为模板数据
    private int task_publish_version;//事件任务的数据版本
    private long save_time;//数据被保存的时间
    private boolean is_be_opened;//是否已被打开
    /**
     * Read by isRegionQuestion and isSelectCustomer, and both also require type to be
     * STRING_BLANK.
     */
    private String poi_property;//地址类型：address(非特别定义属性)，mengniu_big_region，mengniu_province_region
    private boolean brand_highlight;
    private String default_answer_poi_property;//默认答案的poiProperty的id


    /**
     * Builds the upload body for this question: question_id and need_show every time, plus the
     * answer fields that type selects. On a JSONException the stack trace is printed and the
     * object built so far is returned, so callers never get null. Example: a SINGLE question with
     * two branches where only the second is chosen gives branches [{_id, selected:false}, {_id,
     * selected:true}].
     */
    public JSONObject getSubmitJSON() {
        JSONObject retVal = new JSONObject();

        try {
            retVal.put("question_id", question_id);
            retVal.put("need_show", need_show);
            // A type not named in any case, such as ONLY_SHOW, REDO or SUBMIT, adds nothing beyond
            // question_id and need_show.
            switch (type) {
                case SINGLE:
                case MULTI:
                case SIMPLE_SINGLE:
                    // Every option is sent with its id and selected flag whether it is picked or
                    // not, so the list keeps one entry per branch in list order.
                    JSONArray jsonArray = new JSONArray();
                    for (Branch branch : branches) {
                        JSONObject jsonObject = new JSONObject();
                        jsonObject.put("_id", branch.getBranch_id());
                        jsonObject.put("selected", branch.isSelected());
                        jsonArray.put(jsonObject);
                    }
                    retVal.put("branches", jsonArray);
                    break;
                case INT_BLANK:
                case FLOAT_BLANK:
                case DAY_BLANK:
                    retVal.put("number_answer", number_answer);
                    // DAY_BLANK shares number_answer with the int and float blanks but leaves out
                    // divide_answer.
                    if (!type.equals(DAY_BLANK)) retVal.put("divide_answer", divide_answer);
                    break;
                case STRING_BLANK:
                    retVal.put("string_answer", string_answer);
                    break;
                case DATE_BLANK:
                    retVal.put("date_answer", date_answer);
                    break;
                case PHOTO:
                    // Each photo goes out as its key plus its getTime value under time_stamp, in
                    // list order.
                    JSONArray photoJsonArray = new JSONArray();
                    for (TakePhotoObject object : take_photo_objects) {
                        JSONObject photoObject = new JSONObject();
                        photoObject.put("key", object.getKey());
                        photoObject.put("time_stamp", object.getTime());
                        photoJsonArray.put(photoObject);
                    }
                    retVal.put("take_photo_objects", photoJsonArray);
                    break;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return retVal;
    }

    /**
     * Returns the row id that LitePal's DataSupport keeps for this object, not question_id.
     */
    public long getId() {
        return getBaseObjId();
    }

    public String getQuestion_id() {
        return question_id;
    }

    public void setQuestion_id(String question_id) {
        this.question_id = question_id;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public boolean isNeed_show() {
        return need_show;
    }

    public void setNeed_show(boolean need_show) {
        this.need_show = need_show;
    }

    public boolean isNeed_answer() {
        return need_answer;
    }

    public void setNeed_answer(boolean need_answer) {
        this.need_answer = need_answer;
    }

    public boolean isAnswer_is_valid() {
        return answer_is_valid;
    }

    public void setAnswer_is_valid(boolean answer_is_valid) {
        this.answer_is_valid = answer_is_valid;
    }

    public boolean isHas_child() {
        return has_child;
    }

    public void setHas_child(boolean has_child) {
        this.has_child = has_child;
    }

    public String getLayer_id_tag() {
        return layer_id_tag;
    }

    public void setLayer_id_tag(String layer_id_tag) {
        this.layer_id_tag = layer_id_tag;
    }

    public String getParent_question() {
        return parent_question;
    }

    public void setParent_question(String parent_question) {
        this.parent_question = parent_question;
    }

    public int getMin_take_photo_count() {
        return min_take_photo_count;
    }

    public void setMin_take_photo_count(int min_take_photo_count) {
        this.min_take_photo_count = min_take_photo_count;
    }

    public int getMax_take_photo_count() {
        return max_take_photo_count;
    }

    public void setMax_take_photo_count(int max_take_photo_count) {
        this.max_take_photo_count = max_take_photo_count;
    }

    public List<TakePhotoObject> getTake_photo_objects() {
        return take_photo_objects;
    }

    /**
     * Keeps the caller's list itself, not a copy, so later changes to that list show up in
     * getSubmitJSON. It must not be null for a PHOTO question, because getSubmitJSON loops over
     * it.
     */
    public void setTake_photo_objects(List<TakePhotoObject> take_photo_objects) {
        this.take_photo_objects = take_photo_objects;
    }

    public List<Branch> getBranches() {
        return branches;
    }

    /**
     * Keeps the caller's list itself, not a copy. It must not be null for a choice question,
     * because getSubmitJSON loops over it.
     */
    public void setBranches(List<Branch> branches) {
        this.branches = branches;
    }

    public String getNumber_unit() {
        return number_unit;
    }

    public void setNumber_unit(String number_unit) {
        this.number_unit = number_unit;
    }

    public String getString_answer() {
        return string_answer;
    }

    public void setString_answer(String string_answer) {
        this.string_answer = string_answer;
    }

    public String getNumber_answer() {
        return number_answer;
    }

    public void setNumber_answer(String number_answer) {
        this.number_answer = number_answer;
    }

    public String getLayer_title_tag() {
        return layer_title_tag;
    }

    public void setLayer_title_tag(String layer_title_tag) {
        this.layer_title_tag = layer_title_tag;
    }

    /**
     * Turns the stored millisecond text back into yyyyMMdd in the default time zone, the same zone
     * setDate_answer parses with. A valid value set through the setter therefore reads back the
     * same as long as that zone does not change. Returns null when nothing is stored. Stored text
     * that is not numeric makes Long.parseLong throw NumberFormatException here, whereas
     * getNumberDateAnswer returns 0 for it.
     */
    public String getDate_answer() {
        if (!TextUtils.isEmpty(date_answer)) {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
            Date date = new Date(Long.parseLong(date_answer));
            return sdf.format(date);
        }
        return null;
    }

    /**
     * Numeric form of the stored date. It is 0 when the text is null or empty, and also 0 when the
     * text is not a valid long, because every exception from the parse is caught.
     */
    public long getNumberDateAnswer() {
        if (TextUtils.isEmpty(date_answer)) {
            return 0;
        } else {
            try {
                return Long.parseLong(date_answer);
            } catch (Exception e) {
                return 0;
            }
        }
    }

    /**
     * Takes yyyyMMdd text, parses it as midnight in the default time zone and stores the epoch
     * milliseconds as text. Null or empty input stores an empty string, so getDate_answer then
     * returns null and getNumberDateAnswer returns 0. When parsing fails the trace is printed and
     * the previous value stays as it was.
     */
    public void setDate_answer(String date_answer) {
        if (TextUtils.isEmpty(date_answer)) {
            this.date_answer = "";
        } else {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
            try {
                Date date = sdf.parse(date_answer);

                this.date_answer = String.valueOf(date.getTime());
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
    }

    public boolean isBoolean_answer() {
        return boolean_answer;
    }

    public void setBoolean_answer(boolean boolean_answer) {
        this.boolean_answer = boolean_answer;
    }

    /**
     * Reports is_answer; is_anwser() returns the same field.
     */
    public boolean is_answer() {
        return is_answer;
    }

    public double getFormula_number_value() {
        return formula_number_value;
    }

    public void setFormula_number_value(double formula_number_value) {
        this.formula_number_value = formula_number_value;
    }

    /**
     * Same value as is_answer().
     */
    public boolean is_anwser() {
        return is_answer;
    }

    public void setIs_answer(boolean is_answer) {
        this.is_answer = is_answer;
    }

    public String getActivity_id() {
        return activity_id;
    }

    public void setActivity_id(String activity_id) {
        this.activity_id = activity_id;
    }

    public boolean is_unfold_children() {
        return is_unfold_children;
    }

    public void setIs_unfold_children(boolean is_unfold_children) {
        this.is_unfold_children = is_unfold_children;
    }

    public int getLayer() {
        return layer;
    }

    public void setLayer(int layer) {
        this.layer = layer;
    }

    public boolean isLayer_start() {
        return layer_start;
    }

    public void setLayer_start(boolean layer_start) {
        this.layer_start = layer_start;
    }

    public boolean isLayer_end() {
        return layer_end;
    }

    public void setLayer_end(boolean layer_end) {
        this.layer_end = layer_end;
    }

    public String getRoot_question_id() {
        return root_question_id;
    }

    public void setRoot_question_id(String root_question_id) {
        this.root_question_id = root_question_id;
    }

    public boolean isNeed_calc_formulas() {
        return need_calc_formulas;
    }

    public void setNeed_calc_formulas(boolean need_calc_formulas) {
        this.need_calc_formulas = need_calc_formulas;
    }

    public boolean is_children_open_in_page() {
        return is_children_open_in_page;
    }

    public void setIs_children_open_in_page(boolean is_children_open_in_page) {
        this.is_children_open_in_page = is_children_open_in_page;
    }

    public boolean is_readonly() {
        return is_readonly;
    }

    public void setIs_readonly(boolean is_readonly) {
        this.is_readonly = is_readonly;
    }

    public boolean is_use_last_answer() {
        return is_use_last_answer;
    }

    public void setIs_use_last_answer(boolean is_use_last_answer) {
        this.is_use_last_answer = is_use_last_answer;
    }

    public String getTask() {
        return task;
    }

    public void setTask(String task) {
        this.task = task;
    }

    /**
     * Before LitePal writes the row, an answered question drops its unanswered mark, so a row
     * saved here is never both answered and marked unanswered. An unanswered question keeps
     * whatever mark it already has. The method is synchronized on this object, so two threads
     * saving the same instance take turns.
     */
    @Override
    public synchronized void saveThrows() {
        if (is_answer) {
            is_mark_un_answer = false;
        }
        super.saveThrows();
    }

    /**
     * True only for an answered question that has children and is not yet unfolded. Example: with
     * is_answer true, has_child true and is_unfold false the result is true, and after
     * setIs_unfold(true) it becomes false.
     */
    public boolean isCanOpenChildren() {
        return is_answer && has_child && !is_unfold;
    }

    public List<String> getPoi_properties() {
        return poi_properties;
    }

    public void setPoi_properties(List<String> poi_properties) {
        this.poi_properties = poi_properties;
    }

    public boolean is_unfold() {
        return is_unfold;
    }

    public void setIs_unfold(boolean is_unfold) {
        this.is_unfold = is_unfold;
    }

    public int getSort_index() {
        return sort_index;
    }

    public void setSort_index(int sort_index) {
        this.sort_index = sort_index;
    }

    /**
     * Returns -1 whenever StringUtil.isNumber rejects branch_value. Otherwise Double.parseDouble
     * gives the value, so for example "2.5" becomes 2.5.
     */
    public double getBranch_value() {
        if (!StringUtil.isNumber(branch_value)) return -1;
        return Double.parseDouble(branch_value);
    }

    public void setBranch_value(String branch_value) {
        this.branch_value = branch_value;
    }

    public boolean isIs_template() {
        return is_template;
    }

    public void setIs_template(boolean is_template) {
        this.is_template = is_template;
    }

    public int getTask_publish_version() {
        return task_publish_version;
    }

    public void setTask_publish_version(int task_publish_version) {
        this.task_publish_version = task_publish_version;
    }

    public long getSave_time() {
        return save_time;
    }

    public void setSave_time(long save_time) {
        this.save_time = save_time;
    }

    public boolean is_preview_data() {
        return is_preview_data;
    }

    public void setIs_preview_data(boolean is_preview_data) {
        this.is_preview_data = is_preview_data;
    }

    public int getUn_answer_count() {
        return un_answer_count;
    }

    public void setUn_answer_count(int un_answer_count) {
        this.un_answer_count = un_answer_count;
    }

    public boolean isIs_mark_un_answer() {
        return is_mark_un_answer;
    }

    public void setIs_mark_un_answer(boolean is_mark_un_answer) {
        this.is_mark_un_answer = is_mark_un_answer;
    }

    public boolean isNeed_calc_formulas_by_manual() {
        return need_calc_formulas_by_manual;
    }

    public void setNeed_calc_formulas_by_manual(boolean need_calc_formulas_by_manual) {
        this.need_calc_formulas_by_manual = need_calc_formulas_by_manual;
    }

    public boolean isDivide_answer() {
        return divide_answer;
    }

    public void setDivide_answer(boolean divide_answer) {
        this.divide_answer = divide_answer;
    }

    public String getDefault_formula_number_value() {
        return default_formula_number_value;
    }

    public void setDefault_formula_number_value(String default_formula_number_value) {
        this.default_formula_number_value = default_formula_number_value;
    }

    public String getDefault_branch_value() {
        return default_branch_value;
    }

    public void setDefault_branch_value(String default_branch_value) {
        this.default_branch_value = default_branch_value;
    }

    public String getDefault_string_answer() {
        return default_string_answer;
    }

    public void setDefault_string_answer(String default_string_answer) {
        this.default_string_answer = default_string_answer;
    }

    public boolean isHave_need_show_children() {
        return have_need_show_children;
    }

    public void setHave_need_show_children(boolean have_need_show_children) {
        this.have_need_show_children = have_need_show_children;
    }

    public int getRemaining_must_answer_children() {
        return remaining_must_answer_children;
    }

    public void setRemaining_must_answer_children(int remaining_must_answer_children) {
        this.remaining_must_answer_children = remaining_must_answer_children;
    }

    public boolean isNeed_calc_formulas_by_divide_answer() {
        return need_calc_formulas_by_divide_answer;
    }

    public void setNeed_calc_formulas_by_divide_answer(boolean need_calc_formulas_by_divide_answer) {
        this.need_calc_formulas_by_divide_answer = need_calc_formulas_by_divide_answer;
    }

    public boolean isAllow_divide_answer() {
        return allow_divide_answer;
    }

    public void setAllow_divide_answer(boolean allow_divide_answer) {
        this.allow_divide_answer = allow_divide_answer;
    }

    public int getNumber_bits() {
        return number_bits;
    }

    public void setNumber_bits(int number_bits) {
        this.number_bits = number_bits;
    }

    public boolean isIs_be_opened() {
        return is_be_opened;
    }

    public void setIs_be_opened(boolean is_be_opened) {
        this.is_be_opened = is_be_opened;
    }

    public boolean isIs_hide_parent() {
        return is_hide_parent;
    }

    public void setIs_hide_parent(boolean is_hide_parent) {
        this.is_hide_parent = is_hide_parent;
    }

    public String getPoi_property() {
        return poi_property;
    }

    public void setPoi_property(String poi_property) {
        this.poi_property = poi_property;
    }

    public boolean isBrand_highlight() {
        return brand_highlight;
    }

    public void setBrand_highlight(boolean brand_highlight) {
        this.brand_highlight = brand_highlight;
    }

    /**
     * True only for a STRING_BLANK question whose poi_property is one of the three region-like
     * constants. Any other type with the same poi_property gives false. Calling equals on the
     * constant first means a null type or poi_property just yields false instead of throwing.
     */
    public boolean isRegionQuestion() {
        return STRING_BLANK.equals(type) &&
                (MENGNIU_BIG_REGION.equals(poi_property) || MENGNIU_PROVINCE_REGION.equals(poi_property) || MENGNIU_MARKET.equals(poi_property));
    }

    /**
     * Same pattern as isRegionQuestion, but it matches the private customer constant instead, and
     * a null type or poi_property yields false.
     */
    public boolean isSelectCustomer() {
        return STRING_BLANK.equals(type) && KAI_YUN_SELECT_CUSTOMER.equals(poi_property);
    }

    public String getDefault_answer_poi_property() {
        return default_answer_poi_property;
    }

    public void setDefault_answer_poi_property(String default_answer_poi_property) {
        this.default_answer_poi_property = default_answer_poi_property;
    }

    /**
     * Prints the fields with date_answer as the raw millisecond text, not the yyyyMMdd form that
     * getDate_answer returns. The two lists are printed through their elements' own toString, and
     * layer_title_tag is not included.
     */
    @Override
    public String toString() {
        return "SmartQuestion{" +
                "type='" + type + '\'' +
                ", status='" + status + '\'' +
                ", question_id='" + question_id + '\'' +
                ", title='" + title + '\'' +
                ", description='" + description + '\'' +
                ", need_show=" + need_show +
                ", need_answer=" + need_answer +
                ", answer_is_valid=" + answer_is_valid +
                ", has_child=" + has_child +
                ", layer_id_tag='" + layer_id_tag + '\'' +
                ", parent_question='" + parent_question + '\'' +
                ", min_take_photo_count=" + min_take_photo_count +
                ", max_take_photo_count=" + max_take_photo_count +
                ", take_photo_objects=" + take_photo_objects +
                ", branches=" + branches +
                ", number_unit='" + number_unit + '\'' +
                ", string_answer='" + string_answer + '\'' +
                ", number_answer='" + number_answer + '\'' +
                ", date_answer='" + date_answer + '\'' +
                ", boolean_answer=" + boolean_answer +
                ", formula_number_value=" + formula_number_value +
                ", root_question_id='" + root_question_id + '\'' +
                ", layer=" + layer +
                ", layer_start=" + layer_start +
                ", layer_end=" + layer_end +
                ", need_calc_formulas=" + need_calc_formulas +
                ", is_children_open_in_page=" + is_children_open_in_page +
                ", is_unfold_children=" + is_unfold_children +
                ", is_readonly=" + is_readonly +
                ", is_use_last_answer=" + is_use_last_answer +
                ", poi_properties=" + poi_properties +
                ", sort_index=" + sort_index +
                ", need_calc_formulas_by_manual=" + need_calc_formulas_by_manual +
                ", divide_answer=" + divide_answer +
                ", need_calc_formulas_by_divide_answer=" + need_calc_formulas_by_divide_answer +
                ", allow_divide_answer=" + allow_divide_answer +
                ", number_bits=" + number_bits +
                ", is_answer=" + is_answer +
                ", activity_id='" + activity_id + '\'' +
                ", task='" + task + '\'' +
                ", is_unfold=" + is_unfold +
                ", branch_value='" + branch_value + '\'' +
                ", is_preview_data=" + is_preview_data +
                ", un_answer_count=" + un_answer_count +
                ", is_mark_un_answer=" + is_mark_un_answer +
                ", is_hide_parent=" + is_hide_parent +
                ", default_formula_number_value='" + default_formula_number_value + '\'' +
                ", default_branch_value='" + default_branch_value + '\'' +
                ", default_string_answer='" + default_string_answer + '\'' +
                ", have_need_show_children=" + have_need_show_children +
                ", remaining_must_answer_children=" + remaining_must_answer_children +
                ", is_template=" + is_template +
                ", task_publish_version=" + task_publish_version +
                ", save_time=" + save_time +
                ", is_be_opened=" + is_be_opened +
                ", poi_property='" + poi_property + '\'' +
                ", brand_highlight=" + brand_highlight +
                ", default_answer_poi_property='" + default_answer_poi_property + '\'' +
                '}';
    }
}
