/*
 * Renders one list row per TableCell in one of three layouts: a text field, a choice field filled
 * from a bottom popup, or a photo slot. Every edit is written straight back into the shared
 * tableCellList entries, and each change sets isDoSomething, which the owner reads and resets
 * through the accessor pair. A photo request goes out as a message to the supplied handler, and
 * the finished capture comes back as a TableTakePhotoEvent through EventBus, which the constructor
 * registers for. Each row stores its current position in a view tag, so listeners on recycled
 * views act on the right cell. The clickViewHolder fields remember the last-touched row, so that
 * later popup, photo and keyboard callbacks can update it.
 */
package com.galdelio.sszq.common.adapters.question;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.DigitsKeyListener;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.galdelio.common.listener.AdapterViewHolderTouchListener;
import com.galdelio.sszq.common.R;
import com.galdelio.sszq.common.SSZQBaseApplication;
import com.galdelio.sszq.common.entities.Branch;
import com.galdelio.sszq.common.entities.TableCell;
import com.galdelio.sszq.common.entities.TablePosition;
import com.galdelio.sszq.common.entities.TakePhotoObject;
import com.galdelio.sszq.common.entities.UploadFile;
import com.galdelio.sszq.common.entities.eventBus.TableTakePhotoEvent;
import com.galdelio.sszq.common.utils.FileUriUtil;
import com.galdelio.sszq.common.utils.FrescoUtil;
import com.galdelio.sszq.common.widgets.BranchPopupWindow;
import com.galdelio.sszq.common.widgets.SSZQDialogView;
import com.facebook.drawee.view.SimpleDraweeView;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.litepal.crud.DataSupport;

/**
 * 表格单元格填写内容的adapter
 *
 */
public class PriceCellAdapter extends BaseAdapter {

    //3种类型view
    private static final int BLANK = 0;
    /**
     * Together with BLANK, these are the view type ids returned by getItemViewType. ListView needs
     * them to lie in 0..getViewTypeCount()-1, so they have to stay 0, 1 and 2.
     */
    private static final int CHOICE = 1;
    private static final int TAKE_PHOTO = 2;

    private LayoutInflater inflater;
    private Activity activity;

    /**
     * Built lazily on the first choice tap and then reused for every choice row; its confirm
     * handler finds the target row through currentTP.
     */
    private BranchPopupWindow popupWindow;
    /**
     * Used to hide the soft keyboard of the blank row last touched, before a popup or photo action
     * takes over.
     */
    private InputMethodManager imm;

    /**
     * Holder of the text row last touched. removeAllFocus and the choice click read it to hide the
     * keyboard and to clear that row's focus in both the view and the model.
     */
    private ViewHolderBlank clickViewHolderBlank;
    /**
     * Set when a choice row is tapped. The popup confirm handler writes the new summary into it
     * and then clears it, and the dismiss listener uses it to remove the highlight.
     */
    private ViewHolderText clickViewHolderChoice;
    /**
     * Set when a photo row is tapped. Either the getPhoto event or the delete handler updates its
     * thumbnail and then sets it back to null.
     */
    private ViewHolderTakePhoto clickViewHolderTakePhoto;
    /**
     * Receives capture requests as what 100, with the row index in arg1.
     */
    private Handler takePhotoHandler;

    /**
     * Dirty flag, set on any real change to text, choices or photos and never cleared here except
     * through setDoSomething.
     */
    private boolean isDoSomething;

    /**
     * Row whose branches are currently shown in the popup. It is reused across openings, and its
     * column is always set to 1.
     */
    private TablePosition currentTP;
    /**
     * Shared with the caller and changed in place. Answers, branches, photos and isFocus flags are
     * all written straight into these cells.
     */
    private List<TableCell> tableCellList;
    /**
     * Directory holding local photo files, each named by its photo key.
     */
    private String picFileAddress;
    //pop的parent
    private View popParent;
    //是否禁用操作
    private boolean isDisableOperation;

    /**
     * Registering with EventBus here means photo results are delivered to this adapter from the
     * moment it exists.
     */
    public PriceCellAdapter(Activity activity, String picFileAddress, View popParent, boolean isDisableOperation, Handler takePhotoHandler, List<TableCell> tableCellList) {
        this.activity = activity;
        this.inflater = LayoutInflater.from(activity);
        this.picFileAddress = picFileAddress;
        this.popParent = popParent;
        this.isDisableOperation = isDisableOperation;
        this.takePhotoHandler = takePhotoHandler;
        this.tableCellList = tableCellList;
        imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        //注册eventbus
        EventBus.getDefault().register(this);
    }

    //复用同一个toast,避免多次覆盖
    private Toast mToast;

    /**
     * Reuses a single Toast, so repeated invalid-date warnings replace the text on screen instead
     * of queueing one after another.
     */
    public void showToast(String text) {
        if (mToast == null) {
            mToast = Toast.makeText(activity, text, Toast.LENGTH_SHORT);
        } else {
            mToast.setText(text);
            mToast.setDuration(Toast.LENGTH_SHORT);
        }
        mToast.show();
    }

    /**
     * Runs on the main thread because it touches views and calls notifyDataSetChanged.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onTableTakePhotoEvent(TableTakePhotoEvent event) {
        if (event == null) {
            return;
        }
        // Only the "getPhoto" type is handled; any other event type falls through and is ignored.
        switch (event.getType()) {
            case "getPhoto":
                //获取图片
                String key = event.getKey();
                if (TextUtils.isEmpty(key)) {
                    return;
                }
                // The event's row is used directly as a list index, so it must be a valid position
                // in tableCellList.
                int position = event.getRow();
                List<String> photos = new ArrayList<>();
                photos.add(key);
                // The key list is replaced by a one-element list, while the photo object is
                // appended to the existing object list. getTakePhotoView shows only the key of the
                // first object.
                tableCellList.get(position).setTake_photos(photos);

                TakePhotoObject takePhotoObject = new TakePhotoObject();
                takePhotoObject.setKey(key);
                takePhotoObject.setTime(SSZQBaseApplication.serverTime);
                // The cell's photo object list must already be non-null here. Unlike
                // getTakePhotoView, this line does not check for null.
                tableCellList.get(position).getTake_photo_objects().add(takePhotoObject);
                File file = new File(picFileAddress + "/" + key);
                // The thumbnail and the list refresh only happen when the file is present locally.
                // The holder reset and the dirty flag below apply in every case.
                if (file.exists()) {
                    if (clickViewHolderTakePhoto != null) {
                        //显示缩略图
                        Uri uri = Uri.parse("file://" + file.getAbsolutePath());
                        clickViewHolderTakePhoto.sdView.setImageURI(uri);
                    }
                    notifyDataSetChanged();
                }
                // Clearing the holder keeps a later event from drawing into a row view that has
                // since been recycled.
                clickViewHolderTakePhoto = null;
                // 标记已做过操作
                isDoSomething = true;
                break;
        }
    }

    @Override
    public int getViewTypeCount() {
        return 3;
    }

    @Override
    public int getCount() {
        return tableCellList != null ? tableCellList.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return tableCellList != null ? tableCellList.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0, so item ids carry no meaning for this adapter.
        return 0;
    }

    /**
     * Maps the three text types to BLANK, the two choice types to CHOICE and "photo" to
     * TAKE_PHOTO. Any other column type throws, so every cell must carry one of these six strings.
     */
    @Override
    public int getItemViewType(int position) {
        int type;
        TableCell tableCell = tableCellList.get(position);
        switch (tableCell.getColumn_type()) {
            case "number_blank":
            case "blank":
            case "date_blank":
                type = BLANK;
                break;
            case "single":
            case "multi":
                type = CHOICE;
                break;
            case "photo":
                type = TAKE_PHOTO;
                break;
            default:
                throw new RuntimeException("wtf?");
        }
        return type;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The same type decision drives which builder runs, and each builder only receives
        // convertViews of its own layout.
        int type = getItemViewType(position);
        View view;
        switch (type) {
            case BLANK:
                view = getBlankView(position, convertView, parent);
                break;
            case CHOICE:
                view = getChoiceView(position, convertView, parent);
                break;
            case TAKE_PHOTO:
                view = getTakePhotoView(position, convertView, parent);
                break;
            default:
                throw new RuntimeException("wtf?");
        }
        // Alternating row colours, for example white at position 2 and light gray at position 3.
        // The colour is set on every bind because a recycled view keeps its old background.
        if (position % 2 == 0) {
            view.setBackgroundResource(android.R.color.white);
        } else {
            view.setBackgroundResource(R.color.bg_light_gray);
        }
        return view;
    }

    /**
     * The touch listener and text watcher are attached once per inflated view, and both look up
     * their row through the EditText tag. That tag is refreshed on every bind, so after recycling
     * they act on the row currently shown.
     */
    private View getBlankView(final int position, View convertView, ViewGroup parent) {
        TableCell tableCell = tableCellList.get(position);
        ViewHolderBlank holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_price_cell_blank, parent, false);
            holder = new ViewHolderBlank();
            holder.tvCellName = (TextView) convertView.findViewById(R.id.tvCellName);
            holder.editText = (EditText) convertView.findViewById(R.id.et);
            holder.ivMustTake = (ImageView) convertView.findViewById(R.id.ivMustTake);
            // The tag carries the row index; the listeners read it back when an event fires.
            holder.editText.setTag(position);
            if (!isDisableOperation) {
                // When operation is disabled no touch listener is attached, and the field is also
                // disabled further down.
                holder.editText.setOnTouchListener(new AdapterViewHolderTouchListener(holder) {
                    @Override
                    public boolean onTouch(View view, MotionEvent event, Object o) {
                        // On finger up, the model focus is read before check() moves it to this
                        // row. Focus is requested only when neither the model nor the view already
                        // had it. Returning false lets the EditText still handle the touch itself,
                        // placing the cursor and showing the keyboard.
                        if (event.getAction() == MotionEvent.ACTION_UP) {
                            ViewHolderBlank holder = (ViewHolderBlank) o;
                            int position = (int) holder.editText.getTag();
                            boolean isFocus = tableCellList.get(position).isFocus;
                            check(position);
                            if (!isFocus && !holder.editText.isFocused()) {
                                holder.editText.requestFocus();
                                holder.editText.onWindowFocusChanged(true);
                            }
                            // Remembered so that a later choice or photo tap can hide this field's
                            // keyboard and clear its focus.
                            clickViewHolderBlank = holder;
                        }
                        return false;
                    }
                });
            }
            convertView.setTag(holder);
        } else {
            holder = (ViewHolderBlank) convertView.getTag();
            holder.editText.setTag(position);
        }

        // Input type, hint and length filter are reset on every bind, because a recycled view may
        // last have shown a different text type.
        String answer = null;
        switch (tableCell.getColumn_type()) {
            case "number_blank":
                answer = tableCell.getNumber_answer();
                // Numeric answers allow decimals and up to 1000 characters, and are stored as text
                // in number_answer.
                holder.editText.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
                holder.editText.setHint(R.string.waiting_input);

                holder.editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(1000)});
                break;
            case "blank":
                answer = tableCell.getString_answer();
                holder.editText.setInputType(InputType.TYPE_CLASS_TEXT);
                holder.editText.setHint(R.string.waiting_input);
                holder.editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(1000)});
                break;
            case "date_blank":
                answer = tableCell.getNumber_answer();
                holder.editText.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
                // The date field accepts only the digits 0 to 9 and at most six of them. The
                // watcher reads digits 3 to 4 as the month and digits 5 to 6 as the day, and
                // leaves the first two digits unchecked.
                holder.editText.setKeyListener(DigitsKeyListener.getInstance("0123456789"));
                holder.editText.setHint(activity.getString(R.string.date_format));
                holder.editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(6)});
                break;
        }

        // On a recycled view the watcher is already attached, so setText runs it again. Because
        // the text equals the stored answer, the dirty flag stays unchanged; for example, a stored
        // "12.5" rebinds as "12.5", which matches. On a freshly inflated view the watcher is only
        // added further down, so this first setText does not reach it.
        if (!TextUtils.isEmpty(answer)) {
            holder.editText.setText(answer);
            // Puts the cursor after the last character, so typing continues at the end.
            holder.editText.setSelection(answer.length());
        } else {
            holder.editText.setText(null);
        }

        // Brings the view's focus in line with the model's isFocus, so a recycled view does not
        // keep focus that belonged to another row.
        if (tableCell.isFocus) {
            if (!holder.editText.isFocused()) {
                holder.editText.requestFocus();
            }
        } else {
            if (holder.editText.isFocused()) {
                holder.editText.clearFocus();
            }
        }

        // Disabled rows show their stored answer in light gray and cannot be edited.
        if (!isDisableOperation) {
            holder.editText.setEnabled(true);
            holder.editText.setTextColor(ContextCompat.getColor(activity, android.R.color.black));
        } else {
            holder.editText.setEnabled(false);
            holder.editText.setTextColor(ContextCompat.getColor(activity, R.color.text_light_gray));
        }

        holder.tvCellName.setText(tableCell.getColumn_title());

        if (tableCell.is_required()) {
            holder.ivMustTake.setVisibility(View.VISIBLE);
        } else {
            holder.ivMustTake.setVisibility(View.GONE);
        }

        // hasWatcher ensures one watcher per holder, even though the watcher is added at bind time
        // rather than at inflation.
        if (!holder.hasWatcher) {
            holder.hasWatcher = true;
        holder.editText.addTextChangedListener(new MyTextWatcher(holder) {
            @Override
            public void afterTextChanged(Editable editable, ViewHolderBlank holder) {
                // The row is resolved when the text changes, not when the watcher is created,
                // because the view may have been recycled to another row since then.
                int position = (int) holder.editText.getTag();
                TableCell tableCell = tableCellList.get(position);
                String content = editable.toString();
                // The flag is set only when non-empty text differs from the stored answer. For
                // example, stored "abc" changed to "abcd" sets it, while clearing the field to ""
                // never does.
                if (!TextUtils.isEmpty(content)) {
                    switch (tableCell.getColumn_type()) {
                        case "blank":
                            String c1;
                            if (!TextUtils.isEmpty(tableCell.getString_answer())) {
                                c1 = tableCell.getString_answer();
                            } else {
                                c1 = "";
                            }
                            if (!c1.equals(content)) {
                                isDoSomething = true;
                            }
                            break;
                        case "number_blank":
                        case "date_blank":
                            String c2;
                            if (!TextUtils.isEmpty(tableCell.getNumber_answer())) {
                                c2 = tableCell.getNumber_answer();
                            } else {
                                c2 = "";
                            }
                            if (!c2.equals(content)) {
                                isDoSomething = true;
                            }
                            break;
                    }
                }

                // Writes the text back into the model. Numbers and plain text are stored as typed,
                // and dates only once they are complete and valid.
                switch (tableCell.getColumn_type()) {
                    case "number_blank":
                        tableCell.setNumber_answer(content);
                        break;
                    case "blank":
                        tableCell.setString_answer(content);
                        break;
                    // Date input is checked one digit at a time. A digit that makes the value
                    // invalid is cut off and a warning toast is shown, and the setText call runs
                    // this watcher again with the shorter text.
                    case "date_blank":
                        //00-00-00
                        String newStr = null;
                        // Any partial date clears the stored answer, so an incomplete date is
                        // never kept.
                        if (content.length() < 6) {
                            tableCell.setNumber_answer(null);
                        }
                        // With three digits, the third one is the month's tens digit and only 0 or
                        // 1 is allowed. For example, "232" has 2 > 1 and becomes "23".
                        if (content.length() == 3) {//月份首位是否为0或1
                            String p = content.substring(2);
                            int iP = Integer.parseInt(p);
                            if (iP > 1) {
                                newStr = content.substring(0, 2);
                            }
                        } else if (content.length() == 4) {//2-3是否为合法月份
                            String p = content.substring(2);
                            int iP = Integer.parseInt(p);
                            if (iP > 12) {
                                newStr = content.substring(0, 3);
                            }
                        } else if (content.length() == 5) {//4是否为日
                            String p = content.substring(4);
                            String mon = content.substring(2, 4);
                            int iP = Integer.parseInt(p);
                            int iM = Integer.parseInt(mon);
                            if (iP > 3 || (iM == 2 && iP == 3)) {
                                newStr = content.substring(0, 4);
                            }
                        } else if (content.length() == 6) {//5是否为日
                            // Only a complete six-digit value whose day is at most 31 is stored.
                            // Shorter input has cleared the stored number_answer above.
                            String p = content.substring(4);
                            int iP = Integer.parseInt(p);
                            // For example, "230135" has day 35 > 31 and becomes "23013", while
                            // "230131" is stored as it is.
                            if (iP > 31) {
                                newStr = content.substring(0, 5);
                            } else {
                                tableCell.setNumber_answer(String.valueOf(content));
                            }
                        } else if (content.length() > 6) {
                            // Pasted text longer than six digits is cut to six without a toast.
                            // The setText call runs the watcher again, and that second pass checks
                            // and stores the six-digit value.
                            String subStr = content.substring(0, 6);
                            holder.editText.setText(subStr);
                            holder.editText.setSelection(subStr.length());
                            return;
                        }
                        // The warning only appears when a digit was actually removed by the checks
                        // above.
                        if (newStr != null) {
                            holder.editText.setText(newStr);
                            holder.editText.setSelection(newStr.length());
                            showToast(activity.getString(R.string.pls_input_right_date_format));
                        }
                        break;
                }
            }
        });
        }

        return convertView;
    }

    /**
     * Shows the current selection as text; the actual choice is made in the popup opened by the
     * click listener.
     */
    private View getChoiceView(int position, View convertView, ViewGroup parent) {
        TableCell tableCell = tableCellList.get(position);
        ViewHolderText holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_price_cell_choice, parent, false);
            holder = new ViewHolderText();
            holder.tvCellName = (TextView) convertView.findViewById(R.id.tvCellName);
            holder.tvChoice = (TextView) convertView.findViewById(R.id.tvChoice);
            holder.ivMustTake = (ImageView) convertView.findViewById(R.id.ivMustTake);
            // The row index travels in the tag so the shared click listener can find the cell it
            // belongs to after recycling.
            holder.tvChoice.setTag(position);
            if (!isDisableOperation) {
                // A tap hides the keyboard, clears focus in the text rows, remembers this holder
                // and opens the popup for the row in the tag.
                holder.tvChoice.setOnClickListener(new ViewHolderTextOnClickListener(holder) {
                    @Override
                    public void onClick(View view, ViewHolderText holder) {
                        if (imm.isActive()) {//隐藏键盘
                            if (clickViewHolderBlank != null) {
                                imm.hideSoftInputFromWindow(clickViewHolderBlank.editText.getWindowToken(), 0);
                            }
                        }
                        //清除所有焦点
                        removeAllFocus();
                        clickViewHolderChoice = holder;
                        int position = (int) holder.tvChoice.getTag();
                        showPopupWindow(position);
                    }
                });
            }
            convertView.setTag(holder);
        } else {
            holder = (ViewHolderText) convertView.getTag();
            holder.tvChoice.setTag(position);
        }
        // A single-choice cell shows the first selected branch. A multi-choice cell joins all
        // selected branches with commas, for example A and C selected gives "A,C"; with nothing
        // selected the text is empty.
        String unNullStrAnswer = null;
        if (tableCell.getColumn_type().equals("single")) {
            for (Branch branch : tableCell.getBranches()) {
                if (branch.isSelected()) {
                    unNullStrAnswer = branch.getDisplay_value();
                    break;
                }
            }
        } else {
            StringBuilder sb = new StringBuilder();
            for (Branch branch : tableCell.getBranches()) {
                if (branch.isSelected()) {
                    sb.append(branch.getDisplay_value());
                    sb.append(",");
                }
            }
            // Removes the trailing comma left by the loop above.
            if (sb.length() > 0) {
                unNullStrAnswer = sb.deleteCharAt(sb.length() - 1).toString();
            }
        }

        if (!TextUtils.isEmpty(unNullStrAnswer)) {
            holder.tvChoice.setText(unNullStrAnswer);
        } else {
            holder.tvChoice.setText(null);
        }

        if (!isDisableOperation) {
            holder.tvChoice.setEnabled(true);
            holder.tvChoice.setTextColor(ContextCompat.getColor(activity, android.R.color.black));
        } else {
            holder.tvChoice.setEnabled(false);
            holder.tvChoice.setTextColor(ContextCompat.getColor(activity, R.color.text_light_gray));
        }

        holder.tvCellName.setText(tableCell.getColumn_title());

        if (tableCell.is_required()) {
            holder.ivMustTake.setVisibility(View.VISIBLE);
        } else {
            holder.ivMustTake.setVisibility(View.GONE);
        }

        return convertView;
    }

    /**
     * The click listener is attached even when operation is disabled, so an existing photo can
     * still be opened. In that case a null handler is passed to the dialog and no new capture is
     * requested.
     */
    private View getTakePhotoView(int position, View convertView, ViewGroup parent) {
        ViewHolderTakePhoto holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_price_cell_photo, parent, false);
            holder = new ViewHolderTakePhoto();
            holder.tvCellName = (TextView) convertView.findViewById(R.id.tvCellName);
            holder.sdView = (SimpleDraweeView) convertView.findViewById(R.id.sdView);
            holder.ivMustTake = (ImageView) convertView.findViewById(R.id.ivMustTake);
            holder.ivIcon = (ImageView) convertView.findViewById(R.id.ivIcon);
            holder.rlTakePhoto = (RelativeLayout) convertView.findViewById(R.id.rlTakePhoto);
            holder.rlTakePhoto.setTag(position);
            holder.rlTakePhoto.setOnClickListener(new ViewHolderTakePhotoOnClickListener(holder) {
                @Override
                public void onClick(View view, ViewHolderTakePhoto holder) {
                    //清除所有焦点
                    removeAllFocus();
                    clickViewHolderTakePhoto = holder;
                    final int position = (int) holder.rlTakePhoto.getTag();
                    final TableCell tableCell = tableCellList.get(position);
                    // Only the first photo object's key counts as the cell's photo.
                    String key = null;
                    if (tableCell.getTake_photo_objects() != null && tableCell.getTake_photo_objects().size() > 0) {
                        TakePhotoObject takePhotoObject = tableCell.getTake_photo_objects().get(0);
                        key = takePhotoObject.getKey();
                    }
                    // With an existing photo, the tap opens the large image dialog; otherwise it
                    // asks the owner to take a photo, unless operation is disabled.
                    if (!TextUtils.isEmpty(key)) {
                        Handler handler = null;
                        if (isDisableOperation) {
                            //禁用操作
                            handler = null;
                        } else {
                            final String s = key;
                            // When the dialog sends what 0, the photo is deleted. UploadFile rows
                            // with this file_key are removed through LitePal, the key list is
                            // cleared, the first photo object is deleted from the database, and
                            // the object list is emptied. The thumbnail is then set back to the
                            // take-photo image. position and s are captured when the tap happens.
                            handler = new Handler(msg -> {
                                if (msg.what == 0) {
                                    DataSupport.deleteAll(UploadFile.class, "file_key = ?", s);
                                    tableCellList.get(position).getTake_photos().clear();
                                    tableCellList.get(position).getTake_photo_objects().get(0).delete();
                                    tableCellList.get(position).getTake_photo_objects().clear();

                                    // A res: URI with the drawable id as its path, which Fresco
                                    // can load as a local resource.
                                    Uri uri = new Uri.Builder()
                                            .scheme("res")
                                            .path(String.valueOf(R.drawable.bt_table_take_photo))
                                            .build();
                                    // Relies on clickViewHolderTakePhoto still pointing at the
                                    // holder set by this same tap.
                                    clickViewHolderTakePhoto.sdView.setImageURI(uri);
                                    clickViewHolderTakePhoto = null;
                                    // 标记已做过操作
                                    isDoSomething = true;
                                }
                                return false;
                            });
                        }
                        SSZQDialogView.showBigImageDialog(activity, picFileAddress, key, handler);
                    } else {
                        if (!isDisableOperation) {
                            takePhoto(position);
                        }
                    }
                }
            });
            convertView.setTag(holder);
        } else {
            holder = (ViewHolderTakePhoto) convertView.getTag();
            holder.rlTakePhoto.setTag(position);
        }

        // When binding, a local file for the key is preferred; otherwise a remote thumbnail URL is
        // built by FileUriUtil from the key with the argument 100.
        TableCell tableCell = tableCellList.get(position);
        String key = null;
        if (tableCell.getTake_photo_objects() != null && tableCell.getTake_photo_objects().size() > 0) {
            TakePhotoObject takePhotoObject = tableCell.getTake_photo_objects().get(0);
            key = takePhotoObject.getKey();
        }
        if (!TextUtils.isEmpty(key)) {
            File file = new File(picFileAddress + "/" + key);
            Uri uri;
            if (file.exists()) {
                uri = Uri.parse("file://" + file.getAbsolutePath());
            } else {
                uri = Uri.parse(FileUriUtil.getQiNiuThumbnailUrl(key, 100));
            }
            FrescoUtil.showBigPictureUseFrescoView(holder.sdView, uri);
            holder.sdView.setVisibility(View.VISIBLE);
            holder.ivIcon.setVisibility(View.GONE);
        } else {
            // INVISIBLE rather than GONE keeps the image's space in the layout while the camera
            // icon is shown in its place.
            holder.sdView.setVisibility(View.INVISIBLE);
            holder.ivIcon.setVisibility(View.VISIBLE);
        }

        holder.tvCellName.setText(tableCell.getColumn_title());

        if (tableCell.is_required()) {
            holder.ivMustTake.setVisibility(View.VISIBLE);
        } else {
            holder.ivMustTake.setVisibility(View.GONE);
        }

        return convertView;
    }

    /**
     * Lets the owner find out whether the user has changed anything since the flag was last reset.
     */
    public boolean isDoSomething() {
        return isDoSomething;
    }

    public void setDoSomething(boolean doSomething) {
        isDoSomething = doSomething;
    }

    /**
     * 仅让当前位置所在行拥有焦点
     *
     * @param position
     */
    private void check(int position) {
        // Clears isFocus on every cell and then sets it on this row, so at most one cell is marked
        // focused after the call.
        for (TableCell tc : tableCellList) {
            tc.isFocus = false;
        }
        tableCellList.get(position).isFocus = true;
    }

    /**
     * 清除所有焦点
     */
    private void removeAllFocus() {
        // Hides the keyboard and clears focus in both the view and the model for the last text row
        // and the last choice row. The row indexes come from the holders' tags, so they refer to
        // whichever row those views currently show.
        if (imm.isActive()) {//隐藏键盘
            if (clickViewHolderBlank != null) {
                imm.hideSoftInputFromWindow(clickViewHolderBlank.editText.getWindowToken(), 0);
            }
        }
        if (clickViewHolderBlank != null) {
            clickViewHolderBlank.editText.clearFocus();
            int position = (int) clickViewHolderBlank.editText.getTag();
            tableCellList.get(position).isFocus = false;
        }
        if (clickViewHolderChoice != null) {
            clickViewHolderChoice.tvChoice.clearFocus();
            int position = (int) clickViewHolderChoice.tvChoice.getTag();
            tableCellList.get(position).isFocus = false;
        }
    }

    /**
     * Hands the capture to the owner's handler with what 100 and the row in arg1.
     * onTableTakePhotoEvent handles the matching getPhoto event, which carries that row and the
     * new file key.
     */
    private void takePhoto(int position) {
        Message message = takePhotoHandler.obtainMessage();
        message.what = 100;
        message.arg1 = position;
        takePhotoHandler.sendMessage(message);
    }


    /**
     * The popup and its handler are created only once, and the handler reads its target row from
     * currentTP, so currentTP has to be updated before each showing. On confirm (what 999), the
     * cell's branches are replaced by the list in msg.obj and the summary text of the tapped row
     * is rewritten.
     */
    private void showPopupWindow(int position) {
        if (popupWindow == null) {
            popupWindow = new BranchPopupWindow(activity, new Handler(msg -> {
                if (msg.what == 999) {//确定
                    if (currentTP == null) {
                        return false;
                    }
                    int currentPosition = currentTP.getRow();
                    // msg.obj is expected to hold the popup's edited List of Branch; the cast is
                    // not checked.
                    List<Branch> branches = (List<Branch>) msg.obj;

                    // Clearing and refilling the list keeps the cell's own list instance in place
                    // rather than swapping in the popup's list.
                    tableCellList.get(currentPosition).getBranches().clear();
                    tableCellList.get(currentPosition).getBranches().addAll(branches);

                    TableCell tableCell = tableCellList.get(currentPosition);

                    if (tableCell.getColumn_type().equals("single")) {
                        for (Branch branch : tableCell.getBranches()) {
                            if (branch.isSelected()) {
                                // The dirty flag is set only when at least one branch is selected;
                                // confirming with nothing selected leaves it unchanged.
                                isDoSomething = true;
                                clickViewHolderChoice.tvChoice.setText(branch.getDisplay_value());
                                break;
                            }
                        }
                    } else {
                        StringBuilder sb = new StringBuilder();
                        for (Branch branch : tableCell.getBranches()) {
                            if (branch.isSelected()) {
                                isDoSomething = true;
                                sb.append(branch.getDisplay_value());
                                sb.append(",");
                            }
                        }
                        if (sb.length() > 0) {
                            sb.deleteCharAt(sb.length() - 1);
                        }
                        clickViewHolderChoice.tvChoice.setText(sb.toString());
                    }
                    clickViewHolderChoice = null;
                }
                return false;
            }));
            // When the popup closes while a choice holder is still set, for example through the
            // back key, the tapped row's highlight is removed.
            popupWindow.setOnDismissListener(() -> {
                if (clickViewHolderChoice != null) //pop显示,返回键取消，需去除选中态
                {
                    clickViewHolderChoice.tvChoice.setBackgroundResource(R.color.transparent);
                }
            });
        }

        TableCell tc = tableCellList.get(position);

        if (currentTP == null) {
            currentTP = new TablePosition();
        }
        // The row is recorded for the confirm handler; the column is fixed at 1.
        currentTP.setRow(position);
        currentTP.setColumn(1);
        //PopUpWindow内容设置
        //isSingle 勾选单选or多选
        popupWindow.setData(tc.getBranches(), tc.getColumn_type().equals("single"));

        // 让PopUpWindow显示在屏幕底部
        popupWindow.showAtLocation(popParent, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
        // Highlights the tapped choice field while the popup is open.
        if (clickViewHolderChoice != null) {//弹出 和 选择后
            clickViewHolderChoice.tvChoice.setBackgroundResource(R.color.click_white);
        }
    }

    /**
     * Views of a text row. hasWatcher records that its single text watcher has already been
     * attached.
     */
    private class ViewHolderBlank {
        TextView tvCellName;
        EditText editText;
        ImageView ivMustTake;
        boolean hasWatcher;
    }

    private class ViewHolderText {
        TextView tvCellName;
        TextView tvChoice;
        ImageView ivMustTake;
    }

    private class ViewHolderTakePhoto {
        TextView tvCellName;
        SimpleDraweeView sdView;
        ImageView ivMustTake, ivIcon;
        RelativeLayout rlTakePhoto;
    }

    /**
     * Binds a holder to the watcher so the callback receives it; only afterTextChanged is
     * forwarded, and the other two callbacks do nothing.
     */
    private abstract class MyTextWatcher implements TextWatcher {

        private ViewHolderBlank mHolder;

        MyTextWatcher(ViewHolderBlank holder) {
            mHolder = holder;
        }

        @Override
        public void afterTextChanged(Editable editable) {
            afterTextChanged(editable, mHolder);
        }

        @Override
        public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
        }

        public abstract void afterTextChanged(Editable editable, ViewHolderBlank holder);
    }

    /**
     * Binds a choice holder to the click listener so onClick can read the row tag of the view that
     * was tapped.
     */
    private abstract class ViewHolderTextOnClickListener implements View.OnClickListener {
        private ViewHolderText mHolder;

        ViewHolderTextOnClickListener(ViewHolderText holder) {
            mHolder = holder;
        }

        @Override
        public void onClick(View v) {
            onClick(v, mHolder);
        }

        public abstract void onClick(View v, ViewHolderText holder);
    }

    /**
     * Binds a photo holder to the click listener in the same way, for the photo slot.
     */
    private abstract class ViewHolderTakePhotoOnClickListener implements View.OnClickListener {
        private ViewHolderTakePhoto mHolder;

        ViewHolderTakePhotoOnClickListener(ViewHolderTakePhoto holder) {
            mHolder = holder;
        }

        @Override
        public void onClick(View v) {
            onClick(v, mHolder);
        }

        public abstract void onClick(View v, ViewHolderTakePhoto holder);
    }
}
