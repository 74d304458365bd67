/*
 * Edits one price row: the row arrives as a parcelable extra, its cells are loaded from the local
 * database on a background thread, and they are shown in a ListView through PriceCellAdapter under
 * a header that holds the SKU code. savePriceRow writes the row back when the user saves, goes
 * back or moves to a neighbouring row. The pre and next buttons step through priceRowIdList by
 * currentIndex; each step saves the current row first and then reloads another row by id. Each
 * background load ends by messaging refreshDataHandler, which refills tableCellList (the list the
 * adapter shares) and updates the header and the bottom buttons. Photo requests from the adapter
 * arrive through takePhotoHandler and open the camera, and the returned key is posted over
 * EventBus with the stored cell position.
 */
package com.galdelio.sszq.common.activities;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galdelio.common.listener.MyOnClickListener;
import com.galdelio.sszq.common.R;
import com.galdelio.sszq.common.adapters.question.PriceCellAdapter;
import com.galdelio.sszq.common.entities.PriceRow;
import com.galdelio.sszq.common.entities.TableCell;
import com.galdelio.sszq.common.entities.eventBus.OtherEvent;
import com.galdelio.sszq.common.entities.eventBus.TableTakePhotoEvent;
import com.galdelio.sszq.common.localData.PriceRowDBHelper;
import com.galdelio.sszq.common.widgets.SSZQDialogView;
import com.galdelio.sszq.common.widgets.SafeProgressDialog;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.litepal.crud.DataSupport;

public class PriceCheckActivity extends SSZQBaseActivity {

    /**
     * 适配器请求拍照的消息类型
     */
    public static final int ADAPTER_TAKE_PHOTO = 100;
    /**
     * 拍照请求码
     */
    private static final int TO_TAKE_PHOTO = 1;

    /**
     * checkType
     */
    public static final String CHECK_TYPE = "checkType";
    /**
     * 行发生改变
     */
    public static final String ROW_CHANGE = "rowChange";
    /**
     * 行被删除
     */
    public static final String ROW_DELETE = "rowDelete";

    /**
     * 是否只作为查看检核（没有修改任何的权力，只能查看）
     */
    public static final String IS_DISABLE_OPERATION = "isDisableOperation";

    /**
     * 当前行是否为扫描生成
     */
    public static final String IS_SCAN = "isScan";

    /**
     * 有哪些行
     */
    public static final String PRICE_ROW_ID_LIST = "priceRowIdList";
    /**
     * 当前索引位置值
     */
    public static final String CURRENT_INDEX = "currentIndex";


    TextView tvBack;
    TextView tvTitle;
    TextView tvSave;

    ListView lvCells;

    EditText etSKUCode;

    View fixedHeaderView;

    View dividerView;

    View fixedFooterView;
    TextView tvDelete;

    RelativeLayout rlParent;

    TextView tvPre;

    TextView tvNext;

    LinearLayout llBottom;

    private String activityId;
    private String questionId;
    private String questionTitle;
    private boolean isDisableOperation;
    private String picFileAddress;
    private int photoMaxSize;

    /**
     * Row being edited; the background loads in loadData and refreshData replace it whole, and
     * refreshDataHandler reads it on the main thread after the load posts its message.
     */
    private PriceRow priceRow;

    private ArrayList<Integer> priceRowIdList;
    private int currentIndex;

    /**
     * This same list instance is handed to the adapter, so it is refilled in place with clear and
     * addAll, never replaced.
     */
    private List<TableCell> tableCellList = new ArrayList<>();
    PriceCellAdapter adapter;

    /**
     * Set by any save that writes to the database, so a later exit without new edits still reports
     * ROW_CHANGE.
     */
    private boolean isChanged;

    private boolean isScan;

    private Handler takePhotoHandler;

    @Override
    public void initVariables() {
        safePd = new SafeProgressDialog(this);
        activityId = getIntent().getStringExtra("activity_id");
        questionId = getIntent().getStringExtra("question_id");
        questionTitle = getIntent().getStringExtra("question_title");
        isDisableOperation = getIntent().getBooleanExtra(IS_DISABLE_OPERATION, false);
        picFileAddress = getIntent().getStringExtra("file_dir");
        photoMaxSize = getIntent().getIntExtra("photo_size", 150);
        isScan = getIntent().getBooleanExtra(IS_SCAN, false);
        priceRow = getIntent().getParcelableExtra("priceRow");
        priceRowIdList = getIntent().getIntegerArrayListExtra(PRICE_ROW_ID_LIST);
        currentIndex = getIntent().getIntExtra(CURRENT_INDEX, 0);
        // Without a row there is nothing to show, so the screen closes and returns before
        // takePhotoHandler is built.
        if (priceRow == null) {
            finish();
            return;
        }
        takePhotoHandler = new Handler(msg -> {
            if (msg.what == ADAPTER_TAKE_PHOTO) {
                // Stored so that onActivityResult, which has no message of its own, can send the
                // photo key to the cell that asked for it.
                position = msg.arg1;
                toTakePhoto();
            }
            return false;
        });
    }

    @Override
    public void initViews(Bundle savedInstanceState) {
        // Restored values replace the intent extras. questionTitle and priceRowIdList
        // are not in the bundle, so they keep their intent values.
        if (savedInstanceState != null) {
            priceRow = savedInstanceState.getParcelable("priceRow");
            currentIndex = savedInstanceState.getInt(CURRENT_INDEX, currentIndex);
            position = savedInstanceState.getInt("position");
            activityId = savedInstanceState.getString("activity_id");
            questionId = savedInstanceState.getString("question_id");
            isDisableOperation = savedInstanceState.getBoolean(IS_DISABLE_OPERATION);
            picFileAddress = savedInstanceState.getString("file_dir");
            photoMaxSize = savedInstanceState.getInt("photo_size");
            isScan = savedInstanceState.getBoolean(IS_SCAN);
        }
        setContentView(R.layout.act_price_check);
        tvBack = (TextView) findViewById(R.id.tvDefaultHeaderLeft);
        tvBack.setBackgroundResource(R.drawable.button_back_light);
        tvBack.setOnClickListener(new MyOnClickListener() {
            @Override
            public void OnceOnClick(View v) {
                // Leaving is refused while the typed SKU code belongs to another row; otherwise
                // the row is saved and the screen finishes.
                if (isExistSKUCode()) {
                    showToast(getString(R.string.sku_code_is_exist));
                    return;
                }
                savePriceRow(true);
            }
        });
        tvTitle = (TextView) findViewById(R.id.tvDefaultHeaderTitle);
        tvTitle.setText(R.string.price_check);
        tvSave = (TextView) findViewById(R.id.tvDefaultHeaderRight);
        tvSave.setText(R.string.save);
        tvSave.setTextColor(ContextCompat.getColor(this, R.color.red));
        tvSave.setOnClickListener(new MyOnClickListener() {
            @Override
            public void OnceOnClick(View v) {
                if (isExistSKUCode()) {
                    showToast(getString(R.string.sku_code_is_exist));
                    return;
                }
                // A row not yet stored (id 0) is marked as edited so savePriceRow writes it even
                // when no cell was touched.
                if (priceRow.getId() == 0) {
                    adapter.setDoSomething(true);
                }
                savePriceRow(true);
            }
        });
        lvCells = (ListView) findViewById(R.id.lvCells);
        lvCells.setItemsCanFocus(true);
        rlParent = (RelativeLayout) findViewById(R.id.rlParent);
        // Inflated with lvCells as parent only for layout params (attach false); addHeaderView
        // attaches it.
        fixedHeaderView = LayoutInflater.from(this).inflate(R.layout.item_header_price, lvCells, false);
        etSKUCode = (EditText) fixedHeaderView.findViewById(R.id.etSKUCode);

        lvCells.addHeaderView(fixedHeaderView, null, true);
        adapter = new PriceCellAdapter(this, picFileAddress, rlParent, isDisableOperation, takePhotoHandler, tableCellList);
        lvCells.setAdapter(adapter);

        // Codes that start with "new" are placeholders made by savePriceRow and show as an empty
        // field; codes shorter than three characters also show empty. For example "A123" is shown,
        // while "new..." and "AB" show "".
        if (!TextUtils.isEmpty(priceRow.getSku_code()) && priceRow.getSku_code().length() >= 3 && !priceRow.getSku_code().substring(0, 3).equals("new")) {
            etSKUCode.setText(MessageFormat.format("{0}", priceRow.getSku_code()));
        } else {
            etSKUCode.setText("");
        }
        // Only a new row that was not created by scanning lets the user type a code.
        if (priceRow.is_new() && !priceRow.is_scan()) {
            etSKUCode.setEnabled(true);
        } else {
            etSKUCode.setEnabled(false);
        }

        dividerView = LayoutInflater.from(this).inflate(R.layout.divider, lvCells, false);
        lvCells.addFooterView(dividerView);

        fixedFooterView = LayoutInflater.from(this).inflate(R.layout.item_footer_price, lvCells, false);
        tvDelete = (TextView) fixedFooterView.findViewById(R.id.tvDelete);

        lvCells.addFooterView(fixedFooterView, null, true);

        // Delete is offered only for a new row that is already stored (id not 0) while editing is
        // allowed; in every other case the footer button is hidden.
        if (priceRow.is_new() && !isDisableOperation && priceRow.getId() != 0) {
            tvDelete.setOnClickListener(new MyOnClickListener() {
                @Override
                public void OnceOnClick(View v) {
                    SSZQDialogView.showPromptDialog(mActivity, R.drawable.bg_prompt, null, getString(R.string.delete_price_row_confirm),
                            getString(R.string.cancel), getString(R.string.confirm), true, true, new Handler(msg -> {
                                // what 2 is taken as the confirm choice; the row is deleted from
                                // the database and the caller gets ROW_DELETE with the deleted id.
                                if (msg.what == 2) {
                                    DataSupport.delete(PriceRow.class, priceRow.getId());
                                    Intent data = new Intent();
                                    data.putExtra(CHECK_TYPE, ROW_DELETE);
                                    data.putExtra("priceRowId", priceRow.getId());
                                    setResult(RESULT_OK, data);
                                    finish();
                                }
                                return false;
                            }));
                }
            });
        } else {
            tvDelete.setVisibility(View.GONE);
        }

        tvPre = (TextView) findViewById(R.id.tvPre);
        tvPre.setOnClickListener(view -> {
            // currentIndex moves only when refreshData accepted the step; at index 0 the click
            // does nothing.
            if (currentIndex != 0) {
                long priceRowId = priceRowIdList.get(currentIndex - 1);
                if (refreshData(priceRowId)) {
                    currentIndex--;
                }
            }
        });
        tvNext = (TextView) findViewById(R.id.tvNext);
        tvNext.setOnClickListener(view -> {
            // At the last index the click does nothing; otherwise the next id is loaded the same
            // way as for the pre button.
            if (currentIndex != priceRowIdList.size() - 1) {
                long priceRowId = priceRowIdList.get(currentIndex + 1);
                if (refreshData(priceRowId)) {
                    currentIndex++;
                }
            }
        });

        llBottom = (LinearLayout) findViewById(R.id.llBottom);

        // Read-only mode hides save and locks the SKU field, overriding the enabled state set
        // above.
        if (isDisableOperation) {
            tvSave.setVisibility(View.GONE);
            etSKUCode.setEnabled(false);
        } else {
            tvSave.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void loadData() {
        // The cell query runs off the main thread; the message to refreshDataHandler brings the
        // result back to fill the views and dismiss the dialog.
        safePd.show();
        new Thread(() -> {
            priceRow = PriceRowDBHelper.getInstance().getCellsData(priceRow);
            refreshDataHandler.sendEmptyMessage(1);
        }).start();
    }

    @Override
    protected void onDestroy() {
        // The adapter is taken off EventBus before destruction so posted events stop reaching it;
        // the null check covers a screen destroyed before initViews built it.
        if (adapter != null) {
            EventBus.getDefault().unregister(adapter);
        }
        super.onDestroy();
    }

    /**
     * Returns false and does nothing for id 0 or a duplicate SKU code. Otherwise it saves the
     * current row without finishing, starts loading the target row, and returns true before that
     * load completes.
     */
    private boolean refreshData(long priceRowId) {
        if (priceRowId == 0) {
            return false;
        }
        if (isExistSKUCode()) {
            showToast(getString(R.string.sku_code_is_exist));
            return false;
        }
        safePd.show();
        // The save runs on the main thread before the load thread starts, so edits are written for
        // the current row before priceRow is replaced by the loaded one.
        savePriceRow(false);
        new Thread(() -> {
            priceRow = PriceRowDBHelper.getInstance().getPriceRow(priceRowId);
            refreshDataHandler.sendEmptyMessage(1);
        }).start();
        return true;
    }

    /**
     * 刷新数据
     */
    Handler refreshDataHandler = new Handler(msg -> {
        tableCellList.clear();
        tableCellList.addAll(priceRow.getCells());
        adapter.notifyDataSetChanged();
        if (!TextUtils.isEmpty(priceRow.getSku_code()) && priceRow.getSku_code().length() >= 3 && !priceRow.getSku_code().substring(0, 3).equals("new")) {
            etSKUCode.setText(MessageFormat.format("{0}", priceRow.getSku_code()));
        } else {
            etSKUCode.setText("");
        }
        if (priceRow.is_new() && !priceRow.is_scan()) {
            etSKUCode.setEnabled(true);
        } else {
            etSKUCode.setEnabled(false);
        }
        // By now the click listener has already changed currentIndex, because this message is
        // processed only after that listener returns.
        changeBottomBtn();
        safePd.dismiss();
        return false;
    });

    /**
     * 保存数据
     */
    private void savePriceRow(boolean isFinishActivity) {
        String skuCode = etSKUCode.getText().toString();
        if (!TextUtils.isEmpty(skuCode)) {
            // Concatenating with "" turns a null stored code into the text "null", so equals
            // compares it instead of throwing.
            if (!("" + priceRow.getSku_code()).equals(skuCode)) {
                adapter.setDoSomething(true);
            }
        }

        if (!adapter.isDoSomething()) {
            if (isFinishActivity) {
                if (isChanged) {
                    Intent data = new Intent();
                    data.putExtra(CHECK_TYPE, ROW_CHANGE);
                    setResult(RESULT_OK, data);
                }
                finish();
            }
            return;
        }

        // Cleared before writing, so a later save with no new edits takes the early return above.
        adapter.setDoSomething(false);

        // A non-empty result from checkAnswer is kept as the descriptor; an empty one clears it
        // and posts upload_price_question_progress.
        String descriptor = PriceRowDBHelper.getInstance().checkAnswer(mContext, priceRow.getCells());
        if (!TextUtils.isEmpty(descriptor)) {
            priceRow.setDescriptor(descriptor);
        } else {
            priceRow.setDescriptor("");
            OtherEvent event = new OtherEvent();
            event.setType("upload_price_question_progress");
            EventBus.getDefault().post(event);
        }

        // An empty field keeps any existing code. A row with no code gets "new", the current time
        // in milliseconds, and the last four characters of activityId; for example, an id ending
        // "abcd" at time 1000 gives "new1000abcd".
        if (TextUtils.isEmpty(skuCode)) {
            if (TextUtils.isEmpty(priceRow.getSku_code())) {
                priceRow.setSku_code("new" + System.currentTimeMillis() + activityId.substring(activityId.length() - 4, activityId.length()));
            }
        } else {
            priceRow.setSku_code(skuCode);
        }
        // Taken from this screen's isScan extra, not from the row's own flag.
        priceRow.setIs_scan(isScan);
        priceRow.setIs_exist(true);
        PriceRowDBHelper.getInstance().updatePriceRow(activityId, questionId, priceRow);
        isChanged = true;
        if (isFinishActivity) {
            Intent data = new Intent();
            data.putExtra(CHECK_TYPE, ROW_CHANGE);
            setResult(RESULT_OK, data);
            finish();
        }
    }

    /**
     * 改变底部按钮的显示
     */
    private void changeBottomBtn() {
        if (priceRow.getId() == 0 || priceRowIdList == null || priceRowIdList.size() == 0 || priceRowIdList.size() == 1) {
            llBottom.setVisibility(View.GONE);
        } else {
            tvPre.setVisibility(View.VISIBLE);
            tvNext.setVisibility(View.VISIBLE);
            if (currentIndex == 0) {
                tvPre.setVisibility(View.GONE);
            } else if (currentIndex == priceRowIdList.size() - 1) {
                tvNext.setVisibility(View.GONE);
            }
        }
    }

    /**
     * 是否存在相同的SKUCode
     */
    private boolean isExistSKUCode() {
        String skuCode = etSKUCode.getText().toString();
        if (priceRow.is_new() && !TextUtils.isEmpty(skuCode)) {
            List<PriceRow> priceRows = DataSupport.where("id").where("activity_id = ? and question_id = ? and sku_code = ?",
                    activityId, questionId, skuCode).find(PriceRow.class);
            if (priceRows != null && priceRows.size() == 1) {
                PriceRow judgePR = priceRows.get(0);
                if (judgePR.getId() != priceRow.getId()) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * 保存
     */
    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        // Writes the same keys that initViews reads back after the activity is recreated.
        savedInstanceState.putParcelable("priceRow", priceRow);
        savedInstanceState.putString("activity_id", activityId);
        savedInstanceState.putString("question_id", questionId);
        savedInstanceState.putBoolean(IS_DISABLE_OPERATION, isDisableOperation);
        savedInstanceState.putString("file_dir", picFileAddress);
        savedInstanceState.putInt("photo_size", photoMaxSize);
        savedInstanceState.putBoolean(IS_SCAN, isScan);
        savedInstanceState.putInt(CURRENT_INDEX, currentIndex);
        // Kept so that a photo result arriving after recreation still reaches the right cell.
        savedInstanceState.putInt("position", position);
    }

    /**
     * Cell position of the pending photo request; it is set from msg.arg1 and read in
     * onActivityResult.
     */
    private int position;

    /**
     * 去拍照
     */
    private void toTakePhoto() {
        Intent intent = new Intent(this, CustomCameraActivity.class);
        intent.putExtra("file_dir", picFileAddress);
        intent.putExtra("activity_id", activityId);
        intent.putExtra("question_id", questionId);
        intent.putExtra("question_type", "price_table");
        intent.putExtra("question_title", questionTitle);
        intent.putExtra("photo_size", photoMaxSize);
        intent.putExtra("is_create_price_row", false);
        // Asks for one photo; onActivityResult accepts only a key list of exactly one entry.
        intent.putExtra("most_take_photo_number", 1);
        startActivityForResult(intent, TO_TAKE_PHOTO);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // The back key is consumed, so the screen closes through savePriceRow, which sets the
            // result before finishing.
            savePriceRow(true);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == TO_TAKE_PHOTO && resultCode == RESULT_OK) {
            List<String> fileKeyList = data.getStringArrayListExtra("file_key_list");
            if (fileKeyList != null && fileKeyList.size() == 1) {
                // The key is posted under "getPhoto" with the stored position; any result other
                // than a single key is ignored.
                TableTakePhotoEvent tableTakePhotoEvent = new TableTakePhotoEvent("getPhoto", position, 1);
                tableTakePhotoEvent.setKey(fileKeyList.get(0));
                EventBus.getDefault().post(tableTakePhotoEvent);
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
}
