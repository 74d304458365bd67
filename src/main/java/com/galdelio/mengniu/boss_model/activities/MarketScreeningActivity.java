/*
 * Presents a filter screen where the user picks a start day, an end day, a time dimension, a big
 * region and a province region, then hands them back to the caller in a result Intent.
 * initVariables reads earlier choices from the launching Intent's extras and fills in defaults,
 * initViews wires the click handlers and shows the current values, and loadData fills
 * bigRegionList from a cached JSON string or, without one, from a network request. The region
 * dialogs read bigRegionList, so until it is loaded the big-region dialog offers only the
 * all-regions entry. Picking a different big region clears the province, and the commit handler
 * turns the "all" labels and the "/" placeholder into null extras.
 */
package com.galdelio.mengniu.boss_model.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.galdelio.mengniu.R;
import com.galdelio.mengniu.network.UserApiImpl;
import com.galdelio.mengniu.utils.SharedPreferencesUtil;
import com.galdelio.sszq.common.activities.SSZQBaseActivity;
import com.galdelio.sszq.common.entities.BigRegion;
import com.galdelio.sszq.common.entities.ErrorInfo;
import com.galdelio.sszq.common.network.SSZQNetWork;
import com.galdelio.sszq.common.network.SSZQObserver;
import com.galdelio.sszq.common.widgets.SafeProgressDialog;
import com.google.gson.JsonArray;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class MarketScreeningActivity extends SSZQBaseActivity {

    /**
     * The same keys are used to read the initial filter from the launching Intent and to write the
     * chosen filter into the result, so a caller can pass a previous result straight back in.
     */
    public static final String START_TIME = "start_time";
    public static final String END_TIME = "end_time";
    public static final String DIMENSION = "dimension";
    public static final String BIG_AREA = "big_area";
    public static final String PROVINCE_AREA = "province_area";

    TextView tvTitle, tvStartTime, tvEndTime, tvDimension, tvBigArea, tvProvinceArea, tvBack, tvCommit;
    DatePickerDialog datePickerDialog;
    DatePickerDialog.OnDateSetListener dateSetListener;

    //初始值
    private long startTime, endTime;
    /**
     * These stay null until a time arrives through the Intent or the picker; when set they are the
     * picker's initial date and bound the other field's allowed range.
     */
    private Calendar startCal, endCal;
    private String dimension, bigArea, provinceArea;  //时间维度

    /**
     * One date listener serves both fields, so this flag tells it which one to update and is reset
     * on each selectTime call.
     */
    private boolean isStartTime;
    /**
     * Null until loaded; every reader treats null as an empty list.
     */
    private List<BigRegion> bigRegionList;

    @Override
    public void initVariables() {
        safePd = new SafeProgressDialog(this);
        safePd.setCancelable(false);
        // A missing or zero extra leaves the calendar null, so the label shows no date and commit
        // returns 0 for that time.
        startTime = getIntent().getLongExtra(START_TIME, 0);
        if (startTime > 0) {
            startCal = Calendar.getInstance();
            startCal.setTimeInMillis(startTime);
        }
        endTime = getIntent().getLongExtra(END_TIME, 0);
        if (endTime > 0) {
            endCal = Calendar.getInstance();
            endCal.setTimeInMillis(endTime);
        }
        dimension = getIntent().getStringExtra(DIMENSION);
        // Defaults to the only dimension the dimension dialog offers.
        if (dimension == null)
            dimension = "\u65E5"; //"日";
        bigArea = getIntent().getStringExtra(BIG_AREA);
        if (bigArea == null)
            bigArea = "\u6240\u6709\u5927\u533A"; //"所有大区";
        provinceArea = getIntent().getStringExtra(PROVINCE_AREA);
        // "/" is the placeholder for "no province"; commit maps it back to null.
        if (provinceArea == null)
            provinceArea = "/";
    }

    @Override
    public void initViews(Bundle savedInstanceState) {
        setContentView(R.layout.act_market_screening);
        //取消
        tvBack = findViewById(R.id.tvDefaultHeaderLeft);
        tvBack.setBackgroundResource(R.drawable.button_back_dark);
        tvBack.setOnClickListener(v -> finish());

        //标题
        tvTitle = findViewById(R.id.tvDefaultHeaderTitle);
        tvTitle.setText("\u7B5B\u9009");    //"筛选"

        //开始时间
        tvStartTime = findViewById(R.id.tvStartTime);
        tvStartTime.setOnClickListener(v -> selectTime(true));

        //截至时间
        tvEndTime = findViewById(R.id.tvEndTime);
        tvEndTime.setOnClickListener(v -> selectTime(false));

        //时间维度
        tvDimension = findViewById(R.id.tvDimension);
        // selectIndex stays -1, meaning no preselected row, when the current dimension is not in
        // the list.
        tvDimension.setOnClickListener(v -> {
            List<String> itemList = new ArrayList<>();
            itemList.add("\u65E5"); //"日"
            int selectIndex = -1;
            for (int i = 0; i < itemList.size(); i++) {
                if (dimension.equals(itemList.get(i))) {
                    selectIndex = i;
                    break;
                }
            }
            showSelectDialog("\u65F6\u95F4\u7EF4\u5EA6", selectIndex, itemList);   //时间维度
        });

        //大区
        tvBigArea = findViewById(R.id.tvBigArea);
        tvBigArea.setOnClickListener(v -> {
            // Position 0 is the all-regions entry, so region i of bigRegionList sits at dialog
            // index i + 1; if bigArea is the third region (i = 2), index 3 is preselected.
            int selectIndex = 0;  //默认所有大区
            List<String> itemList = new ArrayList<>();
            itemList.add("\u6240\u6709\u5927\u533A");
            int l = bigRegionList == null ? 0 : bigRegionList.size();
            for (int i = 0; i < l; i++) {
                String area = bigRegionList.get(i).name;
                itemList.add(area);
                if (area.equals(MarketScreeningActivity.this.bigArea))
                    selectIndex = i + 1;
            }
            showSelectDialog("\u5927\u533A", selectIndex, itemList);    //"大区"
        });

        //省区
        tvProvinceArea = findViewById(R.id.tvProvinceArea);
        tvProvinceArea.setOnClickListener(v -> {
            // Provinces only exist under a concrete big region, so no dialog opens while all
            // regions is selected.
            if ("\u6240\u6709\u5927\u533A".equals(MarketScreeningActivity.this.bigArea))
                return;

            List<String> itemList = new ArrayList<>();
            itemList.add("\u6240\u6709\u7701\u533A");    //总是给个所有省区
            int selectIndex = 0;

            BigRegion bigRegion;
            // Only the first region whose name matches bigArea adds its provinces; if none
            // matches, for example before the list is loaded, the dialog offers only the
            // all-provinces entry.
            for (int i = 0, l = bigRegionList == null ? 0 : bigRegionList.size(); i < l; i++) {
                bigRegion = bigRegionList.get(i);
                if (!bigRegion.name.equals(MarketScreeningActivity.this.bigArea))
                    continue;

                int k = bigRegion.province_regions.size();
                for (int j = 0; j < k; j++) {
                    BigRegion.ProvinceRegion region = bigRegion.province_regions.get(j);
                    itemList.add(region.name);
                    // provinceArea is null after a big-region change; equals(null) is false, so
                    // the all-provinces row stays preselected.
                    if (region.name.equals(provinceArea))
                        selectIndex = j + 1;
                }
                break;
            }

            showSelectDialog("\u7701\u533A", selectIndex, itemList); //"省区"
        });

        //确定
        tvCommit = findViewById(R.id.tvCommit);
        tvCommit.setOnClickListener(v -> {
            Intent data = new Intent();
            data.putExtra(START_TIME, startTime);
            data.putExtra(END_TIME, endTime);
            data.putExtra(DIMENSION, dimension);
            // An unrestricted big region comes back as null rather than as the label text.
            data.putExtra(BIG_AREA, (MarketScreeningActivity.this.bigArea != null && !MarketScreeningActivity.this.bigArea.equals("\u6240\u6709\u5927\u533A")) ? MarketScreeningActivity.this.bigArea : null);  //所有大区
            // Both the all-provinces label and the "/" placeholder mean no province filter, so
            // both become null.
            data.putExtra(PROVINCE_AREA, (MarketScreeningActivity.this.provinceArea != null && !MarketScreeningActivity.this.provinceArea.equals("\u6240\u6709\u7701\u533A") && !provinceArea.equals("/")) ? provinceArea : null);    //所有省区
            setResult(RESULT_OK, data);
            finish();
        });

        // With all regions selected the province label shows "/"; the later setText with
        // provinceArea can overwrite it with a value passed in the Intent.
        if ("\u6240\u6709\u5927\u533A".equals(bigArea))  //所有大区
            tvProvinceArea.setText("/");
        // append keeps any text the layout already put in the view; MONTH is zero-based, so a
        // MONTH of 0 shows as 1.
        if (startCal != null)
            tvStartTime.append(startCal.get(Calendar.YEAR) + "-" + (startCal.get(Calendar.MONTH) + 1) + "-" + startCal.get(Calendar.DAY_OF_MONTH));
        if (endCal != null)
            tvEndTime.append(endCal.get(Calendar.YEAR) + "-" + (endCal.get(Calendar.MONTH) + 1) + "-" + endCal.get(Calendar.DAY_OF_MONTH));
        if (dimension != null)
            tvDimension.setText(dimension);
        if (bigArea != null)
            tvBigArea.setText(bigArea);
        if (provinceArea != null)
            tvProvinceArea.setText(provinceArea);
    }

    @Override
    public void loadData() {
        // The cache holds a JSON object whose "areas" array is mapped through the shared Gson
        // instance into BigRegion objects.
        String areas = SharedPreferencesUtil.getString("areas", null);
        if (areas != null) {
            JsonArray jsonArray = new JsonParser().parse(areas).getAsJsonObject().getAsJsonArray("areas");
            Type type = new TypeToken<List<BigRegion>>() {
            }.getType();
            bigRegionList = SSZQNetWork.getGson().fromJson(jsonArray, type);
        } else {
            // The progress dialog is passed to the observer; on failure bigRegionList stays null,
            // and the fetched tree is not written to the cache here.
            safePd.show();
            UserApiImpl.getUserApiImpl().getAreaTree(new SSZQObserver(mActivity, safePd, null) {
                @Override
                public void nextSuccess(ErrorInfo errorInfo) {
                    MarketScreeningActivity.this.bigRegionList = (List<BigRegion>) errorInfo.object;
                }

                @Override
                public void nextFailed(ErrorInfo errorInfo) {
                }
            });
        }
    }

    /**
     * 选择时间
     *
     * @param isStartTime 是否开始时间的选择
     */
    private void selectTime(final boolean isStartTime) {
        // Returns early while a picker is already showing, so repeated taps never stack a second
        // dialog.
        if (datePickerDialog != null && datePickerDialog.isAdded())
            return;
        this.isStartTime = isStartTime;

        // Built once and reused: it reads the isStartTime field when a date is set, not the
        // parameter, so one instance serves both fields.
        if (dateSetListener == null) {
            dateSetListener = (view, year, monthOfYear, dayOfMonth) -> {
                if (MarketScreeningActivity.this.isStartTime) {
                    if (startCal == null)
                        startCal = Calendar.getInstance();
                    startCal.set(Calendar.YEAR, year);
                    startCal.set(Calendar.MONTH, monthOfYear);
                    startCal.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                    tvStartTime.setText("");
                    tvStartTime.append(year + "-" + (monthOfYear + 1) + "-" + dayOfMonth);
                    // startCal keeps whatever time of day it already had; only the date fields
                    // change.
                    startTime = startCal.getTimeInMillis();
                } else {
                    if (endCal == null)
                        endCal = Calendar.getInstance();
                    endCal.set(Calendar.YEAR, year);
                    endCal.set(Calendar.MONTH, monthOfYear);
                    endCal.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                    // The end is moved to the last second of the chosen day, so a range ending on
                    // a day includes all of that day.
                    endCal.set(Calendar.HOUR_OF_DAY, 23);
                    endCal.set(Calendar.MINUTE, 59);
                    endCal.set(Calendar.SECOND, 59);
                    tvEndTime.setText("");
                    tvEndTime.append(year + "-" + (monthOfYear + 1) + "-" + dayOfMonth);
                    endTime = endCal.getTimeInMillis();
                }
            };
        }

        // The picker opens on the chosen field's current date, or on today when that field is
        // empty.
        Calendar cal = Calendar.getInstance();
        if (isStartTime) {
            if (startCal != null)
                cal = startCal;
        } else {
            if (endCal != null)
                cal = endCal;
        }

        if (datePickerDialog == null) {
            datePickerDialog = DatePickerDialog.newInstance(
                    dateSetListener,
                    cal.get(Calendar.YEAR),
                    cal.get(Calendar.MONTH),
                    cal.get(Calendar.DAY_OF_MONTH)
            );
            datePickerDialog.setOkText("");
            datePickerDialog.setCancelText("");
            datePickerDialog.autoDismiss(true);
            datePickerDialog.setAccentColor(ContextCompat.getColor(this, R.color.text_green));
            datePickerDialog.initialize(dateSetListener, cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH));
        }

        // The start may not be earlier than a fixed first date; the end may not be earlier than
        // the chosen start, falling back to the same first date.
        Calendar minCal = Calendar.getInstance();
        if (isStartTime) {
            minCal.set(Calendar.YEAR, 2018);
            minCal.set(Calendar.MONTH, Calendar.JANUARY);
            minCal.set(Calendar.DAY_OF_MONTH, 1);
        } else {
            // minCal then refers to startCal itself rather than a copy.
            if (startCal != null)
                minCal = startCal;
            else {
                minCal.set(Calendar.YEAR, 2018);
                minCal.set(Calendar.MONTH, Calendar.JANUARY);
                minCal.set(Calendar.DAY_OF_MONTH, 1);
            }
        }
        datePickerDialog.setMinDate(minCal);

        Calendar maxCal = Calendar.getInstance();
        // The start may not be later than the chosen end; otherwise both fields share a fixed
        // far-future limit.
        if (isStartTime) {
            if (endCal != null)
                maxCal = endCal;
            else {
                maxCal.set(2050, Calendar.DECEMBER, 31);
            }
        } else
            maxCal.set(2050, Calendar.DECEMBER, 31);
        datePickerDialog.setMaxDate(maxCal);

        // Shown under a fixed fragment tag through the platform fragment manager.
        if (datePickerDialog != null && !datePickerDialog.isAdded())
            datePickerDialog.show(getFragmentManager(), "picker date");
    }

    /**
     * 展示选择框
     *
     * @param title       标题
     * @param selectIndex 默认选择的位置
     * @param dataList    数据列表
     */
    private void showSelectDialog(String title, int selectIndex, List<String> dataList) {
        // The title doubles as the key in the callback's switch, so each caller's title must match
        // a case label exactly or the pick changes nothing.
        new MaterialDialog.Builder(this)
                .widgetColor(ContextCompat.getColor(this, R.color.text_green))
                .negativeColor(ContextCompat.getColor(this, R.color.text_green))
                .positiveColor(ContextCompat.getColor(this, R.color.text_green))
                .neutralColor(ContextCompat.getColor(this, R.color.text_green))
                .title(title)
                .items(dataList)
                .itemsDisabledIndices()
                .itemsCallbackSingleChoice(selectIndex, (dialog, itemView, which, text) -> {
                    // A negative index means no row was chosen; returning false accepts nothing.
                    if (which < 0)
                        return false;
                    String item = dataList.get(which);
                    switch (title) {
                        case "\u65F6\u95F4\u7EF4\u5EA6": //时间维度
                            MarketScreeningActivity.this.tvDimension.setText(item);
                            dimension = item;
                            break;
                        case "\u5927\u533A":   //大区
                            // Re-picking the current big region keeps the province; a different
                            // one clears provinceArea and resets its label to "/".
                            if (!MarketScreeningActivity.this.bigArea.equals(item)) {
                                MarketScreeningActivity.this.provinceArea = null;
                                tvBigArea.setText(item);
                                tvProvinceArea.setText("/");
                                MarketScreeningActivity.this.bigArea = item;
                            }
                            break;
                        case "\u7701\u533A":   //省区
                            MarketScreeningActivity.this.tvProvinceArea.setText(item);
                            MarketScreeningActivity.this.provinceArea = item;
                            break;
                    }

                    // The dialog is dismissed as soon as a row is accepted, so one tap both
                    // chooses and closes.
                    dialog.dismiss();
                    return true;
                })
                .alwaysCallSingleChoiceCallback()
                .negativeText("")
                .positiveText("")
                .show();
    }
}
