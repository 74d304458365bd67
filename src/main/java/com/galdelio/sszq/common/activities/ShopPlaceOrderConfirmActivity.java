/*
 * Lists the goods rows of an order-table question whose count is above zero, lets the user change
 * counts through a keypad popup, attach an electronic signature and submit the order.
 * initVariables reads the intent extras and initViews builds the list and buttons. loadData then
 * fills mQuestion, from the server for an order already placed or from the local question database
 * otherwise, and hands over to a main-thread handler that builds orderRowList and the totals.
 * keypadHandler keeps totalCount, totalPrice, both row lists and the adapter in step on each count
 * change. A signature returned by SignatureActivity is stored as a waiting UploadFile, which is
 * switched to uploading only after placeOrder succeeds.
 */
package com.galdelio.sszq.common.activities;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.galdelio.common.listener.MyOnClickListener;
import com.galdelio.sszq.common.R;
import com.galdelio.sszq.common.SSZQBaseApplication;
import com.galdelio.sszq.common.adapters.question.OrderConfirmAdapter;
import com.galdelio.sszq.common.entities.ErrorInfo;
import com.galdelio.sszq.common.entities.OrderRow;
import com.galdelio.sszq.common.entities.Question;
import com.galdelio.sszq.common.entities.TakePhotoObject;
import com.galdelio.sszq.common.entities.UploadFile;
import com.galdelio.sszq.common.entities.UserActivity;
import com.galdelio.sszq.common.localData.QuestionDBHelper;
import com.galdelio.sszq.common.network.SSZQObserver;
import com.galdelio.sszq.common.network.SSZQUAApiImpl;
import com.galdelio.sszq.common.services.FileUploadService;
import com.galdelio.sszq.common.utils.FileUriUtil;
import com.galdelio.sszq.common.utils.SharedPreferencesUtil;
import com.galdelio.sszq.common.widgets.PlaceOrderKeypadPopupWindow;
import com.galdelio.sszq.common.widgets.SSZQDialogView;
import com.galdelio.sszq.common.widgets.SafeProgressDialog;
import com.facebook.drawee.view.SimpleDraweeView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.litepal.crud.DataSupport;

public class ShopPlaceOrderConfirmActivity extends SSZQBaseActivity {

    /**
     * Request code for SignatureActivity, matched again in onActivityResult.
     */
    public static final int TO_SIGNATURE = 100;
    public static final String START_ANSWER_TIME = "startAnswerTime";
    /**
     * When this extra is true the order was already placed, so data comes from the server and
     * every editing control is hidden or disabled.
     */
    public static final String IS_PLACED_ORDER = "isPlacedOrder";

    RecyclerView rvGoods;
    TextView tvLeft;
    TextView tvTitle;
    TextView tvSignature;
    TextView tvTotalPrice;
    TextView tvConfirm;
    ImageView ivMask;
    EditText etRemark;

    private boolean isPlacedOrder;
    View llFootView;

    PlaceOrderKeypadPopupWindow popWindow;

    SimpleDraweeView sdSignature;

    OrderConfirmAdapter mAdapter;
    private Question mQuestion;

    private int totalCount = 0;
    /**
     * Running totals, built in loadData and then adjusted by differences in keypadHandler rather
     * than recomputed from the list.
     */
    private double totalPrice = 0;

    private String goodsResPath;
    /**
     * Position of the row last tapped, used both as the orderRowList index and as the adapter
     * position for notifications.
     */
    private int clickRowPosition;

    private long startAnswerTime;

    private List<OrderRow> orderRowList = new ArrayList<>();

    /**
     * Receives message 0 from the keypad popup with the new count in arg1. The totals move by the
     * difference from the row's old count before the row is changed: old count 3, new count 5 at
     * price 2.5 adds 2 to totalCount and 5.0 to totalPrice. A count of 0 removes the row from the
     * visible list.
     */
    private Handler keypadHandler = new Handler(msg -> {
        if(msg.what == 0){
            int count = msg.arg1 ;
            int oldCount = orderRowList.get(clickRowPosition).getCount();
            totalCount += count - oldCount;
            totalPrice += (count - oldCount) * orderRowList.get(clickRowPosition).getPrice();
            refreshTotal();
            // The count is also written into the question's own row, matched by order_row_id,
            // because mQuestion is what placeOrder submits.
            for(OrderRow orderRow:mQuestion.getOrder_content().getRows()){
                if(orderRow.getOrder_row_id().equals(orderRowList.get(clickRowPosition).getOrder_row_id())){
                    orderRow.setCount(count);
                    break;
                }
            }
            if(count == 0){
                orderRowList.remove(clickRowPosition);
                mAdapter.notifyItemRemoved(clickRowPosition);
            }else{
                orderRowList.get(clickRowPosition).setCount(count);
                mAdapter.notifyItemChanged(clickRowPosition);
            }
        }
        return false;
    });




    /**
     * Key used to read the question from the local database when the order is not yet placed.
     */
    private long questionPrimaryKey;


    private String orderTaskId;
    private String signatureFilePath;
    private String signatureFileName;
    private String uaName;
    private String privatePoiId;

    /**
     * Only activity_id, file_dir and the placed flag are read for a placed order. startAnswerTime
     * falls back to the current time when the extra is absent. goodsResPath is a per-task folder
     * under the download directory and is handed to the keypad popup.
     */
    @Override
    public void initVariables() {
        safePd = new SafeProgressDialog(this);
        orderTaskId = getIntent().getStringExtra("activity_id");
        signatureFilePath = getIntent().getStringExtra("file_dir");
        isPlacedOrder = getIntent().getBooleanExtra(IS_PLACED_ORDER,false);
        if(!isPlacedOrder) {
            uaName = getIntent().getStringExtra("ua_name");
            questionPrimaryKey = getIntent().getLongExtra("questionPrimaryKey", 0);
            privatePoiId = getIntent().getStringExtra("private_poi_id");
            startAnswerTime = getIntent().getLongExtra(START_ANSWER_TIME,System.currentTimeMillis());
        }

        goodsResPath = SSZQBaseApplication.DOWNLOAD_FILE+"/"+orderTaskId;
    }

    @Override
    public void initViews(Bundle savedInstanceState) {
        setContentView(R.layout.act_shop_place_confirm);
        ivMask = findViewById(R.id.ivMask);
        // The mask becomes visible only in showKeypad, after popWindow exists, so tapping it
        // closes the popup and hides the mask.
        ivMask.setOnClickListener(v -> {
            if(popWindow.isShowing()){
                popWindow.dismiss();
            }
            ivMask.setVisibility(View.GONE);
        });

        tvLeft = findViewById(R.id.tvDefaultHeaderLeft);
        tvLeft.setBackgroundResource(R.drawable.button_back_light);
        tvLeft.setOnClickListener(new MyOnClickListener() {
            @Override
            public void OnceOnClick(View view) {
                finish();
            }
        });
        tvTitle = findViewById(R.id.tvDefaultHeaderTitle);
        tvTitle.setText(R.string.order_confirm);
        tvSignature = findViewById(R.id.tvDefaultHeaderRight);
        tvSignature.setText(R.string.electronic_signature);
        tvSignature.setOnClickListener(new MyOnClickListener() {
            @Override
            public void OnceOnClick(View view) {
                // The current signature key, if any, is passed so SignatureActivity can show it.
                // The outcome arrives in onActivityResult.
                Intent intent = new Intent(mContext,SignatureActivity.class);
                intent.putExtra("file_dir",signatureFilePath);
                if(signatureFileName != null){
                    intent.putExtra("signatureKey",signatureFileName);
                }
                startActivityForResult(intent,TO_SIGNATURE);
            }
        });
        tvTotalPrice = findViewById(R.id.tvTotalPrice);
        tvConfirm = findViewById(R.id.tvConfirm);
        tvConfirm.setOnClickListener(new MyOnClickListener(){
            @Override
            public void OnceOnClick(View view) {
                String prompt = getString(R.string.set_order_confirm);
                SSZQDialogView.showPromptDialog(mActivity, R.drawable.bg_prompt, null, prompt, getString(R.string.cancel), getString(R.string.confirm), false, true, new Handler(msg -> {
                    /*2: confirm button clicked*/
                    if(msg.what == 2){
                        placeOrder();
                    }
                    return false;
                }));

            }
        });


        etRemark = findViewById(R.id.etRemark);
        rvGoods = (RecyclerView) findViewById(R.id.rvGoods);
        mAdapter = new OrderConfirmAdapter(this,orderRowList);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        rvGoods.setLayoutManager(linearLayoutManager);
        rvGoods.setAdapter(mAdapter);
        // The footer is inflated here but attached to the adapter only once a signature is known.
        llFootView = LayoutInflater.from(this).inflate(R.layout.footer_signature,rvGoods,false);
        sdSignature = llFootView.findViewById(R.id.sdSignature);
        // A placed order is read-only. No item click listener is set, so the keypad can never
        // open.
        if(isPlacedOrder){
            tvConfirm.setVisibility(View.GONE);
            tvSignature.setVisibility(View.GONE);
            etRemark.setEnabled(false);
        }else{
            /*set item click listener*/
            mAdapter.setOnItemClickListener((itemView, position) -> {
                // Only view type 2 opens the keypad; taps on items of any other view type are
                // ignored.
                if(mAdapter.getItemViewType(position) == 2){
                    /*订单item*/
                    OrderRow orderRow = orderRowList.get(position);
                    clickRowPosition = position;
                    showKeypad(orderRow);
                }
            });
        }
    }


    @Override
    public void loadData() {
        safePd.show();
        // Created on the main thread, so both the network callback and the background database
        // thread can pass UI work here by sending message 0.
        Handler handler = new Handler(msg -> {
            // The signature is examined only when a remark is present, because these checks are
            // nested. A local signature file is preferred; otherwise the key is turned into a
            // remote URL by FileUriUtil.
            if(mQuestion.getOrder_content().getOrder_salesman_remark() != null){
                etRemark.setText(mQuestion.getOrder_content().getOrder_salesman_remark());
                if(mQuestion.getOrder_content().getOrder_signature() != null){
                    signatureFileName = mQuestion.getOrder_content().getOrder_signature().getKey();
                    if(signatureFileName != null){
                        File file = new File(signatureFilePath +"/"+ signatureFileName);
                        if(file.exists()){
                            Uri uri = Uri.fromFile(file);
                            sdSignature.setImageURI(uri);
                            mAdapter.setFooterView(llFootView);
                        }else{
                            Uri uri = Uri.parse(FileUriUtil.getQiNiuFileUrl(signatureFileName));
                            sdSignature.setImageURI(uri);
                            mAdapter.setFooterView(llFootView);
                        }
                    }
                }
            }
            // Only rows with a positive count are listed and summed. For example, rows with count
            // 2 at 10.0 and count 0 at 5.0 give one listed row, totalCount 2 and totalPrice 20.0.
            for(OrderRow orderRow:mQuestion.getOrder_content().getRows()){
                if(orderRow.getCount() > 0){
                    orderRowList.add(orderRow);
                    totalCount += orderRow.getCount();
                    totalPrice += orderRow.getCount()*orderRow.getPrice();
                }
            }
            mAdapter.notifyDataSetChanged();
            refreshTotal();
            safePd.dismiss();
            return false;
        });

        if(isPlacedOrder){
            /*从网络获取*/
            SSZQUAApiImpl.getSSZQUApiImpl().getUADetail(orderTaskId, new SSZQObserver(mActivity,safePd,null) {
                @Override
                public void nextSuccess(ErrorInfo errorInfo) {
                    UserActivity userActivity = (UserActivity) errorInfo.object;
                    for(Question question:userActivity.getPaper().getQuestions()){
                        if (question.getType().equals("order_table"))
                        {
                            mQuestion = question;
                            handler.sendEmptyMessage(0);
                            break;
                        }
                    }
                }

                @Override
                public void nextFailed(ErrorInfo errorInfo) {
                    if(errorInfo == null) return;  // no network: the observer shows a toast
                    // Any of these error types closes the screen; any other failure leaves it
                    // open.
                    if(errorInfo.getType().equals("activity_grabbed") || errorInfo.getType().equals("activity_timeout")
                            || errorInfo.getType().equals("task_limit_out") || errorInfo.getType().equals("task_deleted") || errorInfo.getType().equals("activity_paused")){
                        finish();
                    }
                }
            });
        }else{
            /*从本地数据库获取*/
           new Thread(() ->{
               mQuestion = QuestionDBHelper.getInstance().getQuestion(questionPrimaryKey,orderTaskId,true);
               if(mQuestion == null){
                   finish();
                   return;
               }
               handler.sendEmptyMessage(0);
           }).start();

        }

    }

    private void refreshTotal(){
        tvTotalPrice.setText(getString(R.string.total_price,totalPrice));
        tvConfirm.setText(getString(R.string.place_order, totalCount));
    }

    private void showKeypad(OrderRow orderRow){
        if(popWindow == null) {
            // The popup is created once and reused for every tap. Dismissing it in any way also
            // hides the mask.
            popWindow = new PlaceOrderKeypadPopupWindow(this, goodsResPath, keypadHandler);
            popWindow.setOnDismissListener(() -> {
                ivMask.setVisibility(View.GONE);
            });
        }
        // Loads the tapped row into the popup before showing it at the bottom of the main layout.
        popWindow.setData(orderRow);
        popWindow.showAtLocation((View) findViewById(R.id.rlMain), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL,0,0);
        ivMask.setVisibility(View.VISIBLE);
    }

    private void placeOrder(){
        // This checks the visible list, so an order whose rows were all set to 0 is refused here.
        if(orderRowList.size() == 0){
            showToast(getString(R.string.no_goods_choose));
            return;
        }

        // The remark is copied into the question first because the whole question is what gets
        // sent.
        mQuestion.getOrder_content().setOrder_salesman_remark(etRemark.getText().toString());
        safePd.show();
        // Sends the answer start time, the current time as the finish time and the last stored
        // location together with the question.
        SSZQUAApiImpl.getSSZQUApiImpl().placeOrder(mQuestion, orderTaskId, privatePoiId, startAnswerTime, System.currentTimeMillis(), SharedPreferencesUtil.getLastLocation(), new SSZQObserver(mActivity,safePd,null) {
            @Override
            public void nextSuccess(ErrorInfo errorInfo) {
                // On success, every UploadFile of this task still waiting is switched to uploading
                // in one update. This includes a signature saved in onActivityResult. The upload
                // service is then started and told to check for files at once.
                UploadFile update = new UploadFile();
                update.setStatus("uploading");
                update.updateAll("activity_id=? and status=?", orderTaskId, "waiting");
                startService(new Intent(getApplicationContext(), FileUploadService.class));
                FileUploadService.immediatelyCheckFile();
                FileUploadService.isHaveUploadingFile = true;
                showToast(getString(R.string.place_order_success));
                // RESULT_OK tells the caller the order was placed.
                setResult(RESULT_OK);
                finish();
            }

            @Override
            public void nextFailed(ErrorInfo errorInfo) {

            }

        });

    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // An empty key means nothing was signed; it is not recorded as a signature.
        if(requestCode == TO_SIGNATURE && resultCode == RESULT_OK && !TextUtils.isEmpty(data.getStringExtra("signatureKey"))){
            signatureFileName = data.getStringExtra("signatureKey");
            File file = new File(signatureFilePath +"/"+ signatureFileName);
            if(file.exists()){
                Uri uri = Uri.fromFile(file);
                sdSignature.setImageURI(uri);
                // The footer is attached the first time a signature appears. After that, the last
                // adapter item is refreshed instead.
                if(mAdapter.getFooterView() == null){
                    mAdapter.setFooterView(llFootView);
                }else{
                    mAdapter.notifyItemChanged(mAdapter.getItemCount()-1);
                }
            }

            /*保存signature文件到本地的数据库中*/
            TakePhotoObject signatureObj = new TakePhotoObject();
            // A new signature replaces the old one. The previous key's UploadFile rows and its
            // stored signature object are deleted, then the new object is set on the question and
            // a waiting UploadFile is saved for the new key. This record is kept even when the
            // local file was not found above.
            signatureObj.setKey(signatureFileName);
            signatureObj.setServerActivityId(orderTaskId);
            signatureObj.setServerQuestionId(mQuestion.getQuestion_id());
            signatureObj.setTime(System.currentTimeMillis());
            if(mQuestion.getOrder_content().getOrder_signature() != null) {
                DataSupport.deleteAll(UploadFile.class, "file_key = ?", mQuestion.getOrder_content().getOrder_signature().getKey());/*删除本地数据库的UploadFile数据*/
                mQuestion.getOrder_content().getOrder_signature().delete();
            }
            mQuestion.getOrder_content().setOrder_signature(signatureObj);
            UploadFile uploadFile = new UploadFile();
            uploadFile.setFile_dir(signatureFilePath);
            uploadFile.setActivity_name(uaName);
            uploadFile.setActivity_id(orderTaskId);
            uploadFile.setQuestion_id(mQuestion.getQuestion_id());
            uploadFile.setFile_key(signatureFileName);
            uploadFile.setStatus("waiting");/*提交的时候再传*/
            uploadFile.setType("picture");
            uploadFile.save();
        }else{
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back closes the keypad popup first if it is showing, and only otherwise leaves the
        // screen. The key event is consumed in both cases.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (popWindow != null && popWindow.isShowing()) {
                popWindow.dismiss();
            }else{
                finish();
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
