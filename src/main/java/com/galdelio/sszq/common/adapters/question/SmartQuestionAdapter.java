/*
 * Shows a list of SmartQuestion items as RecyclerView rows, using one of five row layouts picked
 * from each question's type string in getItemViewType. onCreateViewHolder inflates the layout and
 * attaches click and text listeners once per holder. Each listener reports the user's action to
 * the OnItemListener with the holder's current layout position, which indexes into sqList.
 * onBindViewHolder paints each question's state onto the recycled views: markers, background,
 * answer text, selected option, photo thumbnail, fold arrow, indent and title color. In preview
 * mode input listeners are never attached and inputs are disabled, while fold, description and
 * photo review still respond.
 */
package com.galdelio.sszq.common.adapters.question;

import android.app.Activity;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galdelio.common.util.ScreenUtil;
import com.galdelio.common.util.ViewUtil;
import com.galdelio.sszq.common.R;
import com.galdelio.sszq.common.SSZQBaseApplication;
import com.galdelio.sszq.common.entities.Branch;
import com.galdelio.sszq.common.entities.SmartQuestion;
import com.galdelio.sszq.common.utils.FileUriUtil;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;

import java.io.File;
import java.text.MessageFormat;
import java.util.List;

public class SmartQuestionAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * View type codes. getItemViewType returns them, and both onCreateViewHolder and
     * onBindViewHolder switch on them. Each code must map to a holder that extends BaseViewHolder,
     * because every created holder is cast to it.
     */
    private static final int ONLY_DESC = 0;
    private static final int TEXT = 1;
    private static final int BLANK = 2;
    private static final int SIMPLE_SINGLE = 3;
    private static final int TAKE_PHOTO = 4;

    /**
     * Activity used to inflate rows, read strings and colors, and convert dp values for sizes and
     * margins.
     */
    private Activity context;
    /**
     * When true, onCreateViewHolder attaches no input listeners and onBindViewHolder disables the
     * text, blank, option and take-photo controls, so rows are display-only.
     */
    private boolean isPreview;
    /**
     * Kept by reference, not copied. Every position given to OnItemListener indexes into this
     * list, and getItemViewType and onBindViewHolder both read it.
     */
    private List<SmartQuestion> sqList;
    private OnItemListener onItemListener;
    /**
     * Directory searched first for a local photo file named after the photo key, before a remote
     * thumbnail address is built.
     */
    private String fileDir;
    /**
     * Square decode size in pixels for the thumbnail request, computed once by ScreenUtil.dp2px
     * from 50 dp.
     */
    private int picWidth;
    /**
     * When true, onBindViewHolder subtracts two more layers before indenting, so child-page rows
     * start further left.
     */
    private boolean isChildPage;
    /**
     * Turns brand highlighting on. It is true only when SSZQBaseApplication.currentPackage equals
     * the fixed package string.
     */
    private boolean isKaiYunApp;
    /**
     * Titles to highlight. The field stays null when the constructor receives null, and the
     * highlight check in onBindViewHolder guards against that.
     */
    private List<String> brandList;

    /**
     * Stores the list and display flags, then works out the thumbnail size and the highlight flag
     * once, so bind does not repeat them. currentPackage must be non-null here, because equals is
     * called on it.
     */
    public SmartQuestionAdapter(Activity context, boolean isPreview, List<SmartQuestion> sqList, String fileDir,
                                boolean isChildPage, List<String> brandList) {
        this.context = context;
        this.isPreview = isPreview;
        this.sqList = sqList;
        this.fileDir = fileDir;
        this.isChildPage = isChildPage;
        if(brandList != null){
            this.brandList = brandList;
        }

        // Converted once here rather than per bind, since the value depends only on screen
        // density.
        picWidth = ScreenUtil.dp2px(context, 50);
        isKaiYunApp = SSZQBaseApplication.currentPackage.equals(
                "com.galdelio.shunshouzhuanqian_pro");
    }

    /**
     * Listeners are attached here, once per holder, rather than in bind. Each one calls
     * getLayoutPosition at click time, so the reported position stays right after rows are
     * recycled or moved. An unrecognized viewType returns null before the common listeners are
     * wired.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder = null;
        LayoutInflater mInflater = LayoutInflater.from(context);
        switch (viewType) {
            case ONLY_DESC:
                final BaseViewHolder onlyDescHolder = new BaseViewHolder(mInflater.inflate(R.layout.item_smart_question_only_desc, parent, false));
                viewHolder = onlyDescHolder;
                // For description-only rows, a tap anywhere on the row also triggers folding, not
                // just a tap on ivFold.
                onlyDescHolder.itemView.setOnClickListener(v -> {
                    if (onItemListener != null) {
                        onItemListener.onFold(onlyDescHolder.itemView, onlyDescHolder.getLayoutPosition());
                    }
                });
                break;
            case TEXT:
                final TextViewHolder textHolder = new TextViewHolder(mInflater.inflate(R.layout.item_smart_question_text, parent, false));
                viewHolder = textHolder;
                // Preview holders get no click listener on tvText, so tapping the answer opens
                // nothing.
                if (!isPreview) {
                    textHolder.tvText.setOnClickListener(v -> {
                        if (onItemListener != null) {
                            onItemListener.onTextClick(textHolder.itemView, textHolder.getLayoutPosition());
                        }
                    });
                }
                break;
            case BLANK:
                final BlankViewHolder blankHolder = new BlankViewHolder(mInflater.inflate(R.layout.item_smart_question_input, parent, false));
                viewHolder = blankHolder;
                if (!isPreview) {
                    // Reports edits only from afterTextChanged. The other two callbacks are
                    // required by TextWatcher and left empty.
                    blankHolder.etBlank.addTextChangedListener(new TextWatcher() {
                        @Override
                        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                        }

                        @Override
                        public void onTextChanged(CharSequence s, int start, int before, int count) {

                        }

                        @Override
                        public void afterTextChanged(Editable s) {
                            // onBindViewHolder calls setText on recycled fields, which also fires
                            // this watcher. Requiring focus filters out those programmatic fills,
                            // so mainly user typing is reported for the right position.
                            if (onItemListener != null && blankHolder.etBlank.isFocused()) {
                                String text = s.toString();
                                onItemListener.onTextChanged(blankHolder.itemView, blankHolder.getLayoutPosition(), text);
                            }
                        }
                    });
                    // The slash button writes the slash string into the field and reports it
                    // directly. This makes sure the answer is reported even when etBlank does not
                    // hold focus, since the watcher ignores unfocused changes.
                    blankHolder.tvSlash.setOnClickListener(v -> {
                        blankHolder.etBlank.setText(context.getString(R.string.slash));
                        if (onItemListener != null) {
                            onItemListener.onTextChanged(blankHolder.itemView, blankHolder.getLayoutPosition(),
                                    context.getString(R.string.slash));
                        }
                    });
                }
                break;
            case SIMPLE_SINGLE:
                final TrueFalseViewHolder trueFalseHolder = new TrueFalseViewHolder(mInflater.inflate(
                        R.layout.item_smart_question_simple_single, parent, false));
                viewHolder = trueFalseHolder;
                if (!isPreview) {
                    // The three option views report fixed indexes 0, 1 and 2. onBindViewHolder
                    // uses the same index order when it fills them from question.getBranches().
                    trueFalseHolder.tv0.setOnClickListener(v -> {
                        if (onItemListener != null) {
                            onItemListener.onClickSimpleSingle(trueFalseHolder.itemView,
                                    trueFalseHolder.getLayoutPosition(), 0);
                        }
                    });
                    trueFalseHolder.tv1.setOnClickListener(v -> {
                        if (onItemListener != null) {
                            onItemListener.onClickSimpleSingle(trueFalseHolder.itemView,
                                    trueFalseHolder.getLayoutPosition(), 1);
                        }
                    });
                    trueFalseHolder.tv2.setOnClickListener(v -> {
                        if (onItemListener != null) {
                            onItemListener.onClickSimpleSingle(trueFalseHolder.itemView,
                                    trueFalseHolder.getLayoutPosition(), 2);
                        }
                    });
                }
                break;
            case TAKE_PHOTO:
                final TakePhotoViewHolder takePhotoViewHolder = new TakePhotoViewHolder(
                        mInflater.inflate(R.layout.item_smart_question_take_photo, parent, false));
                viewHolder = takePhotoViewHolder;
                // In preview the plus icon's parent container is hidden, and neither the
                // take-photo nor the plus listener is attached.
                if (isPreview) {
                    ((View) takePhotoViewHolder.ivPlusPhoto.getParent()).setVisibility(View.GONE);
                } else {
                    ((View) takePhotoViewHolder.ivPlusPhoto.getParent()).setVisibility(View.VISIBLE);
                    takePhotoViewHolder.rlTakePhoto.setOnClickListener(v -> {
                        if (onItemListener != null) {
                            onItemListener.onTakePhoto(takePhotoViewHolder.itemView, takePhotoViewHolder.getLayoutPosition());
                        }
                    });
                    takePhotoViewHolder.ivPlusPhoto.setOnClickListener(v -> {
                        if(onItemListener != null){
                            onItemListener.onPlusPhoto(takePhotoViewHolder.getLayoutPosition());
                        }
                    });
                }
                // Photo review is wired in every mode, including preview, so existing photos can
                // always be opened.
                takePhotoViewHolder.sdPhoto.setOnClickListener(v -> {
                    if (onItemListener != null) {
                        onItemListener.onPhotoReview(takePhotoViewHolder.itemView, takePhotoViewHolder.getLayoutPosition());
                    }
                });
                break;
            default:
                // Returns null for codes outside the five types, such as -1 from getItemViewType.
                return null;
        }
        // Safe only because every holder class created above extends BaseViewHolder.
        final BaseViewHolder mHolder = (BaseViewHolder) viewHolder;
        // Fold requests are forwarded only while ivFold's parent is VISIBLE, which matches the
        // rule onBindViewHolder uses to show or hide the fold area.
        mHolder.ivFold.setOnClickListener(new ViewHolderChildClickListener(mHolder) {
            @Override
            public void onClick(View v, BaseViewHolder holder) {
                if (onItemListener != null && ((View) mHolder.ivFold.getParent()).getVisibility() == View.VISIBLE) {
                    onItemListener.onFold(holder.itemView, holder.getLayoutPosition());
                }
            }
        });
        // The description icon and the title both open the description for the row's position.
        mHolder.ivDescription.setOnClickListener(new ViewHolderChildClickListener(mHolder) {
            @Override
            public void onClick(View v, BaseViewHolder holder) {
                if(onItemListener != null){
                    onItemListener.onShowDescription(holder.getLayoutPosition());
                }
            }
        });
        mHolder.tvName.setOnClickListener(new ViewHolderChildClickListener(mHolder) {
            @Override
            public void onClick(View v, BaseViewHolder holder) {
                if(onItemListener != null){
                    onItemListener.onShowDescription(holder.getLayoutPosition());
                }
            }
        });
        return mHolder;
    }

    /**
     * Binds in three stages: shared header state, then per-type content, then title, fold area,
     * description icon, indent and title color. Holders are recycled, so each branch sets both the
     * shown and hidden state of a view, to keep a previous question's state from showing through.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final SmartQuestion question = sqList.get(position);
        final BaseViewHolder baseViewHolder = (BaseViewHolder) holder;

        // Rows of type only_show leave the answer marker and divider as they are; every other type
        // sets them here.
        if (!"only_show".equals(question.getType())) {
            // Answered takes priority over must-answer. A question that is both answered and
            // required shows only the answered icon.
            if (question.is_answer()) {
                baseViewHolder.ivMustAnswer.setBackgroundResource(R.drawable.ic_sq_answered);
                baseViewHolder.ivMustAnswer.setVisibility(View.VISIBLE);
            } else if (question.isNeed_answer()) {
                baseViewHolder.ivMustAnswer.setBackgroundResource(R.drawable.ic_sq_must_answer);
                baseViewHolder.ivMustAnswer.setVisibility(View.VISIBLE);
            } else {
                baseViewHolder.ivMustAnswer.setVisibility(View.GONE);
            }
                // Read-only questions hide the divider; every other question shows it.
                if(question.is_readonly()){
                    baseViewHolder.divider.setVisibility(View.GONE);
                }else{
                    baseViewHolder.divider.setVisibility(View.VISIBLE);
                }
        }

        //处理brand高亮
        if (isKaiYunApp && question.isBrand_highlight() && brandList != null &&
                brandList.contains(question.getTitle())) {
            baseViewHolder.rlItem.setBackgroundResource(R.color.high_light);
        } else {
            if (question.is_readonly()) {
                baseViewHolder.rlItem.setBackgroundResource(R.color.bg_dark_gray);
            } else {
                baseViewHolder.rlItem.setBackgroundResource(android.R.color.white);
            }
        }

        // Derives the type again from the position, so the cast below matches the holder
        // onCreateViewHolder built for that type.
        switch (getItemViewType(position)) {
            case ONLY_DESC:

                break;
            case TEXT:
                final TextViewHolder textViewHolder = (TextViewHolder) baseViewHolder;
                StringBuilder textContent = new StringBuilder();
                // Builds the displayed answer from whichever field the question type uses. Types
                // not listed leave the text empty.
                switch (question.getType()) {
                    case "single":
                    case "multi":
                    case "string_blank":
                        // setCompoundDrawables draws nothing without bounds, so the arrow's bounds
                        // are set to its minimum size first. This arrow marks the row as a picker.
                        Drawable drawable = ContextCompat.getDrawable(context, R.drawable.ic_arrow_down);
                        if (drawable != null) {
                            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                            textViewHolder.tvText.setCompoundDrawables(null, null, drawable, null);
                        }
                        textViewHolder.tvUnit.setVisibility(View.GONE);
                        if (question.getType().equals("string_blank")) {
                            if (!TextUtils.isEmpty(question.getString_answer())) {
                                textContent.append(question.getString_answer());
                            }
                        } else {
                            for (Branch branch : question.getBranches()) {
                                if (branch.isSelected()) {
                                    textContent.append(branch.getDisplay_value());
                                    textContent.append(",");
                                }
                            }
                            if (textContent.length() > 0) {
                                textContent.deleteCharAt(textContent.length() - 1);
                            }
                        }
                        break;
                    case "int_blank":
                    case "float_blank":
                        // A slash-marked answer shows the slash string instead of the number, even
                        // if a number is also stored.
                        if (question.isDivide_answer()) {
                            textContent.append(context.getString(R.string.slash));
                        } else if (question.getNumber_answer() != null) {
                            textContent.append(question.getNumber_answer());
                        }
                        // Numeric types show a unit label beside the answer and clear any picker
                        // arrow left over from a recycled row.
                        textViewHolder.tvUnit.setText(MessageFormat.format("{0}", question.getNumber_unit()));
                        textViewHolder.tvText.setCompoundDrawables(null, null, null, null);
                        textViewHolder.tvUnit.setVisibility(View.VISIBLE);
                        break;
                    case "date_blank":
                    case "day_blank":
                        // date_blank shows the date string, while day_blank shows the numeric
                        // answer. Neither shows the arrow or the unit.
                        if ("date_blank".equals(question.getType())) {
                            if (!TextUtils.isEmpty(question.getDate_answer())) {
                                textContent.append(question.getDate_answer());
                            }
                        } else if (question.getNumber_answer() != null) {
                            textContent.append(question.getNumber_answer());
                        }
                        textViewHolder.tvText.setCompoundDrawables(null, null, null, null);
                        textViewHolder.tvUnit.setVisibility(View.GONE);
                        break;
                    default:
                        break;
                }
                // Always assigned, even when empty, so a recycled row loses the previous
                // question's answer.
                textViewHolder.tvText.setText(textContent.toString());
                if (!TextUtils.isEmpty(textContent.toString())) {
                    textContent.setLength(0);
                } else {
                    // A hint is picked only when the answer is empty, based on the type. For
                    // string_blank, customer selection is checked before region. Among region
                    // questions, the three property keys are tested in order and the first one
                    // found chooses the hint.
                    if ("single".equals(question.getType()) || "multi".equals(question.getType())) {
                        textViewHolder.tvText.setHint(R.string.click_to_choice);
                    } else if ("int_blank".equals(question.getType()) || "float_blank".equals(question.getType())) {
                        textViewHolder.tvText.setHint(R.string.input_number);
                    } else if ("date_blank".equals(question.getType()) || "day_blank".equals(question.getType())) {
                        textViewHolder.tvText.setHint(R.string.pls_select_date);
                    } else if ("string_blank".equals(question.getType())) {
                        if (question.isSelectCustomer()) {
                            textViewHolder.tvText.setHint(R.string.pls_select_customer);
                        } else if (question.isRegionQuestion()) {
                            if (question.getPoi_properties().contains("mengniu_big_region")) {
                                textViewHolder.tvText.setHint(R.string.pls_select_big_region);
                            } else if (question.getPoi_properties().contains("mengniu_province_region")) {
                                textViewHolder.tvText.setHint(R.string.pls_select_province_region);
                            } else if (question.getPoi_properties().contains("mengniu_market")) {
                                textViewHolder.tvText.setHint(R.string.pls_select_market);
                            }
                        }
                    }
                }
                // Read-only answers are right-aligned and disabled. Editable ones are left-aligned
                // and enabled only outside preview.
                if (question.is_readonly()) {
                    textViewHolder.tvText.setGravity(Gravity.END | Gravity.CENTER_VERTICAL);
                    textViewHolder.tvText.setEnabled(false);
                } else {
                    textViewHolder.tvText.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
                    if (!isPreview) {
                        textViewHolder.tvText.setEnabled(true);
                    } else {
                        textViewHolder.tvText.setEnabled(false);
                    }
                }
                break;
            case BLANK:
                final BlankViewHolder blankViewHolder = (BlankViewHolder) baseViewHolder;
                // setText here fires the watcher, but the focus check in onCreateViewHolder keeps
                // this fill from being reported. setSelection puts the cursor after the existing
                // answer.
                blankViewHolder.etBlank.setHint(R.string.input_answer);
                String content = question.getString_answer();
                if (!TextUtils.isEmpty(content)) {
                    blankViewHolder.etBlank.setText(content);
                    blankViewHolder.etBlank.setSelection(content.length());
                } else {
                    blankViewHolder.etBlank.setText("");
                }
                // Read-only fields are right-aligned, disabled, drawn in middle gray and lose the
                // slash button. Editable fields are black and left-aligned, and in preview they
                // are disabled with no slash button.
                if (question.is_readonly()) {
                    blankViewHolder.etBlank.setGravity(Gravity.END | Gravity.CENTER_VERTICAL);
                    blankViewHolder.etBlank.setEnabled(false);
                    blankViewHolder.etBlank.setTextColor(ContextCompat.getColor(context, R.color.text_middle_gray));
                    blankViewHolder.tvSlash.setVisibility(View.GONE);
                } else {
                    blankViewHolder.etBlank.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
                    blankViewHolder.etBlank.setTextColor(ContextCompat.getColor(context, android.R.color.black));
                    if (!isPreview) {
                        blankViewHolder.etBlank.setEnabled(true);
                        blankViewHolder.tvSlash.setVisibility(View.VISIBLE);
                    } else {
                        blankViewHolder.etBlank.setEnabled(false);
                        blankViewHolder.tvSlash.setVisibility(View.GONE);
                    }
                }
                break;
            case SIMPLE_SINGLE:
                TrueFalseViewHolder trueFalseViewHolder = (TrueFalseViewHolder) baseViewHolder;
                // tv2 is shown only for exactly three branches. The loop below may still hide any
                // option whose branch is dismissed.
                if (question.getBranches().size() == 3) {
                    trueFalseViewHolder.tv2.setVisibility(View.VISIBLE);
                } else {
                    trueFalseViewHolder.tv2.setVisibility(View.GONE);
                }
                // place ends as the index of the last selected branch, or -1 if none is selected.
                // For example, if branches 0 and 2 are both selected, place becomes 2 and only tv2
                // is highlighted. Only indexes 0 to 2 are drawn.
                int place = -1;
                for (int i = 0, size = question.getBranches().size(); i < size; i++) {
                    Branch branch = question.getBranches().get(i);
                    if (branch.isSelected()) {
                        place = i;
                    }
                    switch (i) {
                        case 0:
                            trueFalseViewHolder.tv0.setText(question.getBranches().get(0).getDisplay_value());
                            trueFalseViewHolder.tv0.setVisibility(branch.isDismiss() ? View.GONE : View.VISIBLE);
                            break;
                        case 1:
                            trueFalseViewHolder.tv1.setText(question.getBranches().get(1).getDisplay_value());
                            trueFalseViewHolder.tv1.setVisibility(branch.isDismiss() ? View.GONE : View.VISIBLE);
                            break;
                        case 2:
                            trueFalseViewHolder.tv2.setText(question.getBranches().get(2).getDisplay_value());
                            trueFalseViewHolder.tv2.setVisibility(branch.isDismiss() ? View.GONE : View.VISIBLE);
                        default:
                            break;
                    }
                }
                // All three options are reset to gray first, because a recycled holder may still
                // show another question's yellow selection.
                trueFalseViewHolder.tv0.setBackgroundResource(R.drawable.radius_10dp_col_gray);
                trueFalseViewHolder.tv1.setBackgroundResource(R.drawable.radius_10dp_col_gray);
                trueFalseViewHolder.tv2.setBackgroundResource(R.drawable.radius_10dp_col_gray);
                switch (place) {
                    case 0:
                        trueFalseViewHolder.tv0.setBackgroundResource(R.drawable.radius_10dp_col_yellow);
                        break;
                    case 1:
                        trueFalseViewHolder.tv1.setBackgroundResource(R.drawable.radius_10dp_col_yellow);
                        break;
                    case 2:
                        trueFalseViewHolder.tv2.setBackgroundResource(R.drawable.radius_10dp_col_yellow);
                        break;
                    case -1:
                    default:
                        break;
                }
                // Options are disabled for read-only questions and in preview; otherwise all three
                // are enabled.
                if (question.is_readonly() || isPreview) {
                    trueFalseViewHolder.tv0.setEnabled(false);
                    trueFalseViewHolder.tv1.setEnabled(false);
                    trueFalseViewHolder.tv2.setEnabled(false);
                } else {
                    trueFalseViewHolder.tv0.setEnabled(true);
                    trueFalseViewHolder.tv1.setEnabled(true);
                    trueFalseViewHolder.tv2.setEnabled(true);
                }
                break;
            case TAKE_PHOTO:
                TakePhotoViewHolder takePhotoViewHolder = (TakePhotoViewHolder) baseViewHolder;
                // Photos still missing equal the minimum count minus photos taken. For example, a
                // minimum of 3 with 1 taken shows 2, while a minimum of 2 with 3 taken gives -1
                // and hides the badge.
                int needTakePhotoCount = question.getMin_take_photo_count() - question.getTake_photo_objects().size();
                if (needTakePhotoCount > 0) {
                    takePhotoViewHolder.tvNeedPhotoCount.setVisibility(View.VISIBLE);
                    takePhotoViewHolder.tvNeedPhotoCount.setText(MessageFormat.format("{0}", needTakePhotoCount));
                } else {
                    takePhotoViewHolder.tvNeedPhotoCount.setVisibility(View.GONE);
                }
                takePhotoViewHolder.tvNeedPhotoCount.setText(MessageFormat.format("{0}", needTakePhotoCount));
                // The count badge appears only above one photo, since the thumbnail already shows
                // the first.
                int takePhotoCount = question.getTake_photo_objects().size();
                if (takePhotoCount > 0) {
                    takePhotoViewHolder.rlPreViewPhoto.setVisibility(View.VISIBLE);
                    if (takePhotoCount > 1) {
                        takePhotoViewHolder.tvTakePhotoCount.setText(MessageFormat.format("{0}", takePhotoCount));
                        takePhotoViewHolder.tvTakePhotoCount.setVisibility(View.VISIBLE);
                    } else {
                        takePhotoViewHolder.tvTakePhotoCount.setVisibility(View.GONE);
                    }
                    // The tag holds the key of the image last loaded into this view. A new request
                    // is built only when the first photo's key differs, so rebinding the same row
                    // does not reload its thumbnail.
                    String key = question.getTake_photo_objects().get(0).getKey();
                    if (takePhotoViewHolder.sdPhoto.getTag() == null ||
                            !takePhotoViewHolder.sdPhoto.getTag().equals(key)) {
                        Uri uri;
                        // A file under fileDir named by the key is shown directly. Otherwise the
                        // address comes from FileUriUtil.getQiNiuThumbnailUrl for that key with
                        // 100.
                        File file = new File(fileDir + "/" + key);
                        if (file.exists()) {
                            uri = Uri.parse("file://" + file.getAbsolutePath());
                        } else {
                            uri = Uri.parse(FileUriUtil.getQiNiuThumbnailUrl(key, 100));
                        }
                        // Fresco decodes the image at picWidth by picWidth pixels instead of full
                        // size.
                        ImageRequest request = ImageRequestBuilder.newBuilderWithSource(uri)
                                .setResizeOptions(new ResizeOptions(picWidth, picWidth))
                                .build();
                        // Passing the old controller lets Fresco reuse it for the new request on
                        // this recycled view.
                        DraweeController controller =
                                Fresco.newDraweeControllerBuilder()
                                        .setOldController(takePhotoViewHolder.sdPhoto.getController())
                                        .setImageRequest(request)
                                        .build();
                        takePhotoViewHolder.sdPhoto.setController(controller);
                        takePhotoViewHolder.sdPhoto.setTag(
                                question.getTake_photo_objects().get(0).getKey());
                    }
                } else {
                    // INVISIBLE rather than GONE keeps the preview area's space in the layout when
                    // there are no photos.
                    takePhotoViewHolder.rlPreViewPhoto.setVisibility(View.INVISIBLE);
                }
                // The take-photo area is disabled for read-only questions and in preview.
                if (question.is_readonly() || isPreview) {
                    takePhotoViewHolder.rlTakePhoto.setEnabled(false);
                } else {
                    takePhotoViewHolder.rlTakePhoto.setEnabled(true);
                }
                break;
            default:
                break;
        }

        // The fold area has three outcomes. Children opened in a separate page show a forward
        // arrow without a count. Foldable children show a fold toggle with an optional must-answer
        // count. Otherwise the area is made INVISIBLE.
        baseViewHolder.tvName.setText(question.getTitle());
        if (question.isHas_child()) {
            if (question.is_children_open_in_page()) {
                baseViewHolder.ivFold.setBackgroundResource(R.drawable.ic_sq_arrow_to_child_page);
                ((View) baseViewHolder.ivFold.getParent()).setVisibility(View.VISIBLE);
                baseViewHolder.tvMustAnswerChildren.setVisibility(View.GONE);
            } else {
                // The toggle shows when children need showing, or in preview, or for only_show
                // rows, and only if the children are not already set to always unfold.
                if ((question.isHave_need_show_children() || isPreview || "only_show".equals(question.getType()))
                        && !question.is_unfold_children()) {
                    ((View) baseViewHolder.ivFold.getParent()).setVisibility(View.VISIBLE);
                    // ic_fold_1 marks an expanded question and ic_fold_0 a collapsed one.
                    if (question.is_unfold()) {
                        baseViewHolder.ivFold.setBackgroundResource(R.drawable.ic_fold_1);
                    } else {
                        baseViewHolder.ivFold.setBackgroundResource(R.drawable.ic_fold_0);
                    }
                    // The remaining must-answer child count is shown only outside preview and only
                    // when above zero. For example, 2 shows "2" and 0 hides it.
                    if (!isPreview && question.getRemaining_must_answer_children() > 0) {
                        baseViewHolder.tvMustAnswerChildren.setVisibility(View.VISIBLE);
                        baseViewHolder.tvMustAnswerChildren.setText(MessageFormat.format("{0}", question.getRemaining_must_answer_children()));
                    } else {
                        baseViewHolder.tvMustAnswerChildren.setVisibility(View.GONE);
                    }
                } else {
                    ((View) baseViewHolder.ivFold.getParent()).setVisibility(View.INVISIBLE);
                    baseViewHolder.tvMustAnswerChildren.setVisibility(View.GONE);
                }
            }
        } else {
            ((View) baseViewHolder.ivFold.getParent()).setVisibility(View.INVISIBLE);
            baseViewHolder.tvMustAnswerChildren.setVisibility(View.GONE);
        }

        // The description icon's parent is removed when the description is empty. Because of this,
        // the title click still fires onShowDescription even with nothing to show.
        if (TextUtils.isEmpty(question.getDescription())) {
            ((View) baseViewHolder.ivDescription.getParent()).setVisibility(View.GONE);
        } else {
            ((View) baseViewHolder.ivDescription.getParent()).setVisibility(View.VISIBLE);
        }

        // Indent depth is the layer minus 3, with two more taken off on a child page. For example,
        // layer 5 on the main page gives 2, so the layer divider sits 2 × 10 dp in. Layer 4 on a
        // child page gives -1, so the divider is hidden and the title has no left margin.
        int layer = question.getLayer() - 3;
        if (isChildPage) {
            layer = layer - 2;
        }
        if (layer < 0) {
            baseViewHolder.layerDivider.setVisibility(View.GONE);
            ViewUtil.setMargins(baseViewHolder.tvName, 0, 0, 0, 0);
        } else {
            baseViewHolder.layerDivider.setVisibility(View.VISIBLE);
            // The margin grows by 10 dp per layer, while the title keeps a fixed 8 dp gap after
            // the divider.
            int margin = layer * ScreenUtil.dp2px(context, 10);
            ViewUtil.setMargins(baseViewHolder.layerDivider, margin, 0, 0, 0);
            ViewUtil.setMargins(baseViewHolder.tvName,
                    ScreenUtil.dp2px(context, 8), 0, 0, 0);
        }

        // Unanswered-marked titles are red and bold, opened ones green, and others use the default
        // title color. Only-show rows are green when opened, otherwise blue and bold.
        if (!"only_show".equals(question.getType())) {
            if (question.isIs_mark_un_answer()) {
                baseViewHolder.tvName.setTextColor(ContextCompat.getColor(context, R.color.red));
                baseViewHolder.tvName.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
            } else if (question.isIs_be_opened()) {
                baseViewHolder.tvName.setTextColor(ContextCompat.getColor(context, R.color.text_green));
                baseViewHolder.tvName.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
            } else {
                baseViewHolder.tvName.setTextColor(ContextCompat.getColor(context,
                        R.color.default_question_title_color));
                baseViewHolder.tvName.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
            }
        } else {
            if (question.isIs_be_opened()) {
                baseViewHolder.tvName.setTextColor(ContextCompat.getColor(context, R.color.text_green));
                baseViewHolder.tvName.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
            } else {
                baseViewHolder.tvName.setTextColor(ContextCompat.getColor(context, R.color.blue));
                baseViewHolder.tvName.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
            }
        }
    }

    @Override
    public int getItemCount() {
        // A null list shows no rows instead of throwing.
        return sqList != null ? sqList.size() : 0;
    }

    @Override
    public long getItemId(int position) {
        // Ids equal positions, so a question's id changes whenever rows are inserted or removed
        // above it.
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        // Out-of-range positions return -1, which onCreateViewHolder answers with null.
        if (position >= sqList.size()) {
            return -1;
        }
        SmartQuestion smartQuestion = sqList.get(position);
        switch (smartQuestion.getType()) {
            case "single":
            case "multi":
            case "int_blank":
            case "float_blank":
            case "date_blank":
            case "day_blank":
                return TEXT;
            case "string_blank":
                // Customer and region string questions use the tappable TEXT row with a picker
                // arrow. Plain string questions use the editable BLANK row.
                if (smartQuestion.isRegionQuestion() || smartQuestion.isSelectCustomer()) { //大客户单位和大区/市场 添加选择入口
                    return TEXT;
                }
                return BLANK;
            case "photo":
                return TAKE_PHOTO;
            case "simple_single":
                return SIMPLE_SINGLE;
            case "only_show":
                return ONLY_DESC;
            default:
                // Unknown type strings fall through to RecyclerView.Adapter's default of 0, which
                // equals ONLY_DESC, so such questions are drawn as description-only rows.
                return super.getItemViewType(position);
        }
    }

    /**
     * Looks up the header views shared by every row layout once, at creation. Bind and the common
     * listeners use rlItem, tvName, tvMustAnswerChildren, ivDescription, ivFold and layerDivider
     * on every row, so all five layouts must contain those ids.
     */
    private class BaseViewHolder extends RecyclerView.ViewHolder {
        RelativeLayout rlItem;
        ImageView ivMustAnswer;
        TextView tvName;
        TextView tvMustAnswerChildren;
        ImageView ivDescription;
        ImageView ivFold;
        View layerDivider;
        View divider;

        BaseViewHolder(View itemView) {
            super(itemView);
            rlItem = itemView.findViewById(R.id.rlItem);
            tvName = itemView.findViewById(R.id.tvName);
            tvMustAnswerChildren = itemView.findViewById(R.id.tvMustAnswerChildren);
            ivDescription = itemView.findViewById(R.id.ivDescription);
            ivFold = itemView.findViewById(R.id.ivFold);
            ivMustAnswer = itemView.findViewById(R.id.ivMustAnswer);
            divider = itemView.findViewById(R.id.divider);
            layerDivider = itemView.findViewById(R.id.layerDivider);
        }
    }

    /**
     * Holder for picker and numeric rows. tvText shows the formatted answer or a hint, and tvUnit
     * shows the numeric unit.
     */
    private class TextViewHolder extends BaseViewHolder {
        RelativeLayout rlRight;
        TextView tvText;
        TextView tvUnit;

        TextViewHolder(View itemView) {
            super(itemView);
            rlRight = itemView.findViewById(R.id.rlRight);
            tvText = itemView.findViewById(R.id.tvText);
            tvUnit = itemView.findViewById(R.id.tvUnit);
        }
    }

    /**
     * Holder for free-text rows, made of an editable field plus a button that fills in the slash
     * string.
     */
    private class BlankViewHolder extends BaseViewHolder {
        EditText etBlank;
        TextView tvSlash;

        BlankViewHolder(View itemView) {
            super(itemView);
            etBlank = itemView.findViewById(R.id.etBlank);
            tvSlash = itemView.findViewById(R.id.tvSlash);
        }
    }

    /**
     * Holder for up to three inline option buttons, matched by index to the question's first three
     * branches.
     */
    private class TrueFalseViewHolder extends BaseViewHolder {
        TextView tv0;
        TextView tv1;
        TextView tv2;

        TrueFalseViewHolder(View itemView) {
            super(itemView);
            tv0 = itemView.findViewById(R.id.tv0);
            tv1 = itemView.findViewById(R.id.tv1);
            tv2 = itemView.findViewById(R.id.tv2);
        }
    }

    /**
     * Holder for photo rows: a take-photo area, a preview of the first photo with a count badge, a
     * badge of photos still needed, and a plus icon.
     */
    private class TakePhotoViewHolder extends BaseViewHolder {
        RelativeLayout rlTakePhoto;
        RelativeLayout rlPreViewPhoto;
        TextView tvNeedPhotoCount;
        TextView tvTakePhotoCount;
        SimpleDraweeView sdPhoto;
        ImageView ivPlusPhoto;

        TakePhotoViewHolder(View itemView) {
            super(itemView);
            rlTakePhoto = itemView.findViewById(R.id.rlTakePhoto);
            rlPreViewPhoto = itemView.findViewById(R.id.rlPreViewPhoto);
            tvNeedPhotoCount = itemView.findViewById(R.id.tvNeedPhotoCount);
            tvTakePhotoCount = itemView.findViewById(R.id.tvTakePhotoCount);
            sdPhoto = itemView.findViewById(R.id.sdPhoto);
            ivPlusPhoto = itemView.findViewById(R.id.ivPlusPhoto);
        }
    }

    /**
     * The listener is read when a click happens, not when holders are built, so it can be set or
     * replaced after rows exist. Passing null turns off every callback.
     */
    public void setOnItemListener(OnItemListener onItemListener) {
        this.onItemListener = onItemListener;
    }

    /**
     * Callbacks for user actions. Each position is the holder's layout position at the time of the
     * action and indexes into the list given to the constructor.
     */
    public interface OnItemListener {

        void onFold(View v, int position);

        void onShowDescription(int position);

        void onTextClick(View v, int position);

        void onTextChanged(View v, int position, String content);

        void onTakePhoto(View v, int position);

        void onPhotoReview(View v, int position);

        /**
         * value is the index of the tapped option, 0 to 2, in question.getBranches() order.
         */
        void onClickSimpleSingle(View v, int position, int value);

        void onPlusPhoto(int position);

    }

    /**
     * Captures the holder when the listener is created and passes it to the two-argument onClick,
     * so the subclass can read the holder's current layout position at click time.
     */
    private abstract class ViewHolderChildClickListener implements View.OnClickListener {

        private BaseViewHolder mHolder;

        ViewHolderChildClickListener(BaseViewHolder holder) {
            mHolder = holder;
        }

        @Override
        public void onClick(View v) {
            onClick(v, mHolder);
        }

        public abstract void onClick(View v, BaseViewHolder holder);
    }
}
