/*
 * Drives a price-check question in which the user finds a product by scanning, typing a barcode or
 * picking from a list, and each match is opened in PriceCheckActivity as a PriceRow. The
 * question's allow-manual-create-row flag picks the layout. When set, the scan, photo,
 * barcode-search and add-new controls are shown; otherwise a table view with a progress bar opens
 * SearchGoodsActivity. Barcode lookups merge local rows from PriceRowDBHelper with server results
 * from searchSKU, dropping server rows whose SKU code is already local. The merged matches then
 * lead to a single check screen, a selection popup or a not-found path. onResume recounts the rows
 * from the local database each time the fragment returns to the foreground.
 */
package com.galdelio.sszq.common.fragments.question;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.text.method.DigitsKeyListener;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.galdelio.common.listener.MyOnClickListener;
import com.galdelio.common.util.StringUtil;
import com.galdelio.sszq.common.R;
import com.galdelio.sszq.common.activities.CustomCameraActivity;
import com.galdelio.sszq.common.activities.PriceCheckActivity;
import com.galdelio.sszq.common.activities.ScannerActivity;
import com.galdelio.sszq.common.activities.SearchGoodsActivity;
import com.galdelio.sszq.common.entities.ErrorInfo;
import com.galdelio.sszq.common.entities.PriceRow;
import com.galdelio.sszq.common.localData.PriceRowDBHelper;
import com.galdelio.sszq.common.localData.ScanCodeDBHelper;
import com.galdelio.sszq.common.network.SSZQObserver;
import com.galdelio.sszq.common.network.SSZQUAApiImpl;
import com.galdelio.sszq.common.widgets.SKUSelectPopupWindow;
import com.galdelio.sszq.common.widgets.SafeProgressDialog;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.litepal.crud.DataSupport;

public class PriceFragment extends BaseQFragment {

    /**
     * Request code for ScannerActivity; onActivityResult handles only results carrying this code
     * and passes all others to the superclass.
     */
    private static final int TO_SCAN_ACTIVITY = 101;

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    LinearLayout llNoTable;
    LinearLayout llHaveTable;
    RelativeLayout rlScan;
    RelativeLayout rlTakePhoto;
    TextView tvAddNewGood;
    EditText etBarCode;
    ImageView ivSearch;
    ImageView ivScan;
    ImageView ivTakePhoto;
    TextView tvAnswerCount1;
    TextView tvAnswerCount2;
    ProgressBar pbRate;
    /**
     * Created on the first search that yields several matches and reused afterwards, so later
     * searches only replace its data.
     */
    private SKUSelectPopupWindow selectPopupWindow;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Reuses a view already held by the base class and inflates only when there is none; the
        // lookups below still run every time, so the fields point at the current hierarchy.
        if (view == null) {
            view = inflater.inflate(R.layout.fm_question_price, container, false);
        }
        llNoTable = (LinearLayout) view.findViewById(R.id.llNoTable);
        llHaveTable = (LinearLayout) view.findViewById(R.id.llHaveTable);
        rlScan = (RelativeLayout) view.findViewById(R.id.rlScan);
        rlTakePhoto = (RelativeLayout) view.findViewById(R.id.rlTakePhoto);
        tvAddNewGood = (TextView) view.findViewById(R.id.tvAddNewGood);
        tvAnswerCount1 = (TextView) view.findViewById(R.id.tvAnswerCount1);
        tvAnswerCount2 = (TextView) view.findViewById(R.id.tvAnswerCount2);
        ivSearch = (ImageView) view.findViewById(R.id.ivSearch);
        etBarCode = (EditText) view.findViewById(R.id.etBarCode);
        // Limits typed input to the digits 0–9, so the barcode field can only hold numeric codes.
        etBarCode.setKeyListener(DigitsKeyListener
                .getInstance("0123456789"));
        ivScan = (ImageView) view.findViewById(R.id.ivScan);
        ivTakePhoto = (ImageView) view.findViewById(R.id.ivTakePhoto);
        pbRate = (ProgressBar) view.findViewById(R.id.pbRate);
        initView(view);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The counts for the true and false statuses are added to form the total. For example, 3
        // and 2 make the label receive 3 and 5.
        int recordCount = PriceRowDBHelper.getInstance().getRowCountByStatus(activityId, question.getQuestion_id(), true);
        int totalCount = PriceRowDBHelper.getInstance().getRowCountByStatus(activityId, question.getQuestion_id(), false);
        if (question.getPrice_content().isAllow_manual_create_row()) {
            tvAnswerCount1.setText(getString(R.string.answer_count, recordCount, (recordCount + totalCount)));
            // The label is green only when the false-status count is zero; any remaining row turns
            // it yellow.
            if (totalCount == 0) {
                tvAnswerCount1.setBackgroundResource(R.drawable.radius_25dp_col_green_border_black);
            } else {
                tvAnswerCount1.setBackgroundResource(R.drawable.radius_25dp_col_yellow_border_black);
            }
        } else {
            // The maximum comes from initContent's count of all stored rows for this question, so
            // the bar shows recorded rows against that total.
            pbRate.setProgress(recordCount);
            tvAnswerCount2.setText(MessageFormat.format("{0}/{1}", recordCount, recordCount + totalCount));
        }

        if (question != null) {
            isCommit();
        }
    }


    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }


    /**
     * Re-enables every input control once a redo starts, undoing the all-disabled state that
     * initContent sets for a redo not yet started.
     */
    @Override
    public void startRedo() {
        ivScan.setEnabled(true);
        ivTakePhoto.setEnabled(true);
        ivSearch.setEnabled(true);
        etBarCode.setEnabled(true);
        tvAddNewGood.setEnabled(true);
    }

    @Override
    public void initContent() {
        // Only the visible layout gets listeners: the scan, photo, search and add-new controls in
        // manual mode, and the table click otherwise.
        if (question.getPrice_content().isAllow_manual_create_row()) {
            llHaveTable.setVisibility(View.GONE);
            llNoTable.setVisibility(View.VISIBLE);
            ivScan.setOnClickListener(new MyOnClickListener() {
                @Override
                public void OnceOnClick(View v) {
                    Intent intent = new Intent(getActivity(), ScannerActivity.class);
                    // The scanned code comes back through onActivityResult under TO_SCAN_ACTIVITY.
                    startActivityForResult(intent, TO_SCAN_ACTIVITY);
                }
            });

            ivTakePhoto.setOnClickListener(new MyOnClickListener() {
                @Override
                public void OnceOnClick(View v) {
                    // Started without a result, so nothing in this fragment receives the photo;
                    // the extras carry the question context and the is_create_price_row flag.
                    Intent intent = new Intent(getContext(), CustomCameraActivity.class);
                    intent.putExtra("file_dir", picFileAddress);
                    intent.putExtra("activity_id", activityId);
                    intent.putExtra("question_id", question.getQuestion_id());
                    intent.putExtra("question_type", question.getType());
                    intent.putExtra("question_title", question.getTitle());
                    intent.putExtra("photo_size", photoMaxSize);
                    intent.putExtra("is_create_price_row", true);
                    startActivity(intent);
                }
            });

            etBarCode.setOnEditorActionListener((v, actionId, event) -> {

                // Only the keyboard's search action starts a lookup; returning false for any other
                // action leaves it to the default handling.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    searchBarCode();
                    return true;
                }
                return false;
            });

            ivSearch.setOnClickListener(new MyOnClickListener() {
                @Override
                public void OnceOnClick(View v) {
                    searchBarCode();
                }
            });

            tvAddNewGood.setOnClickListener(new MyOnClickListener() {
                @Override
                public void OnceOnClick(View v) {
                    // A blank row with only the activity and question ids. toCheckActivity marks
                    // it new, because this listener exists only when manual creation is allowed.
                    PriceRow priceRow = new PriceRow();
                    priceRow.setActivity_id(activityId);
                    priceRow.setQuestion_id(question.getQuestion_id());
                    toCheckActivity(priceRow, false);
                }
            });

            tvAnswerCount1.setOnClickListener(new MyOnClickListener() {
                @Override
                public void OnceOnClick(View v) {
                    toSearchActivity();
                }
            });
        } else {
            llHaveTable.setVisibility(View.VISIBLE);
            llNoTable.setVisibility(View.GONE);
            llHaveTable.setOnClickListener(new MyOnClickListener() {
                @Override
                public void OnceOnClick(View v) {
                    toSearchActivity();
                }
            });
            // Counts, through LitePal, every stored PriceRow for this activity and question; that
            // count becomes the progress bar's maximum.
            int priceRowCount = DataSupport.where("activity_id = ? and question_id = ?", activityId, question.getQuestion_id()).count(PriceRow.class);
            pbRate.setMax(priceRowCount);
        }

        // Preview disables scanning, searching, typing and photos but leaves add-new enabled. A
        // redo not yet started disables all five controls, and every other state enables them.
        if (isPreview) {
            ivScan.setEnabled(false);
            ivSearch.setEnabled(false);
            etBarCode.setEnabled(false);
            ivTakePhoto.setEnabled(false);
            tvAddNewGood.setEnabled(true);
        } else if ((question.getStatus().equals("redo") && !question.isStartRedo())) {
            ivScan.setEnabled(false);
            ivTakePhoto.setEnabled(false);
            ivSearch.setEnabled(false);
            etBarCode.setEnabled(false);
            tvAddNewGood.setEnabled(false);
        } else {
            ivScan.setEnabled(true);
            ivTakePhoto.setEnabled(true);
            ivSearch.setEnabled(true);
            etBarCode.setEnabled(true);
            tvAddNewGood.setEnabled(true);
        }
    }

    @Override
    public void setCanAnswer(boolean isCanAnswer) {
        // If this is called before onCreateView has bound the fields, the resulting
        // NullPointerException is caught and printed instead of propagating.
        try {
            ivScan.setEnabled(isCanAnswer);
            ivTakePhoto.setEnabled(isCanAnswer);
            ivSearch.setEnabled(isCanAnswer);
            etBarCode.setEnabled(isCanAnswer);
            tvAddNewGood.setEnabled(isCanAnswer);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void branchTakePhotoResult(List<String> fileKeyList) {

    }

    private void toCheckActivity(PriceRow priceRow, boolean isScan) {
        // While a redo is pending but not started, no row can be opened; the user only sees the
        // hint to press redo.
        if (question.getStatus().equals("redo") && !question.isStartRedo()) {
            Toast.makeText(getContext(), getString(R.string.click_redo_button), Toast.LENGTH_SHORT).show();
            return;
        }
        if (question.getPrice_content().isAllow_manual_create_row()) {
            priceRow.setIs_new(true);
        }
        Intent intent = new Intent(getActivity(), PriceCheckActivity.class);
        intent.putExtra("activity_id", activityId);
        intent.putExtra("question_id", question.getQuestion_id());
        intent.putExtra("question_title", question.getTitle());
        intent.putExtra("photo_size", photoMaxSize);
        // The check screen opens read-only in preview, or when the status is submit, passed or
        // unpassed.
        intent.putExtra("isDisableOperation", isPreview || question.getStatus().equals("submit")
                || question.getStatus().equals("passed") || question.getStatus().equals("unpassed"));
        intent.putExtra("file_dir", picFileAddress);
        intent.putExtra("isScan", isScan);
        intent.putExtra("priceRow", priceRow);
        startActivity(intent);
    }

    private void toSearchActivity() {
        Intent intent = new Intent(getActivity(), SearchGoodsActivity.class);
        intent.putExtra("activity_id", activityId);
        // Sends the question's database id rather than its question_id, unlike the other intents
        // in this fragment.
        intent.putExtra("questionPrimaryKey", question.getId());
        intent.putExtra("photo_size", photoMaxSize);
        intent.putExtra("isPreview", isPreview);
        intent.putExtra("file_dir", picFileAddress);
        startActivity(intent);
    }

    private void showSelectSKUPopWindow(List<PriceRow> rowList) {
        if (selectPopupWindow == null) {
            selectPopupWindow = new SKUSelectPopupWindow(getActivity(), new Handler(msg -> {
                if (selectPopupWindow != null) {
                    selectPopupWindow.dismiss();
                }
                // The popup is dismissed on any message. Only what == 1 carries a chosen row in
                // obj, which is stored or fetched through createOrGetRow and opened with its own
                // is_scan flag.
                if (msg.what == 1) {
                    PriceRow priceRow = (PriceRow) msg.obj;
                    priceRow = PriceRowDBHelper.getInstance().createOrGetRow(priceRow, activityId, question.getQuestion_id());
                    toCheckActivity(priceRow, priceRow.is_scan());
                }
                return false;
            }));
        }
        selectPopupWindow.setData(rowList);
        selectPopupWindow.showAtLocation(tvAddNewGood,
                Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
    }

    /**
     * Routes a code by its total match count across local and server rows. More than one match
     * opens the popup and exactly one opens the check screen. With none, a scan creates a new row
     * while typed input shows a not-found toast.
     */
    private void searchSKUForServer(String goodCode, boolean isScan) {
        if (safePd == null) {
            safePd = new SafeProgressDialog(getContext());
        }
        safePd.show();

        // Local matches are collected before the request and captured by the callback, so they
        // come first in the merged list.
        final List<PriceRow> priceRowList = new ArrayList<>();
        priceRowList.addAll(PriceRowDBHelper.getInstance().searchRowsQuestionWithKeyWord(activityId, question.getQuestion_id(), goodCode));
        SSZQUAApiImpl.getSSZQUApiImpl().searchSKU(goodCode, new SSZQObserver(getActivity(), safePd, null) {
            @Override
            public void nextSuccess(ErrorInfo errorInfo) {
                List<PriceRow> list = (List<PriceRow>) errorInfo.object;
                // Removes through the iterator any server row whose SKU code equals a local one,
                // so a stored product appears once. For example, local [A] and server [A, B] merge
                // to [A, B].
                Iterator<PriceRow> mIterator = list.iterator();
                while (mIterator.hasNext()) {
                    PriceRow priceRow1 = mIterator.next();
                    for (PriceRow priceRow2 : priceRowList) {
                        if (priceRow1.getSku_code().equals(priceRow2.getSku_code())) {
                            mIterator.remove();
                            break;
                        }
                    }
                }
                // Only the server rows get the current isScan flag; local rows keep the flag they
                // were stored with.
                for (PriceRow row : list) {
                    row.setIs_scan(isScan);
                }
                priceRowList.addAll(list);

                if (priceRowList.size() > 1) {
                    showSelectSKUPopWindow(priceRowList);
                } else if (priceRowList.size() == 1) {
                    PriceRow priceRow = priceRowList.get(0);
                    priceRow = PriceRowDBHelper.getInstance().createOrGetRow(priceRow, activityId, question.getQuestion_id());
                    toCheckActivity(priceRow, isScan);
                } else {
                    // A scan with no match still produces a new row keyed by the scanned code,
                    // through createOrGetRow, so the user can record it.
                    if (isScan) {
                        PriceRow rowNoSKU = new PriceRow();
                        rowNoSKU.setSku_code(goodCode);
                        rowNoSKU.setIs_new(true);
                        rowNoSKU.setIs_scan(true);
                        rowNoSKU = PriceRowDBHelper.getInstance().createOrGetRow(rowNoSKU, activityId, question.getQuestion_id());
                        toCheckActivity(rowNoSKU, true);
                    } else {
                        showToast(getString(R.string.un_find_goods));
                    }
                }
            }

            @Override
            public void nextFailed(ErrorInfo errorInfo) {

            }
        });
    }

    private void searchBarCode() {
        String barCode = etBarCode.getText().toString();
        // Needs at least five characters. For example, 1234 shows the toast, while 12345 goes to
        // the server search with isScan false.
        if (TextUtils.isEmpty(barCode) || barCode.length() < 5) {
            showToast(getString(R.string.pls_input_number_least_five));
            return;
        }
        searchSKUForServer(barCode, false);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The scan result is read from the extras under "result"; a missing bundle leaves it null
        // for the isBarCode check.
        if (requestCode == TO_SCAN_ACTIVITY && resultCode == Activity.RESULT_OK) {
            Bundle bundle = data.getExtras();
            String scanResult = null;
            if (bundle != null) {
                scanResult = bundle.getString("result");
            }
            if (!StringUtil.isBarCode(scanResult)) {
                showToast(getString(R.string.pls_scan_bar_code));
                return;
            }
            //扫描成功后，将SkuCode存入数据库
            ScanCodeDBHelper.getInstance().addScanCode(activityId, question.getQuestion_string()
                    , scanResult);
            // Exactly one local row with this SKU code opens at once. Zero or several go through
            // searchSKUForServer, which adds server matches and may show the selection popup.
            List<PriceRow> priceRowList = DataSupport.where("activity_id = ? and question_id = ? and sku_code = ?"
                    , activityId, question.getQuestion_id(), scanResult).find(PriceRow.class);
            if (priceRowList != null && priceRowList.size() == 1) {
                PriceRow priceRow = priceRowList.get(0);
                priceRow = PriceRowDBHelper.getInstance().createOrGetRow(priceRow, activityId, question.getQuestion_id());
                toCheckActivity(priceRow, true);
            } else {
                searchSKUForServer(scanResult, true);
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }
}
