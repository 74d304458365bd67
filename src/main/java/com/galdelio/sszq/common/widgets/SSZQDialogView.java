/*
 * Static helpers build and show app dialogs and report user actions back to a caller-supplied
 * `Handler` as `Message` objects. `DELETE`, `CLICK_LEFT` and `CLICK_RIGHT` are the `what` codes
 * used. Every method that takes an `Activity` first checks `isCanShow` and returns without showing
 * anything when it fails; the barcode dialog takes any `Context` and skips that check. The prompt
 * and upgrade dialogs show an `AlertDialog` first, then size its window, swap in a freshly
 * inflated view and play a scale-in animation on it. The only state shared across calls is
 * `smDialog`, the description dialog that `showSmartQuestionDescription` keeps and reuses.
 */
package com.galdelio.sszq.common.widgets;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.ScrollingMovementMethod;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.galdelio.common.listener.MyOnClickListener;
import com.galdelio.common.util.ScreenUtil;
import com.galdelio.common.view.photoview.PhotoView;
import com.galdelio.sszq.common.R;
import com.galdelio.sszq.common.SSZQBaseApplication;
import com.galdelio.sszq.common.adapters.SimpleTextAdapter;
import com.galdelio.sszq.common.entities.SmartQuestion;
import com.galdelio.sszq.common.utils.FileUriUtil;
import com.galdelio.sszq.common.utils.SharedPreferencesUtil;
import com.nineoldandroids.animation.ObjectAnimator;
import com.nineoldandroids.animation.PropertyValuesHolder;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class SSZQDialogView {
    /**
     * Sent as `what` with the deleted item in `obj`; `showSelectCustomerDialog` also sends a
     * literal `what` of 0, numerically equal to this, for a selection.
     */
    public static final int DELETE = 0;
    public static final int CLICK_LEFT = 1;
    public static final int CLICK_RIGHT = 2;

    /**
     * Dialog是否需要显示
     *
     * @param context
     * @return true时需要显示
     */
    private static boolean isCanShow(Activity context) {
        // The result is true only for a non-null activity that is not finishing and, on API 17 and
        // higher, whose activity and fragment manager are both not destroyed; below API 17 only
        // the first two conditions apply.
        if (context != null && !context.isFinishing()) {
            // `isDestroyed` exists only from API 17, hence the version gate on both checks.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1
                    && context.isDestroyed()) {
                return false;
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1
                    && context.getFragmentManager().isDestroyed()) {
                return false;
            }
            return true;
        }
        return false;
    }

    //显示条码
    public static void showDialogBarcode(final Context context, final String code, final Handler handler) {
        // A null or empty code returns without showing anything.
        if (TextUtils.isEmpty(code)) {
            return;
        }
        final Dialog dialog = new Dialog(context, R.style.Dialog_Fullscreen);
        dialog.setContentView(R.layout.dialog_full_screen_barcode);

        TextView tvDel = (TextView) dialog.findViewById(R.id.tvDelete);
        TextView tvBack = (TextView) dialog.findViewById(R.id.tvBack);
        TextView tvCode = (TextView) dialog.findViewById(R.id.tvCode);
        tvCode.setText(MessageFormat.format("{0}", code));
        tvBack.setOnClickListener(view -> dialog.dismiss());

        dialog.setOnDismissListener(dialog1 -> {

        });
        // The delete button is shown only when a handler exists; it sends `DELETE` with the code
        // as `obj`, then closes the dialog.
        if (handler == null) {
            tvDel.setVisibility(View.GONE);
        } else {
            tvDel.setVisibility(View.VISIBLE);
            tvDel.setOnClickListener(new MyOnClickListener() {
                @Override
                public void OnceOnClick(View view) {
                    Message msg = handler.obtainMessage();
                    msg.what = DELETE;
                    msg.obj = code;
                    handler.sendMessage(msg);

                    dialog.dismiss();
                }
            });
        }
        dialog.show();
    }

    /**
     * Static holder for the description dialog between calls; it keeps a reference to the `Dialog`
     * built for an activity until that dialog's dismiss listener clears it.
     */
    private static Dialog smDialog;

    /**
     * 显示提示对话框
     *
     * @param titleText     可以传string，也可以传SpannableStringBuilder
     * @param msgText       可以传string、SpannableStringBuilder或字符串资源id
     * @param clickDismiss  点击按钮时是否关闭对话框
     * @param actionHandler 捕获哪个按钮被按下 CLICK_LEFT   CLICK_RIGHT
     */
    public static void showPromptDialog(final Activity activity, int imgId, Object titleText, Object msgText,
                                        String btnLeft, String btnRight, boolean cancelable,
                                        final boolean clickDismiss, final Handler actionHandler) {
        if (!isCanShow(activity)) {
            return;
        }
        final Dialog dialog = new AlertDialog.Builder(activity).create();
        // The dialog is shown first so that the `AlertDialog` has built its window before the
        // window and content are replaced below.
        dialog.show();
        dialog.setCancelable(cancelable);
        Window window = dialog.getWindow();
        // With no window, the method returns and leaves the already shown dialog unconfigured.
        if (window == null) {
            return;
        }

        // The window gets `dialog_prompt` here, but `dialog.setContentView(view)` further down
        // replaces it with a second inflation, so all texts and listeners are set on `view`, not
        // on this first copy.
        window.setContentView(R.layout.dialog_prompt);
        window.setBackgroundDrawable(new ColorDrawable(0));
        window.setWindowAnimations(R.style.dialogWindowAnim);
        WindowManager.LayoutParams params = window.getAttributes();
        // The width is 80% of the screen width, truncated to an int; for example, 1080 px gives
        // 864 px.
        params.width = (int) (ScreenUtil.getScreenWidth(activity) * 0.8);
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        params.gravity = Gravity.CENTER_HORIZONTAL;
        window.setAttributes(params);

        View view = LayoutInflater.from(activity).inflate(R.layout.dialog_prompt, null);
        // `scaleX` and `scaleY` go 0 → 1.1 → 0.9 → 1.0 over 400 ms, giving a small
        // overshoot-and-settle pop as the view appears.
        PropertyValuesHolder enter1 = PropertyValuesHolder.ofFloat("scaleX", 0, 1.1f, 0.9f, 1.0f);
        PropertyValuesHolder enter2 = PropertyValuesHolder.ofFloat("scaleY", 0, 1.1f, 0.9f, 1.0f);
        ObjectAnimator.ofPropertyValuesHolder(view, enter1, enter2).setDuration(400).start();

        ImageView ivBg = (ImageView) view.findViewById(R.id.ivBg);
        TextView tvMsg = (TextView) view.findViewById(R.id.tvMsg);
        tvMsg.setMovementMethod(ScrollingMovementMethod.getInstance());
        TextView btLeft = (TextView) view.findViewById(R.id.tvLeft);
        TextView btRight = (TextView) view.findViewById(R.id.tvRight);

        ivBg.setBackgroundResource(imgId);

        // A null title hides `tvTitle`; a `String` or `SpannableStringBuilder` is shown; any other
        // type leaves the layout's text as is. `MessageFormat` with a single `{0}` returns the
        // string unchanged.
        if (titleText != null) {
            TextView tvTitle = (TextView) view.findViewById(R.id.tvTitle);
            if (titleText instanceof String) {
                tvTitle.setText(MessageFormat.format("{0}", titleText));
            } else if (titleText instanceof SpannableStringBuilder) {
                SpannableStringBuilder builder = ((SpannableStringBuilder) titleText);
                tvTitle.setText(builder);
            }
        } else {
            view.findViewById(R.id.tvTitle).setVisibility(View.GONE);
        }

        // An `Integer` is treated as a string resource id; null or any other type leaves `tvMsg`
        // with the layout's text.
        if (msgText instanceof String) {
            tvMsg.setText(MessageFormat.format("{0}", msgText));
        } else if (msgText instanceof SpannableStringBuilder) {
            SpannableStringBuilder builder = ((SpannableStringBuilder) msgText);
            tvMsg.setText(builder);
        } else if (msgText instanceof Integer) {
            int s = (int) msgText;
            tvMsg.setText(s);
        }
        dialog.setContentView(view);
        // 设置按钮

        if (!TextUtils.isEmpty(btnLeft)) {
            btLeft.setVisibility(View.VISIBLE);
            btLeft.setText(btnLeft);
            btLeft.setOnClickListener(v -> {
                if (clickDismiss) {
                    dialog.dismiss();
                }
                if (actionHandler != null) {
                    actionHandler.sendEmptyMessage(CLICK_LEFT);
                }
            });
        }

        if (!TextUtils.isEmpty(btnRight)) {
            btRight.setVisibility(View.VISIBLE);
            btRight.setText(btnRight);
            btRight.setOnClickListener(v -> {
                if (clickDismiss) {
                    dialog.dismiss();
                }
                if (actionHandler != null) {
                    actionHandler.sendEmptyMessage(CLICK_RIGHT);
                }
            });
        }

        // The `tvInterval` separator appears only when both buttons have labels.
        if (!TextUtils.isEmpty(btnLeft) && !TextUtils.isEmpty(btnRight)) {
            view.findViewById(R.id.tvInterval).setVisibility(View.VISIBLE);
        } else {
            view.findViewById(R.id.tvInterval).setVisibility(View.GONE);
        }
    }

    //显示升级更新对话框
    public static ProgressBar showUpgradeDialog(final Activity activity, String msgText, String btnLeft,
                                                final Handler actionHandler) {
        // Returns null when the dialog is not shown or has no window; otherwise it returns the
        // `pbUpdate` bar of the shown dialog. The dialog is made non-cancelable, so only the left
        // button closes it.
        if (!isCanShow(activity)) {
            return null;
        }
        final Dialog dialog = new AlertDialog.Builder(activity).create();
        dialog.show();
        dialog.setCancelable(false);
        Window window = dialog.getWindow();
        if (window == null) {
            return null;
        }

        window.setContentView(R.layout.dialog_upgrade);
        window.setBackgroundDrawable(new ColorDrawable(0));
        window.setWindowAnimations(R.style.dialogWindowAnim);
        WindowManager.LayoutParams params = window.getAttributes();
        params.width = (int) (ScreenUtil.getScreenWidth(activity) * 0.8);
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        params.gravity = Gravity.CENTER_HORIZONTAL;

        window.setAttributes(params);

        View view = LayoutInflater.from(activity).inflate(R.layout.dialog_upgrade, null);

        PropertyValuesHolder enter1 = PropertyValuesHolder.ofFloat("scaleX", 0, 1.1f, 0.9f, 1.0f);
        PropertyValuesHolder enter2 = PropertyValuesHolder.ofFloat("scaleY", 0, 1.1f, 0.9f, 1.0f);
        ObjectAnimator.ofPropertyValuesHolder(view, enter1, enter2).setDuration(400).start();

        TextView tvMsg = (TextView) view.findViewById(R.id.tvMsg);
        tvMsg.setMovementMethod(ScrollingMovementMethod.getInstance());
        TextView btLeft = (TextView) view.findViewById(R.id.tvLeft);
        TextView tvRight = (TextView) view.findViewById(R.id.tvRight);
        ProgressBar progressBar = (ProgressBar) view.findViewById(R.id.pbUpdate);

        tvMsg.setText(MessageFormat.format("{0}", msgText));
        dialog.setContentView(view);

        // 设置按钮
        if (!TextUtils.isEmpty(btnLeft)) {
            btLeft.setVisibility(View.VISIBLE);
            btLeft.setText(btnLeft);
            // Unlike the prompt dialog, the message is sent before the dialog is dismissed.
            btLeft.setOnClickListener(v -> {
                if (actionHandler != null) {
                    actionHandler.sendEmptyMessage(CLICK_LEFT);
                }
                dialog.dismiss();
            });
        }

        // The right button is always visible and keeps its layout text. A tap hides both buttons
        // and the separator, shows the progress bar and sends `CLICK_RIGHT`, and the dialog stays
        // open.
        tvRight.setVisibility(View.VISIBLE);
        tvRight.setOnClickListener(v -> {
            btLeft.setVisibility(View.GONE);
            tvRight.setVisibility(View.GONE);
            view.findViewById(R.id.tvInterval).setVisibility(View.GONE);
            progressBar.setVisibility(View.VISIBLE);
            if (actionHandler != null) {
                actionHandler.sendEmptyMessage(CLICK_RIGHT);
            }
        });

        // The separator follows only the left label, since the right button is always shown.
        if (!TextUtils.isEmpty(btnLeft)) {
            view.findViewById(R.id.tvInterval).setVisibility(View.VISIBLE);
        } else {
            view.findViewById(R.id.tvInterval).setVisibility(View.GONE);
        }
        dialog.setOnDismissListener(dialog1 -> {

        });
        return progressBar;
    }

    //大图预览弹窗
    public static void showBigImageDialog(Activity activity, String fileAddress, final String key, final Handler handler) {
        // Returns without showing anything when the activity cannot show dialogs or the key is
        // null or empty.
        if (!isCanShow(activity)) {
            return;
        }
        if (TextUtils.isEmpty(key)) {
            return;
        }

        final Dialog dialog = new Dialog(activity, R.style.Dialog_Fullscreen);
        dialog.setContentView(R.layout.dialog_full_screen_img);
        PhotoView photoView = (PhotoView) dialog.findViewById(R.id.photoView);
        TextView tvDel = (TextView) dialog.findViewById(R.id.tvDelete);
        TextView tvBack = (TextView) dialog.findViewById(R.id.tvBack);

        final Uri uri;
        // With no `fileAddress`, the image comes from the URL that `FileUriUtil.getQiNiuFileUrl`
        // builds from the key. Otherwise `fileAddress + "/" + key` is tried as a local file, for
        // example `/pics` and `a.jpg` give `/pics/a.jpg`, and it falls back to that URL when the
        // file does not exist.
        if (fileAddress == null) {
            uri = Uri.parse(FileUriUtil.getQiNiuFileUrl(key));
        } else {
            File f = new File(fileAddress + "/" + key);
            if (f.exists()) {
                uri = Uri.parse("file://" + f.getAbsolutePath());
            } else {
                uri = Uri.parse(FileUriUtil.getQiNiuFileUrl(key));
            }
        }

        // `ImageLoader` loads the chosen URI into the zoomable view using the application's shared
        // display options.
        ImageLoader.getInstance().displayImage(uri.toString(), photoView, SSZQBaseApplication.getOption(), null);
        tvBack.setOnClickListener(view -> dialog.dismiss());
        dialog.setOnDismissListener(dialog1 -> {

        });
        // As in the barcode dialog, delete is offered only with a handler and sends `DELETE` with
        // the key as `obj` before closing.
        if (handler == null) {
            tvDel.setVisibility(View.GONE);
        } else {
            tvDel.setVisibility(View.VISIBLE);
            tvDel.setOnClickListener(new MyOnClickListener() {
                @Override
                public void OnceOnClick(View view) {
                    Message msg = handler.obtainMessage();
                    msg.what = SSZQDialogView.DELETE;
                    msg.obj = key;
                    handler.sendMessage(msg);

                    dialog.dismiss();
                }
            });
        }
        dialog.show();
    }

    //显示智慧问题描述内容
    public static void showSmartQuestionDescription(Activity activity, SmartQuestion smartQuestion) {
        // Returns without showing anything when the activity cannot show dialogs.
        if (!isCanShow(activity)) {
            return;
        }

        // One static dialog is reused across calls while it is held. It is rebuilt, with its back
        // button and header, only when missing or when its context does not equal this activity,
        // and the field is cleared when it is dismissed. Title and description are refreshed on
        // every call.
        if (SSZQDialogView.smDialog == null || !smDialog.getContext().equals(activity)) {
            SSZQDialogView.smDialog = new Dialog(activity, R.style.Dialog_Fullscreen);
            smDialog.setContentView(R.layout.smart_question_description);
            TextView tvBack = (TextView) smDialog.findViewById(R.id.tvBack);
            tvBack.setOnClickListener(new MyOnClickListener() {
                @Override
                public void OnceOnClick(View view) {
                    smDialog.dismiss();
                }
            });
            TextView tvHeaderTitle = (TextView) smDialog.findViewById(R.id.tvDefaultHeaderTitle);
            tvHeaderTitle.setText(R.string.little_tip);
            smDialog.setOnDismissListener(d -> {
                // The field is cleared only if it still points at the dialog being dismissed, so
                // dismissing an older, already replaced dialog leaves the newer one in place.
                if (SSZQDialogView.smDialog == d) {
                    SSZQDialogView.smDialog = null;
                }
            });
        }
        String questionType = "";
        // int_blank and float_blank share the number-blank label. only_show and unlisted types
        // leave questionType empty.
        switch (smartQuestion.getType()) {
            case "single":
                questionType = activity.getString(R.string.smart_question_single);
                break;
            case "multi":
                questionType = activity.getString(R.string.question_multi);
                break;
            case "int_blank":
            case "float_blank":
                questionType = activity.getString(R.string.question_number_blank);
                break;
            case "string_blank":
                questionType = activity.getString(R.string.question_blank);
                break;
            case "date_blank":
                questionType = activity.getString(R.string.question_date_blank);
                break;
            case "simple_single":
                questionType = activity.getString(R.string.question_simple_single);
                break;
            case "photo":
                questionType = activity.getString(R.string.question_take_photo);
                break;
            case "only_show":
                break;
        }
        TextView tvQuestionTitle = (TextView) smDialog.findViewById(R.id.tvQuestionTitle);
        TextView tvQuestionDescription = (TextView) smDialog.findViewById(R.id.tvQuestionDescription);
        // The type label is prefixed directly to the title with no separator; with an empty label
        // only the title shows, and a null title is formatted by `MessageFormat` as "null".
        tvQuestionTitle.setText(MessageFormat.format("{0}{1}", questionType, smartQuestion.getTitle()));
        tvQuestionDescription.setText(smartQuestion.getDescription());
        if (smDialog != null) {
            smDialog.show();
        }
    }

    public static void showSelectCustomerDialog(Activity activity, Handler handler) {
        // Returns without showing anything when the activity cannot show dialogs; `handler` must
        // be non-null, since back and selection both send through it unchecked.
        if (!isCanShow(activity)) {
            return;
        }

        // `dataList` holds every entry and never changes after setup, while `selectList` is the
        // filtered copy the adapter displays.
        final List<String> dataList = new ArrayList<>();
        final List<String> selectList = new ArrayList<>();
        final Dialog dialog = new Dialog(activity, R.style.Dialog_Fullscreen);
        dialog.setContentView(R.layout.fragment_list_select);
        dialog.findViewById(R.id.ivHeaderLine).setVisibility(View.GONE);
        TextView tvBack = (TextView) dialog.findViewById(R.id.tvDefaultHeaderLeft);
        tvBack.setBackgroundResource(R.drawable.button_back_dark);
        // Back sends `CLICK_LEFT` before closing, so the handler can tell a cancel from a pick.
        tvBack.setOnClickListener(v -> {
            handler.sendEmptyMessage(SSZQDialogView.CLICK_LEFT);
            dialog.dismiss();
        });

        TextView tvRight = (TextView) dialog.findViewById(R.id.tvDefaultHeaderTitle);
        tvRight.setText("选择客户");

        // 客户列表以"<>"分隔保存
        String customers = SharedPreferencesUtil.getString("customers", null);
        // "无" is always entry 0 and is filtered like any other entry; for example, stored "a<>b"
        // gives ["无", "a", "b"], and null or empty storage gives only ["无"].
        dataList.add("无");
        if (customers != null && customers.length() > 0) {
            String[] strs = customers.split("<>");
            dataList.addAll(Arrays.asList(strs));
        }
        selectList.addAll(dataList);
        ListView lvSelect = (ListView) dialog.findViewById(R.id.lvSelect);
        SimpleTextAdapter adapter = new SimpleTextAdapter(activity, selectList);
        lvSelect.setAdapter(adapter);
        // The position indexes the filtered `selectList`, so the customer sent matches the row
        // shown; it goes out as `what` 0 with the string in `obj`.
        lvSelect.setOnItemClickListener((parent, view1, position, id) -> {
            String customer = selectList.get(position);
            Message message = handler.obtainMessage();
            message.what = 0;
            message.obj = customer;
            handler.sendMessage(message);
            dialog.dismiss();
        });
        //添加搜索输入框
        EditText etSearch = (EditText) dialog.findViewById(R.id.etSearchKey);
        etSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Filtering uses the trimmed text as a case-sensitive substring match over
                // `dataList`; for example, key "b" on ["无", "ab", "cd"] leaves ["ab"], and an
                // empty key restores the full list.
                String key = editable.toString().trim();
                selectList.clear();
                if (TextUtils.isEmpty(key)) {
                    selectList.addAll(dataList);
                    adapter.notifyDataSetChanged();
                    return;
                }
                for (String key1 : dataList) {
                    if (key1.contains(key)) {
                        selectList.add(key1);
                    }
                }
                adapter.notifyDataSetChanged();
            }
        });

        // 添加清除搜索事件
        TextView tvClearSearch = (TextView) dialog.findViewById(R.id.tvClearSearch);
        tvClearSearch.setOnClickListener(v -> {
            // Clearing the text fires the watcher, which already refills the list; the following
            // lines refill it and notify the adapter again.
            etSearch.setText("");
            selectList.clear();
            selectList.addAll(dataList);
            adapter.notifyDataSetChanged();
        });

        // Shown only after the list, search and clear handlers are wired, so the first frame shows
        // every customer.
        dialog.show();
    }

}
