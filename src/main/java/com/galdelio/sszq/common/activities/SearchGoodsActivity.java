/*
 * Shows the price rows of one question in a list and lets the user narrow them by keyword or by a
 * two-level category taken from each row's filter types. loadData reads the question and its rows
 * on a worker thread, builds the category sets and counts, then signals a Handler that wires up
 * the category tabs, scan button and pop windows. allPriceRowList holds every loaded row, and
 * searchTableRows is what the adapter shows; each search clears and refills searchTableRows, then
 * notifies the adapter. Tapping a row opens PriceCheckActivity, and results from it or the scanner
 * either drop a deleted row or reload all rows and reapply the active filter.
 */
package com.galdelio.sszq.common.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.galdelio.common.listener.MyOnClickListener;
import com.galdelio.common.util.ScreenUtil;
import com.galdelio.common.view.xListView.PullToRefreshSwipeMenuListView;
import com.galdelio.sszq.common.R;
import com.galdelio.sszq.common.adapters.question.SearchGoodsAdapter;
import com.galdelio.sszq.common.entities.PriceRow;
import com.galdelio.sszq.common.entities.Question;
import com.galdelio.sszq.common.localData.PriceRowDBHelper;
import com.galdelio.sszq.common.localData.QuestionDBHelper;
import com.galdelio.sszq.common.widgets.SafeProgressDialog;
import com.galdelio.sszq.common.widgets.SelectTabRowClassPopWindow;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * 商品搜索页面
 */

public class SearchGoodsActivity extends SSZQBaseActivity implements PullToRefreshSwipeMenuListView.IXListViewListener {
    @Override
    public void initVariables() {

        // Not cancelable, so the user cannot dismiss it while the background load is still
        // running.
        safePd = new SafeProgressDialog(this);
        safePd.setCancelable(false);
        activityId = getIntent().getStringExtra("activity_id");
        // Defaults to 0 when the extra is absent; photo size defaults to 150.
        questionPrimaryKey = getIntent().getLongExtra("questionPrimaryKey", 0);
        photoMaxSize = getIntent().getIntExtra("photo_size", 150);
        // The field's own value is the default, which is false on a new instance.
        isPreview = getIntent().getBooleanExtra("isPreview", isPreview);
        picFileAddress=getIntent().getStringExtra("file_dir");

    }

    @Override
    public void initViews(Bundle savedInstanceState) {
        setContentView(R.layout.act_goods_search);
        llCategory = (LinearLayout) findViewById(R.id.llCategory);
        tvLeft = (TextView) findViewById(R.id.tvDefaultHeaderLeft);
        tvLeft.setBackgroundResource(R.drawable.button_back_light);
        tvLeft.setOnClickListener(new MyOnClickListener() {
            @Override
            public void OnceOnClick(View view) {
                finish();
            }
        });
        tvTitle = (TextView) findViewById(R.id.tvDefaultHeaderTitle);
        tvTitle.setText(R.string.goods_list);
        tvFirstClass = (TextView) findViewById(R.id.tvFirstClass);
        tvSecondClass = (TextView) findViewById(R.id.tvSecondClass);
        lvGoods = (PullToRefreshSwipeMenuListView) findViewById(R.id.lvGoods);
        lvGoods.setXListViewListener(this);
        // The adapter is bound to the searchTableRows instance itself, so every search must change
        // that list in place rather than assign a new one, or the list would keep showing old
        // rows.
        adapter = new SearchGoodsAdapter(this, searchTableRows);
        lvGoods.setAdapter(adapter);
        lvGoods.setOnItemClickListener((parent, view, position, id) -> {
            // Position p maps to row p-1: position 0 is skipped, and the upper bound rejects the
            // footer divider at size+1.
            if (searchTableRows.size() > 0 && position > 0 && position <= searchTableRows.size()) {
                // A question in redo status must have its redo started first; until then a tap
                // only shows a toast.
                if (question.getStatus().equals("redo") && question.isStartRedo() == false) {
                    Toast.makeText(mContext, getString(R.string.click_redo_button), Toast.LENGTH_SHORT).show();
                    return;
                }
                PriceRow priceRow = searchTableRows.get(position - 1);
                // The row returned for this activity and question, not the list entry, is what the
                // next page receives.
                priceRow = PriceRowDBHelper.getInstance().createOrGetRow(priceRow, activityId, question.getQuestion_id());
                Intent intent = new Intent(mContext, PriceCheckActivity.class);
                intent.putExtra("activity_id", activityId);
                intent.putExtra("question_id", question.getQuestion_id());
                intent.putExtra("photo_size", photoMaxSize);
                boolean isDisableOperation = false;
                // Editing is disabled in preview and once the question is submit, passed or
                // unpassed.
                if (isPreview || question.getStatus().equals("submit")
                        || question.getStatus().equals("passed") || question.getStatus().equals("unpassed")) {
                    isDisableOperation = true;
                }
                intent.putExtra("isDisableOperation", isDisableOperation);
                intent.putExtra("file_dir",picFileAddress);
                intent.putExtra("isScan", false);
                intent.putExtra("priceRow", priceRow);
                intent.putExtra("currentIndex", position - 1);
                // Ids of all shown rows in display order, so the next page can step through them
                // from currentIndex; each long id is narrowed to int.
                ArrayList<Integer> idList = new ArrayList<>();
                for (PriceRow row : searchTableRows) {
                    idList.add((int) row.getId());
                }
                intent.putIntegerArrayListExtra("priceRowIdList", idList);
                startActivityForResult(intent, TO_PRICE_CHECK_PAGE);
            }
        });
        etSearchKey = (EditText) findViewById(R.id.etSearchKey);
        etSearchKey.setOnEditorActionListener((v, actionId, event) -> {
            if (actionId == 3) {// 点击搜索按钮
                searchForWord();
                return true;
            }
            return false;
        });
        tvClearSearch = (TextView) findViewById(R.id.tvClearSearch);
        // Clearing resets both class filters and the keyword and shows every row again.
        tvClearSearch.setOnClickListener(v -> {
            initData();
        });
        ivSearch = (ImageView) findViewById(R.id.ivSearch);
        ivSearch.setOnClickListener(new MyOnClickListener() {
            @Override
            public void OnceOnClick(View view) {
                searchForWord();
            }
        });
        tvScan = (TextView) findViewById(R.id.tvDefaultHeaderRight);
        ivMask = (ImageView) findViewById(R.id.ivMask);
        // 去掉底部
        lvGoods.setPullLoadEnable(false);
        // Inflated with lvGoods as parent only for layout params (attach is false), then added as
        // the footer.
        dividerView = LayoutInflater.from(this).inflate(R.layout.divider, lvGoods, false);
        lvGoods.addFooterView(dividerView);
    }

    @Override
    public void loadData() {
        safePd.show();
        // The callback runs after the worker thread's sendEmptyMessage and touches views, so it
        // relies on the Handler belonging to the UI thread's looper.
        Handler handler = new Handler((msg) -> {
            // Stored in the field because the scan button's intent reads it later.
            isDisableOperation = isPreview || question.getStatus().equals("submit")
                    || question.getStatus().equals("passed") || question.getStatus().equals("unpassed");
            // initData sets the tab texts from the display-name fields, which are only filled
            // further down in this callback.
            initData();
            // Without class display names the whole category bar is hidden.
            if (question.getPrice_content().getClass_display_names().size() > 0) {
                tvFirstClass.setOnClickListener(v -> {
                    // popFirstClass stays null unless initPopWindows has run, which happens only
                    // when manual row creation is not allowed.
                    if (popFirstClass == null) {
                        return;
                    }
                    popFirstClass.showAsDropDown(tvFirstClass, 0, (int) (10 * ScreenUtil.getScreenDensity(mContext)));
                    ivMask.setVisibility(View.VISIBLE);
                });
                tvSecondClass.setOnClickListener(v -> {
                    // The second tab only opens after a first class has been chosen.
                    if (TextUtils.isEmpty(searchFirst)) {
                        return;
                    }
                    popSecondClass.showAsDropDown(tvSecondClass, 0, (int) (10 * ScreenUtil.getScreenDensity(mContext)));
                    ivMask.setVisibility(View.VISIBLE);
                });
            } else {
                llCategory.setVisibility(View.GONE);
            }
            // The category data is built on the worker thread only in this same case, so the pop
            // windows and tab labels are set up only here.
            if (!question.getPrice_content().isAllow_manual_create_row()) {
                if (!isPreview) {
                    tvScan.setVisibility(View.VISIBLE);
                    tvScan.setBackgroundResource(R.drawable.button_scan);
                    tvScan.setOnClickListener(new MyOnClickListener() {
                        @Override
                        public void OnceOnClick(View view) {
                            Intent intent = new Intent(mContext, ScannerActivity.class);
                            intent.putExtra("scanType", 2);
                            intent.putExtra("activity_id", activityId);
                            intent.putExtra("question_id", question.getQuestion_id());
                            intent.putExtra("photo_size", photoMaxSize);
                            intent.putExtra("question_title", question.getTitle());
                            intent.putExtra("isDisableOperation", isDisableOperation);
                            intent.putExtra("file_dir",picFileAddress);
                            startActivityForResult(intent, TO_SCAN_ACTIVITY);
                        }
                    });
                }

                // Set by the worker thread when any row has a non-null second filter type.
                if (haveSecondClasses) {
                    tvSecondClass.setVisibility(View.VISIBLE);
                } else {
                    tvSecondClass.setVisibility(View.GONE);
                }
                initPopWindows();
                List<String> classDisplayNames = question.getPrice_content().getClass_display_names();
                if (classDisplayNames.size() > 0) {
                    // Both labels carry the total row count; names "Brand" and "Type" with 12 rows
                    // give "Brand(12)" and "Type(12)".
                    firstClassDisplayName = classDisplayNames.get(0) + "(" + allPriceRowList.size() + ")";
                    tvFirstClass.setText(firstClassDisplayName);
                }
                if (classDisplayNames.size() > 1) {
                    secondClassDisplayName = classDisplayNames.get(1) + "(" + allPriceRowList.size() + ")";
                    tvSecondClass.setText(secondClassDisplayName);
                }
            }
            safePd.dismiss();
            return false;
        });
        new Thread(() -> {
            // When no question is stored the activity finishes and the handler is never signalled.
            question = QuestionDBHelper.getInstance().getQuestion(questionPrimaryKey, activityId, false);
            if (question == null) {
                finish();
                return;
            }
            allPriceRowList = PriceRowDBHelper.getInstance().getRowsForSimpleList(activityId, question.getQuestion_id());
            // 生成分类信息
            if (!question.getPrice_content().isAllow_manual_create_row()) {
                // For rows [A,x], [A,y], [A,x], [B] this gives countMap A=3, B=1; classMap
                // A={x,y}, B={}; and secClassCountMap A={x=2,y=1}, with no entry for B.
                firstClassList = new ArrayList<>();
                classMap = new HashMap<>();
                firstClassCountList = new ArrayList<>();
                secClassCountMap = new HashMap<>();
                HashMap<String, Integer> countMap = new HashMap<>();
                for (PriceRow row : allPriceRowList) {
                    // Rows with no filter types are left out of every class and count.
                    if (row.getFilter_types().size() > 0) {
                        String firClass = row.getFilter_types().get(0);
                        int count1 = 1;
                        if (countMap.containsKey(firClass)) {
                            count1 = countMap.get(firClass) + 1;
                        }
                        countMap.put(firClass, count1);
                        if (!classMap.containsKey(firClass))
                            classMap.put(row.getFilter_types().get(0), new HashSet<>());
                        if (row.getFilter_types().size() > 1) {
                            String secClass = row.getFilter_types().get(1);
                            if (secClass != null) {
                                if (classMap.get(firClass) != null) {
                                    classMap.get(firClass).add(secClass);
                                }
                                haveSecondClasses = true;
                                if (secClassCountMap.containsKey(firClass)) {
                                    int count2 = 1;
                                    HashMap<String, Integer> m = secClassCountMap.get(firClass);
                                    if (m.containsKey(secClass)) {
                                        count2 = m.get(secClass) + 1;
                                    }
                                    m.put(secClass, count2);
                                } else {
                                    HashMap<String, Integer> m = new HashMap<>();
                                    m.put(secClass, 1);
                                    secClassCountMap.put(firClass, m);
                                }
                            }
                        }
                    }
                }
                // Names and counts are added in the same loop, so equal indexes pair up; their
                // order is the HashMap's key order.
                for (String key : classMap.keySet()) {
                    firstClassList.add(key);
                    firstClassCountList.add(countMap.get(key));
                }
            }
            handler.sendEmptyMessage(0);
        }).start();
    }

    @Override
    public void onRefresh() {
        // Only stops the refresh indicator; nothing is reloaded.
        lvGoods.stopRefresh();
    }

    @Override
    public void onLoadMore() {
        // Load-more is disabled in initViews, so this only stops the indicator.
        lvGoods.stopLoadMore();
    }

    /**
     * Builds both class pop windows; each Handler receives the chosen label string in msg.obj.
     */
    private void initPopWindows() {
        popFirstClass = new SelectTabRowClassPopWindow(this, new Handler(msg -> {
            searchFirst = (String) msg.obj;
            // Choosing "all" drops every filter and shows all rows again.
            if (searchFirst.equals(getString(R.string.all))) {
                initData();
            } else {
                List<String> secondClasses = new ArrayList<>();
                // For a first class with no second types the set is empty, so the missing count
                // map is never read.
                Set<String> set = classMap.get(searchFirst);
                List<Integer> countClass = new ArrayList<>();
                HashMap<String, Integer> map = secClassCountMap.get(searchFirst);
                for (String secClass : set) {
                    secondClasses.add(secClass);
                    countClass.add(map.get(secClass));
                }
                popSecondClass.setData(secondClasses, countClass);
                // A new first class clears the second filter and resets its tab label.
                searchSecond = null;
                if (!TextUtils.isEmpty(secondClassDisplayName)) {
                    tvSecondClass.setText(secondClassDisplayName);
                }
                tvFirstClass.setText(searchFirst);
                searchForClass();
            }
            return false;
        }));
        popFirstClass.setOnDismissListener(() -> ivMask.setVisibility(View.GONE));
        popFirstClass.setData(firstClassList, firstClassCountList);
        popSecondClass = new SelectTabRowClassPopWindow(this, new Handler(msg -> {
            String msgS = (String) msg.obj;
            // "All" in the second list clears only the second filter and keeps the first.
            if (msgS.equals(getString(R.string.all))) {
                searchSecond = null;
                tvSecondClass.setText(secondClassDisplayName);
            } else {
                searchSecond = (String) msg.obj;
                tvSecondClass.setText(searchSecond);
            }
            searchForClass();
            return false;
        }));
        popSecondClass.setOnDismissListener(() -> ivMask.setVisibility(View.GONE));
    }

    /**
     * Clears the keyword so only one kind of filter is active at a time.
     */
    private void searchForClass() {
        etSearchKey.setText("");

        List<PriceRow> searchList = new ArrayList<>();
        for (PriceRow priceRow : allPriceRowList) {
            // Keeps rows whose first type equals searchFirst and, when searchSecond is set, whose
            // second type equals it; with A and x the sample rows above give two rows.
            if (priceRow.getFilter_types().size() > 0 && priceRow.getFilter_types().get(0).equals(searchFirst)) {
                if (!TextUtils.isEmpty(searchSecond)) {
                    if (priceRow.getFilter_types().size() > 1 && searchSecond.equals(priceRow.getFilter_types().get(1))) {
                        searchList.add(priceRow);
                    }
                } else {
                    searchList.add(priceRow);
                }
            }
        }
        searchTableRows.clear();
        searchTableRows.addAll(searchList);
        adapter.notifyDataSetChanged();
    }

    /**
     * An empty keyword only shows a toast; otherwise any class filter is cleared first and the tab
     * labels reset.
     */
    private void searchForWord() {
        String word = etSearchKey.getText().toString();
        if (TextUtils.isEmpty(word)) {
            showToast(getString(R.string.pls_input_search_key));
            return;
        }
        // 有搜索条件
        if (!TextUtils.isEmpty(searchFirst)) {
            searchFirst = null;
            searchSecond = null;
            if (!TextUtils.isEmpty(firstClassDisplayName)) {
                tvFirstClass.setText(firstClassDisplayName);
            }
            if (!TextUtils.isEmpty(secondClassDisplayName)) {
                tvSecondClass.setText(secondClassDisplayName);
            }
        }
        searchTableRows.clear();
        // The database search runs on the calling UI thread.
        List<PriceRow> list = PriceRowDBHelper.getInstance().searchRowsByKeyWord(word, activityId, question.getQuestion_id());
        searchTableRows.addAll(list);
        adapter.notifyDataSetChanged();
    }

    /**
     * Resets both filters and the keyword and shows every loaded row.
     */
    private void initData() {
        searchFirst = null;
        searchSecond = null;
        searchTableRows.clear();
        searchTableRows.addAll(allPriceRowList);
        adapter.notifyDataSetChanged();
        etSearchKey.setText("");
        tvFirstClass.setText(firstClassDisplayName);
        tvSecondClass.setText(secondClassDisplayName);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only OK results from the scanner and price check pages are handled here; everything else
        // goes to the superclass.
        if ((requestCode == TO_SCAN_ACTIVITY || requestCode == TO_PRICE_CHECK_PAGE) && resultCode == Activity.RESULT_OK) {
            if (data == null) return;
            String type = data.getStringExtra("checkType");
            if (type.equals("rowDelete")) {
                // 删除某一行的操作
                long rowId = data.getLongExtra("priceRowId", -1);
                if (rowId != -1) {
                    // The row is removed from both lists; the break stops the for-each right after
                    // removing from the list it iterates.
                    for (PriceRow priceRow : allPriceRowList) {
                        if (priceRow.getId() == rowId) {
                            allPriceRowList.remove(priceRow);
                            searchTableRows.remove(priceRow);
                            adapter.notifyDataSetChanged();
                            break;
                        }
                    }
                }
            } else if (type.equals("rowChange")) {
                // 某一行有变动，重新加载
                safePd.show();
                Handler handler = new Handler((msg) -> {
                    // Reapplies what was active: the class filter if one is chosen, otherwise the
                    // keyword search, or all rows when no keyword is entered.
                    if (TextUtils.isEmpty(searchFirst) || searchFirst.equals(getString(R.string.all))) {
                        if (!TextUtils.isEmpty(etSearchKey.getText().toString())) {
                            searchForWord();
                        } else {
                            searchTableRows.clear();
                            searchTableRows.addAll(allPriceRowList);
                            adapter.notifyDataSetChanged();
                        }
                    } else {
                        searchForClass();
                    }
                    safePd.dismiss();
                    return false;
                });
                new Thread(() -> {
                    // Assigns a new list on the worker thread; the handler then refills
                    // searchTableRows from it.
                    allPriceRowList = PriceRowDBHelper.getInstance().getRowsForSimpleList(activityId, question.getQuestion_id());
                    handler.sendEmptyMessage(0);
                }).start();
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    private long questionPrimaryKey;

    LinearLayout llCategory;
    TextView tvFirstClass;
    TextView tvSecondClass;
    PullToRefreshSwipeMenuListView lvGoods;
    private SearchGoodsAdapter adapter;
    /**
     * Every row loaded for the question; the source for each filter.
     */
    private List<PriceRow> allPriceRowList = new ArrayList<>();
    /**
     * The list the adapter shows; changed only in place.
     */
    private List<PriceRow> searchTableRows = new ArrayList<>();
    private String activityId;
    EditText etSearchKey;
    ImageView ivSearch;
    TextView tvClearSearch;
    TextView tvLeft;
    TextView tvScan;
    TextView tvTitle;
    ImageView ivMask;
    private String firstClassDisplayName;
    private String secondClassDisplayName;
    /**
     * Null or empty means no class filter; searchSecond only narrows within searchFirst.
     */
    private String searchFirst;
    private String searchSecond;
    /**
     * First filter type to the set of its second types.
     */
    private HashMap<String, Set> classMap;
    /**
     * First filter type to row counts per second type.
     */
    private HashMap<String, HashMap<String, Integer>> secClassCountMap;
    /**
     * Parallel to firstClassCountList, index by index.
     */
    private List<String> firstClassList;
    private List<Integer> firstClassCountList;
    SelectTabRowClassPopWindow popFirstClass;
    SelectTabRowClassPopWindow popSecondClass;
    private boolean haveSecondClasses;
    private boolean isDisableOperation;
    private Question question;
    private int photoMaxSize;
    private boolean isPreview;
    View dividerView;
    /**
     * Request codes checked in onActivityResult.
     */
    private static final int TO_PRICE_CHECK_PAGE = 100;
    private static final int TO_SCAN_ACTIVITY = 101;
    private String picFileAddress;
}
