/*
 * Carries an error as a type code with English and Chinese message text, plus a payload of any
 * type, and turns the code into text to show the user. getPromptMsg matches the type against a
 * fixed table of known codes. Most codes map to a string resource read through the given Context,
 * and only codes outside the table fall back to the stored message chosen by device language.
 * isRegionNotExist is a separate check on three region-related codes.
 */
package com.galdelio.sszq.common.entities;

import android.content.Context;

import com.galdelio.common.util.SystemUtil;
import com.galdelio.sszq.common.R;

/**
 * T is the type of the optional payload in object; nothing in this class reads it except toString.
 */
public class ErrorInfo<T> {
    /**
     * Type codes compared by exact, case-sensitive text. getPromptMsg's case labels repeat these
     * literal values instead of referring to the constants, so changing a value here does not
     * change which prompt is chosen; both places must be edited together.
     */
    public static final String SUCCESS = "success";
    public static final String ERR = "err";
    /**
     * 微信需要绑定用户
     */
    public static final String WECHAT_BIND_USER = "wechat_bind_user";
    /**
     * Both token codes lead to the same prompt in getPromptMsg, so the prompt alone cannot tell
     * them apart.
     */
    public static final String INVALID_ACCESS_TOKEN = "invalid_access_token";
    public static final String UNDEFINED_ACCESS_TOKEN = "undefined_access_token";
    /**
     * 任务被删除
     */
    public static final String TASK_DELETED = "task_deleted";
    public static final String ACTIVITY_GRABBED = "activity_grabbed";
    public static final String HAS_ANSWERING_ACTIVITY = "has_answering_activity";
    public static final String TASK_LIMIT_OUT = "task_limit_out";
    public static final String ACTIVITY_PAUSED = "activity_paused";
    public static final String ACTIVITY_TIMEOUT = "activity_timeout";
    public static final String TASK_POI_NOT_EXIST = "task_poi_not_exist";
    public static final String TASK_POI_REFUSE_CLAIM = "task_poi_refuse_claim";
    public static final String TASK_POI_CLAIMED = "task_poi_claimed";
    public static final String NOT_SUPPORT_TO_CREATE_ORDER = "not_support_to_create_order";
    public static final String USER_POI_HAS_SUBMITTED = "user_poi_has_submitted";
    /**
     * 微信已经绑定用户
     */
    public static final String WECHAT_BINDED = "wechat_binded";
    /**
     * 调起微信授权操作
     */
    public static final String WECHAT_AUTHORIZE = "wechat_authorize";
    /**
     * 短信验证码超时
     */
    public static final String SMS_VERIFY_TIMEOUT = "sms_verify_timeout";

    /**
     * Error code; it must be non-null before getPromptMsg is called, since a switch on a null
     * String throws NullPointerException. isRegionNotExist tolerates null.
     */
    private String type;
    /**
     * Fallback text used only when the type is outside getPromptMsg's table and the device
     * language is not Chinese; zh_message is the counterpart used when SystemUtil.isZh returns
     * true.
     */
    private String message;
    private String zh_message;
    /**
     * Public payload with no getter or setter; it appears in toString and prints as null when
     * unset.
     */
    public T object;


    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getZh_message() {
        return zh_message;
    }

    public void setZh_message(String zh_message) {
        this.zh_message = zh_message;
    }

    /**
     * Builds the user-facing text in one pass, with an exact-match switch on type. Most recognised
     * codes read a string resource from context, grouped codes share one resource, four codes
     * return fixed literals, and anything else returns a stored message. Every branch assigns
     * result, so the initial empty string is never returned. Null can come back only through the
     * default branch, when the chosen message field was never set.
     */
    public String getPromptMsg(Context context) {

        String result = "";
        // Matching is exact and case-sensitive; for example "Account_existed" would skip the
        // account_existed case and fall to default.
        switch (type) {
            case "network_error":
                result = context.getString(R.string.network_err);
                break;
            // Fall-through: both token codes reach the same resource, so "invalid_access_token"
            // yields the undefined_access_token text.
            case "undefined_access_token":
            case "invalid_access_token":
                result = context.getString(R.string.undefined_access_token);
                break;
            // Three verification-code failures share one wrong-code prompt, so a missing id or
            // code reads the same as a wrong code.
            case "sms_verify_id_null":
            case "verify_code_null":
            case "sms_verify_code_wrong":
                result = context.getString(R.string.sms_verify_code_wrong);
                break;
            case "account_existed":
                result = context.getString(R.string.account_existed);
                break;
            case "account_not_exist":
                result = context.getString(R.string.account_not_exist);
                break;
            case "account_deleted":
                result = context.getString(R.string.account_deleted);
                break;
            case "invalid_password":
                result = context.getString(R.string.invalid_password);
                break;
            case "account_not_match":
                result = context.getString(R.string.account_not_match);
                break;
            case "invalid_account":
                result = context.getString(R.string.invalid_account);
                break;
            // Stopped activity, task and template all reuse the activity_stopped text.
            case "activity_stopped":
            case "task_stopped":
            case "activity_template_stopped":
                result = context.getString(R.string.activity_stopped);
                break;
            case "user_not_exist":
                result = context.getString(R.string.user_not_exist);
                break;
            case "sms_verify_timeout":
                result = context.getString(R.string.sms_verify_timeout);
                break;
            case "activity_not_opening":
                result = context.getString(R.string.activity_not_opening);
                break;
            case "activity_grabbed":
                result = context.getString(R.string.activity_grabbed);
                break;
            case "task_not_exist":
                // task_not_exist maps to a resource named the_task_is_undefined, not one matching
                // the code, so searching resources by code name will miss it.
                result = context.getString(R.string.the_task_is_undefined);
                break;
            case "activity_not_ordered":
                result = context.getString(R.string.activity_not_ordered);
                break;
            case "activity_user_not_match":
                result = context.getString(R.string.activity_user_not_match);
                break;
            case "activity_submitted":
                result = context.getString(R.string.activity_submitted);
                break;
            case "activity_not_submitted":
                result = context.getString(R.string.activity_not_submitted);
                break;
            case "activity_reviewed":
                result = context.getString(R.string.activity_reviewed);
                break;
            case "activity_has_no_paper":
                result = context.getString(R.string.activity_has_no_paper);
                break;
            case "activity_paper_not_match":
                result = context.getString(R.string.activity_paper_not_match);
                break;
            case "activity_time_over":
                result = context.getString(R.string.activity_time_over);
                break;
            case "activity_timeout":
                result = context.getString(R.string.activity_timeout);
                break;
            case "activity_id_null":
                result = context.getString(R.string.activity_id_null);
                break;
            case "invalid_activity_id":
                result = context.getString(R.string.invalid_activity_id);
                break;
            case "activity_status_must_be_answering":
                result = context.getString(R.string.activity_status_must_be_answering);
                break;
            case "activity_not_exist":
                result = context.getString(R.string.activity_not_exist);
                break;
            case "activity_deleted":
                result = context.getString(R.string.activity_deleted);
                break;
            case "invalid_location":
                result = context.getString(R.string.invalid_location);
                break;
            case "question_count_error":
                result = context.getString(R.string.question_count_error);
                break;
            case "invalid_question_id":
                result = context.getString(R.string.invalid_question_id);
                break;
            // Sixteen answer-validation codes collapse into the generic data_err resource. For
            // example "row_not_match" and "audio_answer_empty" produce identical text, so the
            // specific reason is lost in the prompt.
            case "invalid_questions":
            case "barcodes_count_wrong":
            case "picker_photos_count_wrong":
            case "take_photos_count_wrong":
            case "branch_count_error":
            case "invalid_branch_id":
            case "branch_not_select":
            case "branch_photo_error":
            case "table_row_count_error":
            case "row_cell_count_error":
            case "row_not_match":
            case "row_cell_not_match":
            case "audio_answer_empty":
            case "number_answer_invalid":
            case "string_answer_empty":
            case "audio_duration_empty":
                result = context.getString(R.string.data_err);
                break;
            case "task_limit_out":
                result = context.getString(R.string.task_limit_out);
                break;
            case "null_error":
                result = context.getString(R.string.null_error);
                break;
            case "param_null_error":
                result = context.getString(R.string.param_null_error);
                break;
            case "data_is_null":
                result = context.getString(R.string.data_is_null);
                break;
            case "data_param_error":
                result = context.getString(R.string.data_param_error);
                break;
            case "database_save_error":
                result = context.getString(R.string.database_save_error);
                break;
            case "database_query_error":
                result = context.getString(R.string.database_query_error);
                break;
            case "user_exist":
                result = context.getString(R.string.user_exist);
                break;
            // The only uppercase label; since matching is exact, a lowercase
            // "mobile_phone_invalid" would fall to default instead of this resource.
            case "MOBILE_PHONE_INVALID":
                result = context.getString(R.string.must_input_phone_number);
                break;
            case "invalid_invitation_code":
            case "invitation_code_not_exist":
                result = context.getString(R.string.invalid_invitation_code);
                break;
            case "invitation_code_exist":
                result = context.getString(R.string.invitation_code_exist);
                break;
            case "not_invite_each_other":
                result = context.getString(R.string.not_invite_each_other);
                break;
            case "already_sign_in":
                result = context.getString(R.string.already_sign_in);
                break;
            case "sms_limit_error":
                result = context.getString(R.string.sms_limit_error);
                break;
            case "freshman_activity_exist":
                result = context.getString(R.string.freshman_activity_exist);
                break;
            case "no_header_photo":
                result = context.getString(R.string.no_header_photo);
                break;
            case "wechat_bind_user":
                result = context.getString(R.string.wechat_bind_user);
                break;
            case "invalid_phone":
                result = context.getString(R.string.invalid_phone);
                break;
            case "sign_in_type_invalid":
                result = context.getString(R.string.sign_in_type_invalid);
                break;
            // Five eligibility rejections share the can_not_grab_the_ua prompt, including
            // mobile_phone_limit, which does not follow the grab_failed_for_ naming.
            case "grab_failed_for_visible_sex":
            case "mobile_phone_limit":
            case "grab_failed_for_visible_phones":
            case "grab_failed_for_visible_min_age":
            case "grab_failed_for_visible_max_age":
                result = context.getString(R.string.can_not_grab_the_ua);
                break;
            case "invalid_activity_template_id":
                result = context.getString(R.string.invalid_activity_template_id);
                break;
            case "activity_template_deleted":
                result = context.getString(R.string.activity_template_deleted);
                break;
            case "activity_template_grabbed":
                result = context.getString(R.string.activity_template_grabbed);
                break;
            case "activity_template_not_exist":
                result = context.getString(R.string.activity_template_not_exist);
                break;
            case "internal_system_error":
                result = context.getString(R.string.internal_system_error);
                break;
            case "has_answering_activity":
                result = context.getString(R.string.has_answering_activity);
                break;
            case "poi_info_null":
                result = context.getString(R.string.poi_info_null);
                break;
            case "activity_is_recycled":
                result = context.getString(R.string.activity_is_recycled);
                break;
            case "activity_paused":
                result = context.getString(R.string.activity_paused);
                break;
            case "task_deleted":
                result = context.getString(R.string.task_deleted);
                break;
            // These four codes return fixed Chinese literals instead of string resources, so their
            // text does not follow the device language, unlike the resource-backed cases.
            case "task_poi_not_exist":
                result = "该任务门店不存在";
                break;
            case "task_poi_refuse_claim":
                result = "该任务门店不允许认领";
                break;
            case "task_poi_claimed":
                result = "该任务门店已经被其他业务员认领";
                break;
            case "not_support_to_create_order":
                result = "该门店不允许你下单";
                break;
            // Unrecognised codes use stored text: the zh_message field when SystemUtil.isZh is
            // true, otherwise message. Example: type "some_new_code" on a non-Chinese device
            // returns message, or null if setMessage was never called.
            default:
                if (SystemUtil.isZh(context)) {
                    result = getZh_message();
                } else {
                    result = getMessage();
                }
                break;
        }
        return result;
    }

    /**
     * Null-safe, unlike getPromptMsg. Returns false when type is null, true only for the three
     * region or market codes listed, and false for every other value.
     */
    public boolean isRegionNotExist () {
        if (this.type != null) {
            switch (this.type) {
                case "mengniu_big_region_not_exist":
                case "mengniu_province_region_not_exist":
                case "mengniu_market_not_exist":
                    return true;
                default:
                    break;
            }
        }
        return false;
    }

    /**
     * Debug text listing all four fields; null fields print as the word null.
     */
    @Override
    public String toString() {
        return "ErrorInfo{" +
                "type='" + type + '\'' +
                ", message='" + message + '\'' +
                ", zh_message='" + zh_message + '\'' +
                ", object=" + object +
                '}';
    }
}
