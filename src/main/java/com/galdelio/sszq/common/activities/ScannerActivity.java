/*
 * Full-screen ZBar camera scanner whose behaviour is chosen by the SCAN_TYPE extra. NORMAL returns
 * the first scanned text as the "result" extra and closes. CONTINUOUS collects distinct codes into
 * codeList, seeded from the CODE_LIST extra, and hands the whole list back when Back is pressed.
 * CHECK_LOCAL_BARCODE accepts only barcodes, records the scan and looks up a matching local
 * PriceRow to open PriceCheckActivity; that activity's result is forwarded to this screen's
 * caller. The camera runs only between onResume and onPause.
 */
package com.galdelio.sszq.common.activities;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.widget.Toast;

import com.galdelio.common.util.StringUtil;
import com.galdelio.sszq.common.R;
import com.galdelio.sszq.common.entities.PriceRow;
import com.galdelio.sszq.common.entities.Question;
import com.galdelio.sszq.common.localData.PriceRowDBHelper;
import com.galdelio.sszq.common.localData.ScanCodeDBHelper;

import java.util.ArrayList;
import java.util.List;

import me.dm7.barcodescanner.zbar.Result;
import me.dm7.barcodescanner.zbar.ZBarScannerView;

import org.litepal.crud.DataSupport;

public class ScannerActivity extends SSZQBaseActivity implements ZBarScannerView.ResultHandler {

    public static final int NORMAL = 0;
    public static final int CONTINUOUS = 1;
    public static final int CHECK_LOCAL_BARCODE = 2;
    public static final String SCAN_TYPE = "scanType";
    public static final String CODE_LIST = "codeList";
    /**
     * Request code for PriceCheckActivity, matched in onActivityResult.
     */
    private static final int TO_PRICE_CHECK_PAGE = 100;
    private ZBarScannerView mScannerView;
    private int scanType;
    private ArrayList<String> codeList;

    /**
     * These question fields are read only in CHECK_LOCAL_BARCODE mode and passed on unchanged to
     * PriceCheckActivity.
     */
    private int photoMaxSize;
    private String picFileAddress;
    private boolean isDisableOperation;
    private String activityId;
    private String questionId;
    private String questionTitle;


    @Override
    public void initVariables() {
        // A missing extra means NORMAL mode.
        scanType = getIntent().getIntExtra(SCAN_TYPE, NORMAL);
        if (scanType == CONTINUOUS) {
            codeList = new ArrayList<>();
            // The caller's codes are copied into a new list, so codes added here change only this
            // screen's list object.
            List<String> list = getIntent().getStringArrayListExtra(CODE_LIST);
            codeList.addAll(list);
        } else if (scanType == CHECK_LOCAL_BARCODE) {
            activityId = getIntent().getStringExtra("activity_id");
            questionId = getIntent().getStringExtra("question_id");
            // The "photo_size" extra defaults to 50 when absent.
            photoMaxSize = getIntent().getIntExtra("photo_size", 50);
            questionTitle = getIntent().getStringExtra("question_title");
            isDisableOperation = getIntent().getBooleanExtra("isDisableOperation", false);
            picFileAddress = getIntent().getStringExtra("file_dir");
        }
    }

    @Override
    public void initViews(Bundle savedInstanceState) {
        mScannerView = new ZBarScannerView(this);
        setContentView(mScannerView);
    }

    @Override
    public void loadData() {

    }

    @Override
    public void onResume() {
        super.onResume();
        // The result handler is attached on every resume before the camera starts; onPause stops
        // the camera again.
        mScannerView.setResultHandler(this);
        mScannerView.startCamera();
    }

    @Override
    public void onPause() {
        super.onPause();
        mScannerView.stopCamera();
    }

    @Override
    public void handleResult(Result rawResult) {
        // The preview is resumed by each mode after it has handled the result.
        String scanResult = rawResult.getContents();
        // NORMAL mode returns the raw text and finishes without resuming the preview.
        if (scanType == NORMAL) {
            Intent intent = new Intent();
            intent.putExtra("result", scanResult);
            setResult(RESULT_OK, intent);
            finish();
        } else if (scanType == CONTINUOUS) {
            // Linear duplicate check: with ["A1","B2"], scanning "B2" shows the "exists" toast and
            // adds nothing, while "C3" is appended.
            boolean isExist = false;
            for (String code : codeList) {
                if (code.equals(scanResult)) {
                    Toast.makeText(this, R.string.the_code_is_exist, Toast.LENGTH_SHORT).show();
                    isExist = true;
                    break;
                }
            }
            if (!isExist) {
                Toast.makeText(this, R.string.scan_code_success, Toast.LENGTH_SHORT).show();
                codeList.add(scanResult);
            }
            // Resumes the preview after 2000 ms.
            new Handler().postDelayed(() -> mScannerView.resumeCameraPreview(this), 2000);
        } else if (scanType == CHECK_LOCAL_BARCODE) {
            // Anything that is not a barcode is rejected with a toast; the preview resumes after 2
            // s and nothing is recorded.
            if (!StringUtil.isBarCode(scanResult)) {
                showToast(getString(R.string.pls_scan_bar_code));
                new Handler().postDelayed(() -> mScannerView.resumeCameraPreview(this), 2000);
                return;
            }
            // A scan record is saved only when questionId is set and a Question row is found,
            // using the question_string of the last matching row.
            if (questionId != null) {
                Question question = DataSupport.select("question_string")
                        .where("question_id = ?", questionId)
                        .findLast(Question.class);
                //保存扫码记录
                if (question != null) {
                    ScanCodeDBHelper.getInstance().addScanCode(activityId, question.getQuestion_string(),
                            scanResult);
                }
            }
            // Looks up local price rows by activity, question and the scanned code as sku_code.
            List<PriceRow> priceRowList = DataSupport.where("activity_id = ? and "
                            + "question_id = ? and sku_code = ?", activityId,
                    questionId, scanResult).find(PriceRow.class);
            // Only exactly one match opens the price page; zero or several matches show "not
            // found" and resume scanning after 2 s.
            if (priceRowList != null && priceRowList.size() == 1) {
                PriceRow priceRow = PriceRowDBHelper.getInstance().createOrGetRow(priceRowList.get(0)
                        , activityId, questionId);
                Intent intent = new Intent(this, PriceCheckActivity.class);
                intent.putExtra("activity_id", activityId);
                intent.putExtra("question_id", questionId);
                intent.putExtra("question_title", questionTitle);
                intent.putExtra("photo_size", photoMaxSize);
                intent.putExtra("isDisableOperation", isDisableOperation);
                intent.putExtra("file_dir", picFileAddress);
                intent.putExtra("isScan", true);
                intent.putExtra("priceRow", priceRow);
                // The preview stays paused here; this screen waits for PriceCheckActivity to
                // return.
                startActivityForResult(intent, TO_PRICE_CHECK_PAGE);
            } else {
                showToast(getString(R.string.un_find_goods));
                new Handler().postDelayed(() -> mScannerView.resumeCameraPreview(this), 2000);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Whatever PriceCheckActivity returns, including a cancel, is forwarded with RESULT_OK,
        // and this screen closes.
        if (requestCode == TO_PRICE_CHECK_PAGE) {
            setResult(RESULT_OK, data);
            finish();
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // In CONTINUOUS mode, Back returns the collected list with RESULT_OK; the other modes use
        // the default Back handling.
        if (scanType == CONTINUOUS && keyCode == KeyEvent.KEYCODE_BACK) {
            Intent intent = new Intent();
            intent.putStringArrayListExtra(CODE_LIST, codeList);
            setResult(RESULT_OK, intent);
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
