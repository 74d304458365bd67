/*
 * Binds an answer table to a fixed-header table view. Row -1 holds the column titles and column -1
 * holds the row names. Every other cell is chosen by its column_type: a text, number or date
 * field, a choice picker, a photo slot or a true/false switch. Edits are written straight into the
 * shared TableRow and TableCell objects, and isAnswer then recomputes whether that row is
 * complete. Outside the dealer app an extra column 0 holds a per-row exist switch; turning it off
 * greys out and disables the row's cells through refreshRow. Photos go out as a message on
 * takePhotoHandler and come back as a getPhoto TableTakePhotoEvent received over EventBus.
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
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.galdelio.common.listener.AdapterViewHolderTouchListener;
import com.galdelio.common.util.ScreenUtil;
import com.galdelio.common.util.StringUtil;
import com.galdelio.sszq.common.R;
import com.galdelio.sszq.common.SSZQBaseApplication;
import com.galdelio.sszq.common.entities.Branch;
import com.galdelio.sszq.common.entities.ColumnDefine;
import com.galdelio.sszq.common.entities.TableCell;
import com.galdelio.sszq.common.entities.TablePosition;
import com.galdelio.sszq.common.entities.TableRow;
import com.galdelio.sszq.common.entities.TakePhotoObject;
import com.galdelio.sszq.common.entities.UploadFile;
import com.galdelio.sszq.common.entities.eventBus.TableTakePhotoEvent;
import com.galdelio.sszq.common.utils.FileUriUtil;
import com.galdelio.sszq.common.widgets.BranchPopupWindow;
import com.galdelio.sszq.common.widgets.SSZQDialogView;
import com.facebook.drawee.view.SimpleDraweeView;
import com.inqbarna.tablefixheaders.adapters.BaseTableAdapter;
import com.kyleduo.switchbutton.SwitchButton;

import java.io.File;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.litepal.crud.DataSupport;

/**
 * Table coordinates follow the base adapter: row -1 and column -1 are the header row and the name
 * column. Outside the dealer app, table column 0 is the exist switch and a data column c maps to
 * cell c - 1. In the dealer app, table columns are used as cell indices as they are. Holders read
 * their TablePosition from a view tag when an event fires, so a recycled view writes to the cell
 * it currently shows.
 */
public class TableAdapter extends BaseTableAdapter {
    private Activity activity;
    /**
     * Shared model, edited in place. It holds the answers, photo keys, branch selections, each
     * row's is_exist, answer and isChange values, and each cell's isFocus flag, so views rebuilt
     * on scroll redraw from it.
     */
    private List<TableRow> tableRows;
    private String activityId;
    private String questionId;
    /**
     * Directory searched for photo files: a key k is looked up as picFileAddress/k, and a missing
     * file falls back to a remote thumbnail URL.
     */
    private String picFileAddress;
    /**
     * Column definitions with the name column first: table column c reads headers.get(c + 1), so
     * index 0 titles column -1, which is why getColumnCount subtracts one.
     */
    private List<ColumnDefine> headers;
    private LayoutInflater inflater;
    /**
     * Views currently bound, keyed by "row,column" using the table column, not the cell index.
     * getView keeps one key per view, and refreshRow walks this map to restyle a row without a
     * full redraw.
     */
    private HashMap<String, View> views;
    private Handler takePhotoHandler;//点击拍照后，通知页面进行拍照
    private InputMethodManager imm;
    /**
     * Last blank cell touched. Its window token is used to hide the keyboard, and its tag is used
     * to clear that cell's isFocus.
     */
    private ViewHolderBlank clickViewHolderBlank;
    /**
     * Choice cell whose popup is open. The popup handler writes the new summary into it and then
     * sets it to null; the dismiss listener resets its highlight.
     */
    private ViewHolderText clickViewHolderChoice;
    /**
     * Photo cell tapped last. The getPhoto event and the delete handler both update its image and
     * then set it back to null.
     */
    private ViewHolderTakePhoto clickViewHolderTakePhoto;
    private BranchPopupWindow popupWindow;
    private boolean isDisableOperation;//是否禁止操作
    /**
     * Cell the shared popup is editing. It is set on each showPopupWindow call because the popup
     * and its handler are created once and reused for every choice cell.
     */
    private TablePosition currentTP;
    /**
     * True when the running package name matches one fixed value. In that mode no exist column is
     * shown and table columns equal cell indices.
     */
    private boolean isDealerApp;

    /**
     * Handles photo results of type getPhoto with a non-empty key; events of other types are
     * ignored. The event's row and column are cell indices, as sent by takePhoto. The cell's photo
     * list and upload objects are replaced by one-element lists holding the new key, so each new
     * photo replaces the old one.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)  // 订阅者，运行在主线程
    public void onTableTakePhotoEvent(TableTakePhotoEvent event) {
        if (event == null) return;
        if (event.getType().equals("getPhoto")) {
            String key = event.getKey();
            if (TextUtils.isEmpty(key)) return;
            int row = event.getRow();
            int column = event.getColumn();
            //1.记录相片key
            List<String> takePhotos = new ArrayList<>();
            takePhotos.add(key);
            ((TableCell) tableRows.get(row).getCells().get(column)).setTake_photos(takePhotos);
            //2.保存上传相片实体
            List<TakePhotoObject> takePhotoObjects = new ArrayList<>();
            TakePhotoObject photoObject = new TakePhotoObject();
            photoObject.setServerActivityId(activityId);
            photoObject.setServerQuestionId(questionId);
            photoObject.setKey(key);
            photoObject.setTime(SSZQBaseApplication.serverTime);
            takePhotoObjects.add(photoObject);
            ((TableCell) tableRows.get(row).getCells().get(column)).setTake_photo_objects(takePhotoObjects);
            //3.鉴定是否填写完整
            isAnswer(row);
            //4.刷新当前picture
            File file = new File(picFileAddress + "/" + key);
            // The image and table are refreshed only when the file is already on disk; otherwise
            // the model is updated but the screen shows the old image until the cell is rebound.
            if (file.exists()) {
                if (clickViewHolderTakePhoto != null) {
                    // The tapped holder shows the new file at once, and notifyDataSetChanged then
                    // rebinds the visible cells from the model.
                    Uri uri = Uri.parse("file://" + file.getAbsolutePath());
                    clickViewHolderTakePhoto.sdView.setImageURI(uri);
                }
                notifyDataSetChanged();
            }
            // Cleared whether or not anything was drawn, so a later event does not repaint this
            // holder.
            clickViewHolderTakePhoto = null;
        }
    }

    /**
     * Keeps references to the caller's lists, so edits made here are seen through the caller's
     * references too. The adapter subscribes to the default EventBus here, which is what lets
     * onTableTakePhotoEvent receive posts.
     */
    public TableAdapter(Activity _activity, String _activityId, String _questionId, String _picFileAddress, List<ColumnDefine> _headers, List<TableRow> _tableRows, boolean _isDisableOperation, Handler _takePhotoHandler) {
        super();
        this.activity = _activity;
        this.activityId = _activityId;
        this.questionId = _questionId;
        this.picFileAddress = _picFileAddress;
        this.tableRows = _tableRows;
        this.headers = _headers;
        this.isDisableOperation = _isDisableOperation;
        this.takePhotoHandler = _takePhotoHandler;
        this.inflater = LayoutInflater.from(activity);
        this.views = new HashMap<>();
        this.imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        EventBus.getDefault().register(this);
        isDealerApp = SSZQBaseApplication.currentPackage.equals("com.galdelio.mengniu_dealer");
    }

    /**
     * Replaces the model list by reference and asks the table to rebind the visible cells from it.
     */
    public void setTableRows(List<TableRow> _tableRows) {
        tableRows = _tableRows;
        notifyDataSetChanged();
    }

    /**
     * 行
     */
    @Override
    public int getRowCount() {
        // Counts data rows only; the header row -1 is not part of the count.
        return tableRows.size();
    }

    /**
     * 列
     */
    @Override
    public int getColumnCount() {
        // headers includes the name column, which the base adapter addresses as -1, so that entry
        // is not counted; the exist column, when present, has its own header entry and is counted.
        return headers.size() - 1;
    }

    /**
     * Builds one cell view. The view type picks the builder, and before the data builders run, the
     * TablePosition column is turned into a cell index. Example outside the dealer app: table
     * column 3 becomes cell 2, and column 0 becomes -1 for the exist switch.
     */
    @Override
    public View getView(int row, int column, View convertView, ViewGroup parent) {
        TablePosition tablePosition = new TablePosition();
        tablePosition.setRow(row);
        tablePosition.setColumn(column);
        int _column = column;
        if (!isDealerApp) {
            _column = _column - 1;
        }
        View _view;
        switch (getItemViewType(row, column)) {
            case 0:
                /**
                 * 首行
                 */
                _view = getRowHeader(tablePosition, convertView, parent);
                break;
            case 1:
                /**
                 * 首列
                 */
                _view = getFirstColumn(tablePosition, convertView, parent);
                break;
            case 2:
                /**
                 * 填空
                 */
                tablePosition.setColumn(_column);
                _view = getBlankView(tablePosition, convertView, parent);
                break;
            case 3:
                /**
                 * 单选/多选
                 */
                tablePosition.setColumn(_column);
                _view = getChoiceView(tablePosition, convertView, parent);
                break;
            case 4:
                /**
                 * 图片
                 */
                tablePosition.setColumn(_column);
                _view = getTakePhotoView(tablePosition, convertView, parent);
                break;
            case 5:
                /**
                 * 判断
                 */
                tablePosition.setColumn(_column);
                _view = getJudgeView(tablePosition, convertView, parent);
                break;
            case 6:
                /**
                 * 是否存在
                 */
                if (isDealerApp) {
                    _column = _column - 1;
                }
                // Type 6 is returned only when isDealerApp is false, so _column is already 0 - 1 =
                // -1 here; refreshRow relies on that -1 to recognise the exist switch.
                tablePosition.setColumn(_column);
                _view = getIsExistView(tablePosition, convertView, parent);
                break;
            default:
                throw new RuntimeException("error,type is not find");
        }
        // Even rows get light grey and odd rows white. This is reset on every bind because
        // convertView may come from a row of the other parity.
        if (row % 2 == 0) {
            _view.setBackgroundResource(R.color.bg_light_gray);
        } else {
            _view.setBackgroundResource(android.R.color.white);
        }
        // Removes whatever key still maps to this recycled view before storing it under its new
        // position, so refreshRow does not restyle a view that now shows another row.
        views.values().remove(_view);
        views.put(row + "," + column, _view);
        return _view;
    }

    /**
     * 刷新本行
     *
     * @param _row    行
     * @param isExist 该行是否存在
     */
    private void refreshRow(int _row, boolean isExist) {
        // Only views in the map are restyled; cells not on screen pick up the new state from
        // tableRows when getView binds them. The name-column view also holds a ViewHolderText, so
        // its text turns black or light grey here along with the choice cells.
        for (Map.Entry<String, View> viewEntry : views.entrySet()) {
            if (viewEntry.getKey().split(",")[0].equals("" + _row)) {
                View _view = viewEntry.getValue();
                Object o = _view.getTag();
                if (o instanceof ViewHolderBlank) {
                    ViewHolderBlank holder = (ViewHolderBlank) o;
                    if (isExist) {
                        holder.editText.setEnabled(true);
                        holder.editText.setTextColor(ContextCompat.getColor(activity, android.R.color.black));
                    } else {
                        holder.editText.setEnabled(false);
                        holder.editText.setTextColor(ContextCompat.getColor(activity, R.color.text_light_gray));
                    }
                } else if (o instanceof ViewHolderText) {
                    ViewHolderText holder = (ViewHolderText) o;
                    if (isExist) {
                        holder.textView.setEnabled(true);
                        holder.textView.setTextColor(ContextCompat.getColor(activity, android.R.color.black));
                    } else {
                        holder.textView.setEnabled(false);
                        holder.textView.setTextColor(ContextCompat.getColor(activity, R.color.text_light_gray));
                    }
                } else if (o instanceof ViewHolderTakePhoto) {
                    ViewHolderTakePhoto holder = (ViewHolderTakePhoto) o;
                    // The tag holds the cell index set in getView, so it can index getCells
                    // directly. The image choice repeats getTakePhotoView's order: local file,
                    // remote thumbnail, then an enabled or disabled placeholder.
                    TablePosition tablePosition = (TablePosition) holder.sdView.getTag();
                    //1.刷新uri
                    Uri uri;
                    TableCell tableCell = tableRows.get(tablePosition.getRow()).getCells().get(tablePosition.getColumn());
                    String key = null;
                    if (tableCell.getTake_photos() != null && tableCell.getTake_photos().size() > 0) {
                        key = tableCell.getTake_photos().get(0);
                    }
                    if (!TextUtils.isEmpty(key)) {
                        File file = new File(picFileAddress + "/" + tableCell.getTake_photos().get(0));
                        if (file.exists()) {
                            uri = Uri.parse("file://" + file.getAbsolutePath());
                        } else {
                            uri = Uri.parse(FileUriUtil.getQiNiuThumbnailUrl(tableCell.getTake_photos().get(0), 100));
                        }
                    } else {
                        if (isExist) {
                            uri = new Uri.Builder().scheme("res").path(String.valueOf(R.drawable.bt_table_take_photo)).build();
                        } else {
                            uri = new Uri.Builder().scheme("res").path(String.valueOf(R.drawable.bt_table_take_photo_disable)).build();
                        }
                    }
                    holder.sdView.setImageURI(uri);
                    //2.刷新是否可用
                    if (isExist) {
                        holder.sdView.setEnabled(true);
                    } else {
                        holder.sdView.setEnabled(false);
                    }
                } else if (o instanceof ViewHolderJudge) {
                    ViewHolderJudge holder = (ViewHolderJudge) o;
                    TablePosition tablePosition = (TablePosition) holder.switchButton.getTag();
                    // The row-exists switch carries column -1 in its tag and is left untouched,
                    // so a row switched off can be switched back on.
                    if (tablePosition.getColumn() == -1) {
                        continue;
                    }
                    if (isExist) {
                        holder.switchButton.setEnabled(true);
                    } else {
                        holder.switchButton.setEnabled(false);
                    }
                }
            }
        }
    }

    /**
     * 首行
     */
    private View getRowHeader(TablePosition _tablePosition, View convertView, ViewGroup parent) {
        ViewHolderText holder;
        if (null == convertView) {
            convertView = inflater.inflate(R.layout.item_table_row_header, parent, false);
            holder = new ViewHolderText();
            holder.textView = (TextView) convertView.findViewById(R.id.tvRowHeader);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolderText) convertView.getTag();
        }
        // Only the name column's header shows the right divider line. Visibility is set on every
        // bind because header views are recycled.
        if (_tablePosition.getColumn() == -1) {
            convertView.findViewById(R.id.ivRightLine).setVisibility(View.VISIBLE);
        } else {
            convertView.findViewById(R.id.ivRightLine).setVisibility(View.GONE);
        }
        // headers is offset by one: column -1 reads headers.get(0), and column 0 reads
        // headers.get(1).
        ColumnDefine columnDefine = headers.get(_tablePosition.getColumn() + 1);
        // A non-empty number_unit is appended after a slash; for example, title Stock and unit box
        // show Stock/box.
        if (!TextUtils.isEmpty(columnDefine.getNumber_unit())) {
            holder.textView.setText(MessageFormat.format("{0}/{1}", columnDefine.getColumn_title(), columnDefine.getNumber_unit()));
        } else {
            holder.textView.setText(columnDefine.getColumn_title());
        }
        return convertView;
    }

    /**
     * 第一列
     */
    private View getFirstColumn(TablePosition _tablePosition, View convertView, ViewGroup parent) {
        TableRow tableRow = tableRows.get(_tablePosition.getRow());
        ViewHolderText holder;
        if (null == convertView) {
            convertView = inflater.inflate(R.layout.item_table_column_header, parent, false);
            holder = new ViewHolderText();
            holder.textView = (TextView) convertView.findViewById(R.id.tvRowHeader);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolderText) convertView.getTag();
        }
        // Absent rows show their name in middle grey and present rows in black, set on each bind
        // since the view may be reused.
        if (tableRow.is_exist()) {
            holder.textView.setTextColor(ContextCompat.getColor(activity, android.R.color.black));
        } else {
            holder.textView.setTextColor(ContextCompat.getColor(activity, R.color.text_middle_gray));
        }
        holder.textView.setText(tableRow.getFirst_name());
        return convertView;
    }

    /**
     * 可否选择按钮
     */
    private View getIsExistView(TablePosition _tablePosition, View convertView, ViewGroup parent) {
        // Exist switch for one row. When it is turned off, the row's other cells are disabled
        // through refreshRow, and isAnswer counts the row as answered.
        TableRow tableRow = tableRows.get(_tablePosition.getRow());
        ViewHolderJudge holder;
        if (null == convertView) {
            convertView = inflater.inflate(R.layout.item_table_column_judge, parent, false);
            holder = new ViewHolderJudge();
            holder.switchButton = (SwitchButton) convertView.findViewById(R.id.switchButton);
            if (isDisableOperation) {
                holder.switchButton.setEnabled(false);
            } else {
                holder.switchButton.setEnabled(true);
            }
            convertView.setTag(holder);
            holder.switchButton.setTag(_tablePosition);
        } else {
            holder = (ViewHolderJudge) convertView.getTag();
            holder.switchButton.setTag(_tablePosition);
        }
        // The listener is replaced on every bind and is set before the checked state is synced. If
        // a recycled switch differs from the row, setChecked fires it with the row's own value:
        // is_exist is rewritten unchanged, and refreshRow and isAnswer run again.
        holder.switchButton.setOnCheckedChangeListener(new ViewHolderSwitchButtonOnCheckedChangeListener(holder) {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked, ViewHolderJudge mHolder) {
                removeAllFocus();
                TablePosition _tablePosition = (TablePosition) mHolder.switchButton.getTag();
                tableRows.get(_tablePosition.getRow()).setIs_exist(isChecked);
                //更新本行
                refreshRow(_tablePosition.getRow(), isChecked);
                isAnswer(_tablePosition.getRow());
            }
        });
        // setChecked is called only when the state differs, so binding a switch already in the
        // right state does not run the listener.
        if (tableRow.is_exist()) {
            if (!holder.switchButton.isChecked()) {
                holder.switchButton.setChecked(true);
            }
        } else {
            if (holder.switchButton.isChecked()) {
                holder.switchButton.setChecked(false);
            }
        }
        return convertView;
    }

    /**
     * Captures the holder at creation so the callback receives it; the position is still read from
     * the holder's switch tag at call time.
     */
    private abstract class ViewHolderSwitchButtonOnCheckedChangeListener implements CompoundButton.OnCheckedChangeListener {
        private ViewHolderJudge mHolder;

        ViewHolderSwitchButtonOnCheckedChangeListener(ViewHolderJudge _mHolder) {
            mHolder = _mHolder;
        }

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            onCheckedChanged(buttonView, isChecked, mHolder);
        }

        public abstract void onCheckedChanged(CompoundButton buttonView, boolean isChecked, ViewHolderJudge mHolder);
    }

    /**
     * 填空
     */
    private View getBlankView(TablePosition _tablePosition, View convertView, ViewGroup parent) {
        // Text, number or date cell. Listeners are attached once, when the view is inflated and
        // editing is allowed. Each rebind refreshes the tag, input setup, text, focus and enabled
        // state from the cell. The tag is set before setText, so the watcher that setText triggers
        // compares against the new cell's answer.
        TableCell tableCell = tableRows.get(_tablePosition.getRow()).getCells().get(_tablePosition.getColumn());
        ViewHolderBlank holder;
        if (null == convertView) {
            convertView = inflater.inflate(R.layout.item_table_blank, parent, false);
            holder = new ViewHolderBlank();
            holder.editText = (EditText) convertView.findViewById(R.id.etAnswer);
            holder.editText.setTag(_tablePosition);
            if (!isDisableOperation) {
                // On release, check marks this cell as the single focused cell in the model. Focus
                // is requested only if the cell was not already marked, and the holder is
                // remembered for later keyboard hiding.
                holder.editText.setOnTouchListener(new AdapterViewHolderTouchListener(holder) {
                    @Override
                    public boolean onTouch(View v, MotionEvent event, Object o) {
                        ViewHolderBlank holderBlank = (ViewHolderBlank) o;
                        if (event.getAction() == MotionEvent.ACTION_UP) {
                            TablePosition tablePosition = (TablePosition) holderBlank.editText.getTag();
                            boolean isFocus = tableRows.get(tablePosition.getRow()).getCells().get(tablePosition.getColumn()).isFocus;
                            //判断焦点
                            check(tablePosition);
                            if (!isFocus) {
                                //如果本身带有焦点的话，软键盘始终不打开
                                if (!holderBlank.editText.isFocused()) {
                                    holderBlank.editText.requestFocus();
                                    holderBlank.editText.onWindowFocusChanged(true);
                                }
                            }
                            clickViewHolderBlank = holderBlank;
                        } else if (event.getAction() == MotionEvent.ACTION_DOWN) {
                            // On press, the cursor moves to the end of the current text.
                            holderBlank.editText.setSelection(holderBlank.editText.getText().length());
                        }
                        // Returning false lets the EditText handle the touch itself, so its normal
                        // focus and keyboard behaviour still follow.
                        return false;
                    }
                });
                // Writes user edits back to the cell chosen by the EditText's current tag, then
                // recomputes that row's completeness.
                holder.editText.addTextChangedListener(new MyTextWatcher(holder) {
                    @Override
                    public void afterTextChanged(Editable s, ViewHolderBlank mHolder) {
                        String str = s.toString();
                        TablePosition _tablePosition = (TablePosition) mHolder.editText.getTag();
                        TableCell tableCell = tableRows.get(_tablePosition.getRow()).getCells().get(_tablePosition.getColumn());
                        switch (tableCell.getColumn_type()) {
                            case "number_blank":
                                // These checks skip the write when the text already matches the
                                // stored answer, which is the case when getBlankView calls setText
                                // while binding.
                                if (TextUtils.isEmpty(str) && TextUtils.isEmpty(tableCell.getNumber_answer())) {
                                    return;
                                }
                                if (!TextUtils.isEmpty(str) && str.equals(tableCell.getNumber_answer())) {
                                    return;
                                }
                                // Empty text clears number_answer. Other text that StringUtil.isNumber
                                // rejects leaves the previous number_answer in place, but the row is
                                // still re-evaluated below.
                                if (StringUtil.isNumber(s.toString())) {
                                    tableCell.setNumber_answer(String.valueOf(s.toString()));
                                } else if (TextUtils.isEmpty(str)) {
                                    tableCell.setNumber_answer(null);
                                }
                                break;
                            case "blank":
                                if (TextUtils.isEmpty(str) && TextUtils.isEmpty(tableCell.getString_answer())) {
                                    return;
                                }
                                if (!TextUtils.isEmpty(str) && str.equals(tableCell.getString_answer())) {
                                    return;
                                }
                                tableCell.setString_answer(String.valueOf(s.toString()));
                                break;
                            case "date_blank":
                                if (TextUtils.isEmpty(str) && TextUtils.isEmpty(tableCell.getNumber_answer())) {
                                    return;
                                }
                                if (!TextUtils.isEmpty(str) && str.equals(tableCell.getNumber_answer())) {
                                    return;
                                }
                                // Date text is checked as it grows: the code reads digits 3-4 as
                                // the month and 5-6 as the day. When a prefix cannot lead to a
                                // valid value, its last digit is dropped. That setText re-enters
                                // this watcher with the shorter string before the toast below is
                                // shown.
                                String rightStr = null;
                                // Clearing the field empties the stored date and returns straight
                                // after updating the row's completeness.
                                if (!TextUtils.isEmpty(tableCell.getNumber_answer()) && str.length() == 0) {
                                    tableCell.setNumber_answer(null);
                                    isAnswer(_tablePosition.getRow());
                                    return;
                                }
                                // Dates shorter than six digits are not stored, so isAnswer treats
                                // the cell as empty until six digits are accepted.
                                if (str.length() < 6) {
                                    tableCell.setNumber_answer(null);
                                }
                                // The third digit is the month's tens digit and must be 0 or 1;
                                // for example, 182 is cut back to 18.
                                if (str.length() == 3) {
                                    int month = Integer.parseInt(str.substring(2));
                                    if (month > 1) {
                                        rightStr = str.substring(0, 2);
                                    }
                                } else if (str.length() == 4) {
                                    // A full month above 12 drops the second month digit; for
                                    // example, 1813 becomes 181.
                                    int month = Integer.parseInt(str.substring(2));
                                    if (month > 12) {
                                        rightStr = str.substring(0, 3);
                                    }
                                } else if (str.length() == 5) {
                                    // A day tens digit above 3, or a 3 in month 02, is dropped;
                                    // 18024 and 18023 both become 1802.
                                    int day = Integer.parseInt(str.substring(4));
                                    int month = Integer.parseInt(str.substring(2, 4));
                                    if (day > 3 || (month == 2 && day == 3)) {
                                        rightStr = str.substring(0, 4);
                                    }
                                } else if (str.length() == 6) {
                                    // At 6 digits a day above 31 drops the last digit ("180232"
                                    // becomes "18023"); otherwise the whole string is stored. Text
                                    // of 1 to 5 digits clears the cell's date.
                                    int day = Integer.parseInt(str.substring(4));
                                    if (day > 31) {
                                        rightStr = str.substring(0, 5);
                                    } else {
                                        tableCell.setNumber_answer(String.valueOf(str));
                                    }
                                } else if (str.length() > 6) {
                                    // Longer text is cut to six digits without a toast, and the
                                    // resulting setText runs the six-digit checks above.
                                    rightStr = str.substring(0, 6);
                                    mHolder.editText.setText(rightStr);
                                    mHolder.editText.setSelection(rightStr.length());
                                    return;
                                }
                                // Moves the cursor to the end and shows the format hint after the
                                // corrected text has been set and reprocessed.
                                if (rightStr != null) {
                                    mHolder.editText.setText(rightStr);
                                    mHolder.editText.setSelection(rightStr.length());
                                    Toast.makeText(activity, R.string.pls_input_right_date_format, Toast.LENGTH_LONG).show();
                                }
                                break;
                        }
                        isAnswer(_tablePosition.getRow());
                    }
                });
            }
            convertView.setTag(holder);
        } else {
            holder = (ViewHolderBlank) convertView.getTag();
            holder.editText.setTag(_tablePosition);
        }
        // Per-type setup is reapplied on each bind because a recycled EditText may have served a
        // cell of another type.
        String answer = null;
        switch (tableCell.getColumn_type()) {
            case "number_blank":
                answer = tableCell.getNumber_answer();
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
                // The digit-only key listener plus the six-character length filter limit date
                // entry to six digits.
                holder.editText.setKeyListener(DigitsKeyListener.getInstance("0123456789"));
                holder.editText.setHint(R.string.date_format);
                holder.editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(6)});
                break;
        }
        // An empty answer clears the field with setText(null), so a recycled view does not keep
        // the previous cell's text.
        if (!TextUtils.isEmpty(answer)) {
            holder.editText.setText(answer);
            holder.editText.setSelection(answer.length());
        } else {
            holder.editText.setText(null);
        }
        // The model's isFocus flag carries focus across recycling: the view showing the flagged
        // cell takes focus, and the others drop it.
        if (tableCell.isFocus) {
            //如果本身带有焦点的话，软键盘始终不打开
            if (!holder.editText.isFocused()) {
                holder.editText.requestFocus();
            }
        } else {
            if (holder.editText.isFocused()) {
                holder.editText.clearFocus();
            }
        }
        // Editable only when the row is present and operations are allowed; otherwise it is
        // disabled with light grey text.
        if (tableRows.get(_tablePosition.getRow()).is_exist() && !isDisableOperation) {
            holder.editText.setEnabled(true);
            holder.editText.setTextColor(ContextCompat.getColor(activity, android.R.color.black));
        } else {
            holder.editText.setEnabled(false);
            holder.editText.setTextColor(ContextCompat.getColor(activity, R.color.text_light_gray));
        }
        return convertView;
    }

    /**
     * Adapts TextWatcher so afterTextChanged also receives the holder captured at creation; the
     * other two callbacks do nothing.
     */
    private abstract class MyTextWatcher implements TextWatcher {
        private ViewHolderBlank mHolder;

        MyTextWatcher(ViewHolderBlank _mHolder) {
            mHolder = _mHolder;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            afterTextChanged(s, mHolder);
        }

        public abstract void afterTextChanged(Editable s, ViewHolderBlank mHolder);
    }

    /**
     * 选择
     */
    private View getChoiceView(TablePosition _tablePosition, View convertView, ViewGroup parent) {
        // Single or multi choice cell shown as text; tapping it opens the shared BranchPopupWindow
        // for this cell. The click listener is attached only when the view is inflated and editing
        // is allowed.
        TableCell tableCell = tableRows.get(_tablePosition.getRow()).getCells().get(_tablePosition.getColumn());
        ViewHolderText holder;
        if (null == convertView) {
            convertView = inflater.inflate(R.layout.item_table_choice, parent, false);
            holder = new ViewHolderText();
            holder.textView = (TextView) convertView.findViewById(R.id.tvChoice);
            holder.textView.setTag(_tablePosition);
            if (!isDisableOperation) {
                // Hides any keyboard left by a blank cell and clears model focus, then records
                // this holder for the popup handler to write into once a choice is confirmed.
                holder.textView.setOnClickListener(new ViewHolderTextOnClickListener(holder) {
                    @Override
                    public void onClick(View v, ViewHolderText mHolder) {
                        //判断一下本身有无打开键盘，有则关闭
                        if (imm.isActive()) {
                            if (clickViewHolderBlank != null) {
                                imm.hideSoftInputFromWindow(clickViewHolderBlank.editText.getWindowToken(), 0);
                            }
                        }
                        removeAllFocus();
                        clickViewHolderChoice = mHolder;
                        TablePosition _tablePosition = (TablePosition) mHolder.textView.getTag();
                        showPopupWindow(_tablePosition);
                    }
                });
            }
            convertView.setTag(holder);
        } else {
            holder = (ViewHolderText) convertView.getTag();
            holder.textView.setTag(_tablePosition);
        }
        String select = null;
        // For single, the first selected branch is shown. For multi, all selected display values
        // are joined with commas and the trailing comma is trimmed, so selected A and C give A,C.
        // With nothing selected, the field is empty.
        if (tableCell.getColumn_type().equals("single")) {
            //单选时把符合要求的选项返回
            for (Branch branch : tableCell.getBranches()) {
                if (branch.isSelected()) {
                    select = branch.getDisplay_value();
                    break;
                }
            }
        } else {
            //多选时返回使用逗号分隔的字符串
            StringBuilder sb = new StringBuilder();
            for (Branch branch : tableCell.getBranches()) {
                if (branch.isSelected()) {
                    sb.append(branch.getDisplay_value());
                    sb.append(",");
                }
            }
            if (sb.length() > 0) {
                sb.deleteCharAt(sb.length() - 1);
            }
            select = sb.toString();
        }
        if (!TextUtils.isEmpty(select)) {
            holder.textView.setText(select);
        } else {
            holder.textView.setText(null);
        }
        // Same enable rule as blank cells: the row must be present and operations allowed.
        if (tableRows.get(_tablePosition.getRow()).is_exist() && !isDisableOperation) {
            holder.textView.setEnabled(true);
            holder.textView.setTextColor(ContextCompat.getColor(activity, android.R.color.black));
        } else {
            holder.textView.setEnabled(false);
            holder.textView.setTextColor(ContextCompat.getColor(activity, R.color.text_light_gray));
        }
        return convertView;
    }

    /**
     * Passes the holder captured at creation to the abstract onClick, like the other listener
     * wrappers.
     */
    private abstract class ViewHolderTextOnClickListener implements View.OnClickListener {
        private ViewHolderText mHolder;

        ViewHolderTextOnClickListener(ViewHolderText _mHolder) {
            mHolder = _mHolder;
        }

        @Override
        public void onClick(View v) {
            onClick(v, mHolder);
        }

        public abstract void onClick(View v, ViewHolderText mHolder);
    }

    /**
     * 拍照
     */
    private View getTakePhotoView(TablePosition _tablePosition, View convertView, ViewGroup parent) {
        // Photo cell. Its click listener is attached even when operations are disabled, so an
        // existing photo can still be opened; only deleting and taking photos check
        // isDisableOperation.
        ViewHolderTakePhoto holder;
        if (null == convertView) {
            convertView = inflater.inflate(R.layout.item_table_take_photo, parent, false);
            holder = new ViewHolderTakePhoto();
            holder.sdView = (SimpleDraweeView) convertView.findViewById(R.id.sdView);
            holder.sdView.setTag(_tablePosition);
            holder.sdView.setOnClickListener(new ViewHolderTakePhotoOnClickListener(holder) {
                @Override
                public void onClick(View v, ViewHolderTakePhoto mHolder) {
                    removeAllFocus();
                    clickViewHolderTakePhoto = mHolder;
                    TablePosition _tablePosition = (TablePosition) mHolder.sdView.getTag();
                    TableCell tableCell = tableRows.get(_tablePosition.getRow()).getCells().get(_tablePosition.getColumn());
                    String key = null;
                    if (tableCell.getTake_photos() != null && tableCell.getTake_photos().size() > 0) {
                        key = tableCell.getTake_photos().get(0);
                    }
                    // With a photo present, the tap opens the large-image dialog; otherwise it
                    // asks the page to take a photo.
                    if (!TextUtils.isEmpty(key)) {
                        Handler handler;
                        if (isDisableOperation) {
                            handler = null;
                        } else {
                            // key is assigned twice, so it is not effectively final; this copy
                            // lets the lambda capture it.
                            String key1 = key;
                            handler = new Handler(msg -> {
                                if (msg.what == 0) {
                                    // A message with what 0 deletes the photo. LitePal removes
                                    // UploadFile rows whose file_key is this key, the cell's photo
                                    // lists are emptied, completeness is recomputed, and the
                                    // tapped holder shows the placeholder again.
                                    DataSupport.deleteAll(UploadFile.class, "file_key = ?", key1);
                                    tableRows.get(_tablePosition.getRow()).getCells().get(_tablePosition.getColumn()).setTake_photos(new ArrayList<>());
                                    tableRows.get(_tablePosition.getRow()).getCells().get(_tablePosition.getColumn()).setTake_photo_objects(new ArrayList<>());
                                    isAnswer(_tablePosition.getRow());
                                    Uri uri = new Uri.Builder().scheme("res").path(String.valueOf(R.drawable.bt_table_take_photo)).build();
                                    clickViewHolderTakePhoto.sdView.setImageURI(uri);
                                    clickViewHolderTakePhoto = null;
                                }
                                return false;
                            });
                        }
                        // When operations are disabled the handler is null, so no delete message
                        // can reach the code above.
                        SSZQDialogView.showBigImageDialog(activity, picFileAddress, key, handler);
                    } else {
                        if (!isDisableOperation) {
                            // Row and column are model indices taken from the tag, already shifted
                            // in getView; onTableTakePhotoEvent indexes cells with the values it
                            // receives.
                            takePhoto(_tablePosition.getRow(), _tablePosition.getColumn());
                        }
                    }
                }
            });
            convertView.setTag(holder);
        } else {
            holder = (ViewHolderTakePhoto) convertView.getTag();
            holder.sdView.setTag(_tablePosition);
        }
        //1.刷新uri
        Uri uri;
        TableCell tableCell = tableRows.get(_tablePosition.getRow()).getCells().get(_tablePosition.getColumn());
        String key = null;
        if (tableCell.getTake_photos() != null && tableCell.getTake_photos().size() > 0) {
            key = tableCell.getTake_photos().get(0);
        }
        // A local file under picFileAddress is used first, then FileUriUtil's thumbnail URL for
        // the key. With no key, a res placeholder is shown, in its disabled form for absent rows.
        if (!TextUtils.isEmpty(key)) {
            File file = new File(picFileAddress + "/" + tableCell.getTake_photos().get(0));
            if (file.exists()) {
                uri = Uri.parse("file://" + file.getAbsolutePath());
            } else {
                uri = Uri.parse(FileUriUtil.getQiNiuThumbnailUrl(tableCell.getTake_photos().get(0), 100));
            }
        } else {
            if (tableRows.get(_tablePosition.getRow()).is_exist()) {
                uri = new Uri.Builder().scheme("res").path(String.valueOf(R.drawable.bt_table_take_photo)).build();
            } else {
                uri = new Uri.Builder().scheme("res").path(String.valueOf(R.drawable.bt_table_take_photo_disable)).build();
            }
        }
        holder.sdView.setImageURI(uri);
        //2.刷新是否可用
        if (tableRows.get(_tablePosition.getRow()).is_exist()) {
            // Photo cells follow is_exist only; isDisableOperation is checked inside the click
            // listener instead.
            holder.sdView.setEnabled(true);
        } else {
            holder.sdView.setEnabled(false);
        }

        return convertView;
    }

    private abstract class ViewHolderTakePhotoOnClickListener implements View.OnClickListener {
        private ViewHolderTakePhoto mHolder;

        ViewHolderTakePhotoOnClickListener(ViewHolderTakePhoto _mHolder) {
            mHolder = _mHolder;
        }

        @Override
        public void onClick(View v) {
            onClick(v, mHolder);
        }

        public abstract void onClick(View v, ViewHolderTakePhoto mHolder);
    }

    /**
     * 判断
     */
    private View getJudgeView(TablePosition _tablePosition, View convertView, ViewGroup parent) {
        // True/false cell backed by boolean_answer. As with the exist switch, the listener is
        // replaced on every bind before the state is synced, so syncing a recycled switch fires it
        // with the cell's own value and reruns isAnswer.
        TableCell tableCell = tableRows.get(_tablePosition.getRow()).getCells().get(_tablePosition.getColumn());
        ViewHolderJudge holder;
        if (null == convertView) {
            convertView = inflater.inflate(R.layout.item_table_column_judge, parent, false);
            holder = new ViewHolderJudge();
            holder.switchButton = (SwitchButton) convertView.findViewById(R.id.switchButton);
            if (isDisableOperation) {
                holder.switchButton.setEnabled(false);
            } else {
                holder.switchButton.setEnabled(true);
            }
            convertView.setTag(holder);
            holder.switchButton.setTag(_tablePosition);
        } else {
            holder = (ViewHolderJudge) convertView.getTag();
            holder.switchButton.setTag(_tablePosition);
        }
        holder.switchButton.setOnCheckedChangeListener(new ViewHolderSwitchButtonOnCheckedChangeListener(holder) {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked, ViewHolderJudge mHolder) {
                removeAllFocus();
                TablePosition _tablePosition = (TablePosition) mHolder.switchButton.getTag();
                TableCell tableCell = tableRows.get(_tablePosition.getRow()).getCells().get(_tablePosition.getColumn());
                tableCell.setBoolean_answer(isChecked);
                isAnswer(_tablePosition.getRow());
            }
        });
        if (tableCell.isBoolean_answer()) {
            if (!holder.switchButton.isChecked()) {
                holder.switchButton.setChecked(true);
            }
        } else {
            if (holder.switchButton.isChecked()) {
                holder.switchButton.setChecked(false);
            }
        }
        if (tableRows.get(_tablePosition.getRow()).is_exist() && !isDisableOperation) {
            holder.switchButton.setEnabled(true);
        } else {
            holder.switchButton.setEnabled(false);
        }
        return convertView;
    }

    /**
     * 计算每一列的宽度
     */
    @Override
    public int getWidth(int _column) {
        // The name column's width grows with the longest first_name, capped at six characters: 60
        // dp plus 14 dp per character. Example: a longest name of 4 characters at density 2 gives
        // (60 + 56) * 2 = 232 px; a 9-character name counts as 6 and gives 144 dp.
        if (_column == -1) {
            int length = 0;
            for (TableRow tableRow : tableRows) {
                if (TextUtils.isEmpty(tableRow.getFirst_name())) continue;
                int l = tableRow.getFirst_name().length();
                if (l > length) {
                    length = l;
                }
            }
            if (length > 6) {
                length = 6;
            }
            return (int) (ScreenUtil.getScreenDensity(activity) * (60 + length * 14));
        } else if (_column == 0) {
            // Table column 0 gets 100 dp in both modes, before any column type is looked at.
            return (int) (ScreenUtil.getScreenDensity(activity) * 100);
        }
        // Same shift as getView: outside the dealer app, table column c reads cell c - 1.
        if (!isDealerApp) {
            _column = _column - 1;
        }
        // Other columns are sized from row 0's cell at that index: photo columns get 80 dp and
        // other types 120 dp; with no rows the width is 0.
        if (tableRows.size() > 0) {
            TableCell tableCell = tableRows.get(0).getCells().get(_column);
            if (tableCell.getColumn_type().equals("photo")) {
                return (int) (ScreenUtil.getScreenDensity(activity) * 80);
            } else {
                return (int) (ScreenUtil.getScreenDensity(activity) * 120);
            }
        } else {
            return 0;
        }
    }

    /**
     * 计算每一行的高度
     */
    @Override
    public int getHeight(int _row) {
        // The header row is 50 dp and each data row 60 dp, scaled by screen density.
        if (_row == -1) {
            return (int) (50 * ScreenUtil.getScreenDensity(activity));
        } else {
            return (int) (60 * ScreenUtil.getScreenDensity(activity));
        }
    }

    @Override
    public int getItemViewType(int _row, int _column) {
        // Type codes: 0 header row, 1 name column, 2 text, number or date, 3 single or multi
        // choice, 4 photo, 5 true/false, 6 exist switch. getView switches on the same codes.
        int itemViewType;
        if (_row == -1) {
            itemViewType = 0;
        } else {
            if (_column == -1) {
                itemViewType = 1;
            } else if (_column == 0 && !isDealerApp) {
                itemViewType = 6;
            } else {
                int i = _column;
                if (isDealerApp) {
                    i = _column;
                } else {
                    i = _column - 1;
                }
                TableCell tableCell = tableRows.get(_row).getCells().get(i);
                switch (tableCell.getColumn_type()) {
                    case "number_blank":
                    case "date_blank":
                    case "blank":
                        itemViewType = 2;
                        break;
                    case "single":
                    case "multi":
                        itemViewType = 3;
                        break;
                    case "photo":
                        itemViewType = 4;
                        break;
                    case "true_false":
                        itemViewType = 5;
                        break;
                    // Any other column_type throws, so each cell must use one of the seven strings
                    // listed above.
                    default:
                        throw new RuntimeException("wtf?");
                }
            }
        }
        return itemViewType;
    }

    @Override
    public int getViewTypeCount() {
        // Seven types including the exist switch, or six in the dealer app, where type 6 is never
        // returned.
        return isDealerApp ? 6 : 7;
    }

    /**
     * Hides the keyboard through the last touched blank's window token, then clears view focus and
     * the model isFocus flag for the recorded blank and choice holders. Each cell is found from
     * the holder's current tag, so after recycling it is the cell that view now shows. The holder
     * fields themselves are kept.
     */
    private void removeAllFocus() {
        if (imm.isActive()) {
            if (clickViewHolderBlank != null) {
                imm.hideSoftInputFromWindow(clickViewHolderBlank.editText.getWindowToken(), 0);
            }
        }
        if (clickViewHolderBlank != null) {
            clickViewHolderBlank.editText.clearFocus();
            TablePosition tablePosition = (TablePosition) clickViewHolderBlank.editText.getTag();
            tableRows.get(tablePosition.getRow()).getCells().get(tablePosition.getColumn()).isFocus = false;
        }
        if (clickViewHolderChoice != null) {
            clickViewHolderChoice.textView.clearFocus();
            TablePosition tablePosition = (TablePosition) clickViewHolderChoice.textView.getTag();
            tableRows.get(tablePosition.getRow()).getCells().get(tablePosition.getColumn()).isFocus = false;
        }
    }

    /**
     * 根据每行的具体情况判断是否填写完整
     *
     * @param row 行
     */
    private void isAnswer(int row) {
        // Recomputes TableRow.answer. An absent row counts as answered and returns early without
        // setting isChange; a present row is complete only when each of its cells passes the check
        // for its type.
        TableRow tableRow = tableRows.get(row);
        if (!tableRow.is_exist()) {
            tableRow.setAnswer(true);
            return;
        }
        boolean isAnswer = true;
        List<TableCell> tableCells = tableRow.getCells();
        // true_false cells have no case, so a switch left off still counts as answered; a choice
        // cell needs at least one selected branch.
        for (TableCell tableCell : tableCells) {
            switch (tableCell.getColumn_type()) {
                case "date_blank":
                case "number_blank":
                    if (TextUtils.isEmpty(tableCell.getNumber_answer())) {
                        isAnswer = false;
                    }
                    break;
                case "blank":
                    if (TextUtils.isEmpty(tableCell.getString_answer())) {
                        isAnswer = false;
                    }
                    break;
                case "multi":
                case "single":
                    boolean isSelected = false;
                    for (Branch branch : tableCell.getBranches()) {
                        if (branch.isSelected()) {
                            isSelected = true;
                            break;
                        }
                    }
                    if (!isSelected) {
                        isAnswer = false;
                    }
                    break;
                // Photo cells need at least one key in take_photos.
                case "photo":
                    if (tableCell.getTake_photos().size() == 0) {
                        isAnswer = false;
                    }
                    break;
            }
        }
        //是否填写完整
        tableRow.setAnswer(isAnswer);
        // isChange marks the row as edited. It is set each time a present row is re-evaluated,
        // even if the result is unchanged.
        tableRow.isChange = true;
    }

    /**
     * 显示选择弹窗
     */
    private void showPopupWindow(TablePosition _tablePosition) {
        // The popup and its handler are built once. The handler finds the cell through currentTP,
        // updated on each call, and the text view through clickViewHolderChoice.
        if (popupWindow == null) {
            popupWindow = new BranchPopupWindow(activity, new Handler(msg -> {
                if (msg.what == 999) {
                    if (currentTP == null) return false;
                    int row = currentTP.getRow();
                    int column = currentTP.getColumn();
                    // Message 999 carries the confirmed branch list. Its entries replace the
                    // cell's branches in place, so the cell keeps the same list object.
                    List<Branch> branches = (List<Branch>) msg.obj;
                    tableRows.get(row).getCells().get(column).getBranches().clear();
                    tableRows.get(row).getCells().get(column).getBranches().addAll(branches);
                    TableCell tableCell = tableRows.get(row).getCells().get(column);
                    if (tableCell.getColumn_type().equals("single")) {
                        //单选时把符合要求的选项返回
                        for (Branch branch : tableCell.getBranches()) {
                            if (branch.isSelected()) {
                                clickViewHolderChoice.textView.setText(branch.getDisplay_value());
                                break;
                            }
                        }
                    } else {
                        //多选时返回使用逗号分隔的字符串
                        StringBuilder sb = new StringBuilder();
                        for (Branch branch : tableCell.getBranches()) {
                            if (branch.isSelected()) {
                                sb.append(branch.getDisplay_value());
                                sb.append(",");
                            }
                        }
                        if (sb.length() > 0) {
                            sb.deleteCharAt(sb.length() - 1);
                        }
                        clickViewHolderChoice.textView.setText(sb.toString());
                    }
                    clickViewHolderChoice = null;
                    isAnswer(row);
                }
                return false;
            }));
            // Removes the highlight from the choice cell if one is still recorded when the popup
            // closes.
            popupWindow.setOnDismissListener(() -> {
                if (clickViewHolderChoice != null) {
                    clickViewHolderChoice.textView.setBackgroundResource(R.color.transparent);
                }
            });
        }
        TableCell tableCell = tableRows.get(_tablePosition.getRow()).getCells().get(_tablePosition.getColumn());
        // Set before setData, so a confirm from this showing writes to this cell.
        currentTP = _tablePosition;
        //设置是否单选
        popupWindow.setData(tableCell.getBranches(), tableCell.getColumn_type().equals("single"));
        // Anchored to the activity's llParent view at the bottom centre; the tapped cell stays
        // highlighted while the popup is open.
        popupWindow.showAtLocation((View) activity.findViewById(R.id.llParent), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
        if (clickViewHolderChoice != null) {
            clickViewHolderChoice.textView.setBackgroundResource(R.color.click_white);
        }
    }

    private void takePhoto(int row, int column) {
        // Sends message what 100 with the cell's row in arg1 and its cell index in arg2.
        // onTableTakePhotoEvent expects that same row and column in the returning event.
        Message message = takePhotoHandler.obtainMessage();
        message.what = 100;
        message.arg1 = row;
        message.arg2 = column;
        takePhotoHandler.sendMessage(message);
    }

    /**
     * Each holder wraps the single widget its layout binds; it is stored as the cell view's tag
     * and recognised by type in refreshRow.
     */
    private class ViewHolderText {
        TextView textView;
    }

    private class ViewHolderBlank {
        EditText editText;
    }

    private class ViewHolderTakePhoto {
        SimpleDraweeView sdView;
    }

    private class ViewHolderJudge {
        SwitchButton switchButton;
    }

    /**
     * Makes the given cell the only one with isFocus set, across every row; getBlankView later
     * requests or clears view focus from this flag.
     */
    private void check(TablePosition tablePosition) {
        for (TableRow tableRow : tableRows) {
            for (TableCell tableCell : tableRow.getCells()) {
                tableCell.isFocus = false;
            }
        }
        tableRows.get(tablePosition.getRow()).getCells().get(tablePosition.getColumn()).isFocus = true;
    }
}
