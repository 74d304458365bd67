/*
 * Filter screen for a person statistics view. It reads a role and the current filter values from
 * the launching intent, shows only the filter rows that fit that role, and lets the user pick
 * dates in a date picker and other values in single-choice dialogs. On commit it returns the
 * chosen values in a result intent. initVariables must run before initViews, because initViews
 * reads the role, the dates and the defaults that initVariables fills in. The region dialogs read
 * lists that loadData fills, either from cached JSON or from an asynchronous request, and the
 * dialog callbacks write back into the same filter fields that the commit handler reads.
 */
package com.galdelio.mengniu.boss_model.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.galdelio.mengniu.R;
import com.galdelio.mengniu.boss_model.entities.UserRegion;
import com.galdelio.mengniu.network.UserApiImpl;
import com.galdelio.mengniu.utils.SharedPreferencesUtil;
import com.galdelio.sszq.common.activities.SSZQBaseActivity;
import com.galdelio.sszq.common.entities.BigRegion;
import com.galdelio.sszq.common.entities.ErrorInfo;
import com.galdelio.sszq.common.network.SSZQNetWork;
import com.galdelio.sszq.common.network.SSZQObserver;
import com.galdelio.sszq.common.widgets.SafeProgressDialog;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * 人员页面筛选
 */

public class PersonScreeningActivity extends SSZQBaseActivity {
    /**
     * Intent extra keys used both to read the incoming filter in initVariables and to write the
     * returned filter on commit, so the caller must use the same keys in both directions.
     */
    public static final String START_TIME = "start_time";
    public static final String END_TIME = "end_time";
    public static final String DIMENSION = "dimension";
    public static final String STATISTICAL = "statistical";
    public static final String PERSON_AREA = "person_area";
    public static final String PERSON_GROUP = "person_group";
    public static final String BIG_AREA = "big_area";
    public static final String PROVINCE_AREA = "province_area";
    public static final String MARKET_AREA = "market_area";

    /**
     * Display labels for the statistic choices. The chosen label text itself is stored in
     * statistical and returned under STATISTICAL, so matching is done by text.
     */
    public static final String VISIT_STORE_COUNT = "拜访门店数量";
    public static final String VISIT_COUNTY_COUNT = "拜访区县数量";
    public static final String VISIT_CITY_COUNT = "拜访市数量";
    public static final String VISIT_PROVINCE_COUNT = "拜访省数量";

    LinearLayout llArea;
    LinearLayout llGroup;
    LinearLayout llBigArea;
    LinearLayout llProvince;
    LinearLayout llMarket;
    TextView tvBack;
    TextView tvTitle;
    TextView tvCommit;

    TextView tvStartTime;
    TextView tvEndTime;
    TextView tvDimension;
    TextView tvStatistical;

    TextView tvArea;
    TextView tvGroup;

    TextView tvBigArea;
    TextView tvProvinceArea;
    TextView tvMarket;

    /**
     * userRegionList is loaded only for head_patroller and bigRegionList only for the region
     * roles. The area, group, big region, province and market dialogs iterate them.
     */
    private List<UserRegion> userRegionList;
    private List<BigRegion> bigRegionList;
    private List<String> statisticalList;

    /**
     * The role string drives every branch here: which extras are read, which rows are shown, which
     * list loadData fetches and which extras the commit handler returns.
     */
    private String role;
    /**
     * Epoch millis of the chosen range. Zero means no date was passed in or picked, and zero is
     * what gets returned in that case.
     */
    private long startTime;
    private long endTime;
    private String dimension;
    private String statistical;
    /**
     * Each area field holds either a real name, the "all" entry of its list, or "/" for not yet
     * chosen. The commit handler turns both placeholders into null extras.
     */
    private String personArea;
    private String personGroup;
    private String bigArea;
    private String provinceArea;
    private String marketArea;
    /**
     * These stay null until a date is known. selectTime uses them as the initial date and as each
     * other's bound.
     */
    private Calendar startCal;
    private Calendar endCal;
    DatePickerDialog datePickerDialog;
    /**
     * Read by the shared date listener to decide which end of the range a picked date updates. It
     * is set on every selectTime call.
     */
    private boolean isStartTime;
    private DatePickerDialog.OnDateSetListener dateSetListener;

    @Override
    public void initVariables() {
        safePd = new SafeProgressDialog(this);

        // A missing role ends the screen here, before any other field is filled.
        role = getIntent().getStringExtra("role");
        if (role == null) {
            finish();
            return;
        }

        statisticalList = new ArrayList<>();
        statisticalList.add(VISIT_STORE_COUNT);
        statisticalList.add(VISIT_COUNTY_COUNT);
        statisticalList.add(VISIT_CITY_COUNT);
        statisticalList.add(VISIT_PROVINCE_COUNT);


        // The extra defaults to 0, and only a positive value builds a Calendar. For example, an
        // incoming value for 5 March 2019 makes startCal non-null, so initViews shows the date.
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
        // With no extra, the dimension defaults to the single day option and the statistic to the
        // store-count label.
        dimension = getIntent().getStringExtra(DIMENSION);
        if (dimension == null) {
            dimension = "日";
        }
        statistical = getIntent().getStringExtra(STATISTICAL);
        if (statistical == null) {
            statistical  = VISIT_STORE_COUNT;
        }
        // Only the fields relevant to the role are read. head_officer reads no area extras, so all
        // area fields stay null.
        switch (role) {
            case "head_patroller":
                personArea = getIntent().getStringExtra(PERSON_AREA);
                if (personArea == null) {
                    personArea = "所有区域";
                }
                personGroup = getIntent().getStringExtra(PERSON_GROUP);
                if (personGroup == null) {
                    // The group starts as "/" because groups can only be listed once a specific
                    // area is chosen.
                    personGroup = "/";
                }
                break;
            case "big_region_officer":
            case "big_region_patroller":
                bigArea =getIntent().getStringExtra(BIG_AREA);
                if (bigArea == null) {
                    bigArea = "所有大区";
                }
                break;
            case "market_manager":
            case "market_promoter":
                bigArea =getIntent().getStringExtra(BIG_AREA);
                if (bigArea == null) {
                    bigArea = "所有大区";
                }
                provinceArea = getIntent().getStringExtra(PROVINCE_AREA);
                if (provinceArea == null) {
                    // Province and market start as "/" until a specific big region and then a
                    // province are picked.
                    provinceArea = "/";
                }
                marketArea =getIntent().getStringExtra(MARKET_AREA);
                if (marketArea == null) {
                    marketArea = "/";
                }
                break;
            case "head_officer":
                break;
        }

    }

    @Override
    public void initViews(Bundle savedInstanceState) {
        setContentView(R.layout.act_person_screening);
        tvCommit = findViewById(R.id.tvCommit);
        // Commit handler. Dates, dimension and statistic are always returned. Area values are
        // returned as null when they are a placeholder; for example, bigArea "所有大区" puts a null
        // BIG_AREA extra, which the caller receives as no restriction.
        tvCommit.setOnClickListener(v -> {
            Intent data =new Intent();
            data.putExtra(START_TIME, startTime);
            data.putExtra(END_TIME, endTime);
            data.putExtra(DIMENSION, dimension);
            data.putExtra(STATISTICAL, statistical);
            switch (role) {
                case "head_patroller":
                    // Both the "all" entry and "/" map to null, so the caller only ever receives a
                    // real area or group name.
                    data.putExtra(PERSON_AREA, (personArea != null && !personArea.equals("所有区域") && !personArea.equals("/")) ? personArea : null);
                    data.putExtra(PERSON_GROUP, (personGroup != null && !personGroup.equals("所有组") && !personGroup.equals("/")) ? personGroup : null);
                    break;
                case "big_region_officer":
                case "big_region_patroller":
                    data.putExtra(BIG_AREA, (bigArea != null && !bigArea.equals("所有大区")) ? bigArea : null);
                    break;
                case "market_manager":
                case "market_promoter":
                    data.putExtra(BIG_AREA, (bigArea != null && !bigArea.equals("所有大区")) ? bigArea : null);
                    data.putExtra(PROVINCE_AREA, (provinceArea != null && !provinceArea.equals("所有省区")&& !provinceArea.equals("/")) ? provinceArea : null);
                    data.putExtra(MARKET_AREA, (marketArea != null && !marketArea.equals("所有市场")&& !marketArea.equals("/")) ? marketArea : null);
                    break;
                case "head_officer":
                    break;
            }
            // The result goes back to the caller only on this path. The back button finishes
            // without setting a result.
            setResult(RESULT_OK, data);
            finish();
        });

        llArea = findViewById(R.id.llArea);
        llGroup = findViewById(R.id.llGroup);

        llBigArea = findViewById(R.id.llBigArea);
        llProvince = findViewById(R.id.llProvince);
        llMarket = findViewById(R.id.llMarket);

        tvBack = findViewById(R.id.tvDefaultHeaderLeft);
        tvBack.setBackgroundResource(R.drawable.button_back_dark);
        tvBack.setOnClickListener(v -> {
            finish();
        });
        tvTitle = findViewById(R.id.tvDefaultHeaderTitle);
        tvTitle.setText("筛选");

        tvStartTime = findViewById(R.id.tvStartTime);
        if (startCal != null) {
            // Calendar.MONTH is zero-based, hence the +1. For example, year 2019, MONTH 2, day 5
            // displays "2019-3-5", appended after whatever text the view already holds.
            tvStartTime.append( (startCal.get(Calendar.YEAR) + "-" + (startCal.get(Calendar.MONTH) + 1) + "-" + startCal.get(Calendar.DAY_OF_MONTH)));
        }
        tvStartTime.setOnClickListener(v -> selectTime(true));
        tvEndTime = findViewById(R.id.tvEndTime);
        if (endCal != null) {
            tvEndTime.append( (endCal.get(Calendar.YEAR) + "-" + (endCal.get(Calendar.MONTH) + 1) + "-" + endCal.get(Calendar.DAY_OF_MONTH)));
        }
        tvEndTime.setOnClickListener(v -> selectTime(false));

        tvDimension = findViewById(R.id.tvDimension);
        tvDimension.setText(dimension);
        // Only the day option exists. index stays -1 when the current dimension matches nothing,
        // so no item is preselected.
        tvDimension.setOnClickListener(v -> {
            List<String> itemList = new ArrayList<>();
            itemList.add("日");

            int index = -1;
            for (int i = 0 ; i < itemList.size(); i ++) {
                if (dimension.equals(itemList.get(i))) {
                    index = i;
                    break;
                }
            }
            showSelectDialog("时间维度", index, itemList);

        });

        tvStatistical = findViewById(R.id.tvStatistical);
        tvStatistical.setText(statistical);
        tvStatistical.setOnClickListener(v -> {
            // index falls back to 0, the store-count entry, when the current value is not found.
            // There is no break, so the last match wins, and the labels are distinct.
            int index = 0;
            for(int i=0, size = statisticalList.size(); i < size; i ++) {
                if (statisticalList.get(i).equals(statistical)) {
                    index = i;
                }
            }
            showSelectDialog("统计项", index, statisticalList);
        });


        // Maps the role string to a numeric level. An unrecognised role keeps -1, and the next
        // switch then shows no area rows.
        int role_type = -1;
        switch (role) {
            case "market_promoter":
                role_type = 5;
                break;
            case "market_manager":
                role_type = 4;
                break;
            case "big_region_officer":
                role_type = 2;
                break;
            case "big_region_patroller":
                role_type = 3;
                break;
            case "head_patroller":
                role_type = 1;
                break;
            case "head_officer":
                role_type = 0;
                break;
        }

        // Levels 5 and 4 get three cascading rows (big region, province, market), levels 3 and 2
        // only the big region row, and level 1 the area and group rows. The text views are looked
        // up only inside their branch, so the other region views stay null.
        switch (role_type) {
            case 5:
            case 4:
                llBigArea.setVisibility(View.VISIBLE);
                llProvince.setVisibility(View.VISIBLE);
                llMarket.setVisibility(View.VISIBLE);

                tvBigArea = findViewById(R.id.tvBigArea);
                tvBigArea.setOnClickListener(v -> {
                    List<String> itemList = new ArrayList<>();
                    itemList.add("所有大区");
                    // Position 0 holds the "all" entry, so a matching region at i is preselected
                    // at i+1. For example, a match at i=1 preselects item 2.
                    int temp = 0;
                    for (int i = 0, size = bigRegionList.size(); i < size; i++) {
                        BigRegion bigRegion = bigRegionList.get(i);
                        String area_name = bigRegion.name;
                        itemList.add(area_name);
                        if (area_name.equals(bigArea)) {
                            temp = i + 1;
                        }
                    }
                    showSelectDialog("大区", temp, itemList);

                });

                tvProvinceArea = findViewById(R.id.tvProvinceArea);
                tvProvinceArea.setOnClickListener(v -> {
                    // Provinces can only be listed once a specific big region is chosen. While the
                    // "all" entry is selected, tapping does nothing.
                    if ("所有大区".equals(bigArea)) return;

                    List<String> itemList = new ArrayList<>();
                    itemList.add("所有省区");
                    int temp = 0;
                    for (int i = 0, size = bigRegionList.size(); i < size; i++) {
                        BigRegion bigRegion = bigRegionList.get(i);
                        // Only the region whose name equals bigArea contributes its provinces, and
                        // the loop stops after it. If none matches, the dialog lists only the "all
                        // provinces" entry.
                        if (!bigRegion.name.equals(bigArea)) continue;

                        for(int j = 0, s = bigRegion.province_regions.size(); j < s; j++) {
                            BigRegion.ProvinceRegion provinceRegion = bigRegion.province_regions.get(j);
                            String area_name = provinceRegion.name;
                            itemList.add(area_name);
                            if (area_name.equals(provinceArea)) {
                                temp = j + 1;
                            }
                        }
                        break;
                    }
                    showSelectDialog("省区", temp, itemList);

                });

                tvMarket = findViewById(R.id.tvMarket);
                tvMarket.setOnClickListener(v -> {
                    // Markets need a chosen big region and a non-null province that is not the
                    // "all provinces" entry.
                    if ("所有大区".equals(bigArea) || provinceArea == null || "所有省区".equals(provinceArea)) {
                        return;
                    }

                    List<String> itemList = new ArrayList<>();
                    itemList.add("所有市场");
                    int temp = 0;
                    for (int i = 0, size = bigRegionList.size(); i < size; i++) {
                        BigRegion bigRegion = bigRegionList.get(i);
                        if (!bigRegion.name.equals(bigArea)) continue;

                        // Walks big region, then province, by name, stopping after the first match
                        // at each level. Market indices are offset by one for the leading "all
                        // markets" entry.
                        for(int j = 0, s = bigRegion.province_regions.size(); j < s; j++) {
                            BigRegion.ProvinceRegion provinceRegion = bigRegion.province_regions.get(j);
                            if(!provinceRegion.name.equals(provinceArea)) continue;

                            for(int k = 0, t = provinceRegion.markets.size(); k < t; k++) {
                                BigRegion.ProvinceRegion.Market market = provinceRegion.markets.get(k);
                                String area_name = market.name;
                                itemList.add(area_name);
                                if (market.name.equals(marketArea)) {
                                    temp = k+1;
                                }
                            }
                            break;
                        }
                        break;
                    }
                    showSelectDialog("市场", temp, itemList);

                });

                // Shows the initial values prepared in initVariables, which are "/" or the "all"
                // entry when no extra was given.
                tvBigArea.setText(bigArea);
                tvProvinceArea.setText(provinceArea);
                tvMarket.setText(marketArea);

                break;
            case 3:
            case 2:
                llBigArea.setVisibility(View.VISIBLE);

                tvBigArea = findViewById(R.id.tvBigArea);
                tvBigArea.setOnClickListener(v -> {
                    List<String> itemList = new ArrayList<>();
                    itemList.add("所有大区");
                    int temp = 0;
                    for (int i = 0, size = bigRegionList.size(); i < size; i++) {
                        BigRegion bigRegion = bigRegionList.get(i);
                        String area_name = bigRegion.name;
                        itemList.add(area_name);
                        if (area_name.equals(bigArea)) {
                            temp = i + 1;
                        }
                    }
                    showSelectDialog("大区", temp, itemList);

                });
                tvBigArea.setText(bigArea);


                break;
            case 1:
                llArea.setVisibility(View.VISIBLE);


                tvArea = findViewById(R.id.tvArea);
                tvArea.setOnClickListener(v -> {
                    List<String> itemList = new ArrayList<>();
                    itemList.add("所有区域");
                    int temp = 0;
                    // Area names come from mengniu_user_region. A match at i preselects i+1, past
                    // the "all areas" entry at 0.
                    for (int i = 0, size = userRegionList.size(); i < size; i++) {
                        String area_name = userRegionList.get(i).mengniu_user_region;
                        itemList.add(area_name);
                        if (area_name.equals(personArea)) {
                            temp = i + 1;
                        }


                    }
                    showSelectDialog("区域", temp, itemList);

                });

                llGroup = findViewById(R.id.llGroup);
                llGroup.setVisibility(View.VISIBLE);

                tvGroup = findViewById(R.id.tvGroup);
                tvGroup.setOnClickListener(v -> {
                    // Groups are listed only for a specific area. While the "all areas" entry is
                    // selected, tapping does nothing.
                    if ("所有区域".equals(personArea)) return;

                    List<String> itemList = new ArrayList<>();
                    itemList.add("所有组");
                    int temp = 0;
                    for (int i = 0, size = userRegionList.size(); i < size; i++) {
                        UserRegion userRegion = userRegionList.get(i);
                        // Only the groups of the region whose name equals personArea are listed,
                        // and the loop stops after that region.
                        if(!userRegion.mengniu_user_region.equals(personArea)) continue;

                        for (int j = 0, count = userRegion.mengniu_small_groups.size(); j < count; j++) {
                            String small_name = userRegion.mengniu_small_groups.get(j);
                            itemList.add(small_name);
                            if (small_name.equals(personGroup)) {
                                temp = j + 1;
                            }
                        }
                        break;
                    }
                    showSelectDialog("组", temp, itemList);

                });

                tvArea.setText(personArea);
                tvGroup.setText(personGroup);
                break;

        }



    }

    @Override
    public void loadData() {
        // Cached JSON in SharedPreferences is preferred. Otherwise the list is fetched
        // asynchronously and stays unset until the observer callback runs.
        switch (role) {
            case "head_patroller":
                //获取用户负责的区域以及所属的组
                String user_regions_js = SharedPreferencesUtil.getString("user_regions", null);
                if (user_regions_js != null) {
                    // The cache is expected to be an object holding an array under "user_regions".
                    // The TypeToken keeps the generic List<UserRegion> type for Gson.
                    JsonObject jsonObject = new JsonParser().parse(user_regions_js).getAsJsonObject();
                    JsonArray user_regions  = jsonObject.getAsJsonArray("user_regions");
                    Type type = new TypeToken<List<UserRegion>>() {}.getType();
                    userRegionList = SSZQNetWork.getGson().fromJson(user_regions, type);

                } else {
                    // On failure an empty list is stored, so the area dialog then shows only the
                    // "all areas" entry.
                    UserApiImpl.getUserApiImpl().getUserRegions(new SSZQObserver(mActivity, safePd, null) {
                        @Override
                        public void nextSuccess(ErrorInfo errorInfo) {
                            // Unchecked cast: errorInfo.object is taken to be the list of user
                            // regions.
                            userRegionList = (List<UserRegion>) errorInfo.object;
                        }

                        @Override
                        public void nextFailed(ErrorInfo errorInfo) {
                            userRegionList = new ArrayList<>();
                        }
                    });
                }


                break;
            case "market_manager":
            case "big_region_officer":
            case "big_region_patroller":
            case "market_promoter":
                //获取管理区域的树结构
                String areas_js = SharedPreferencesUtil.getString("areas", null);
                if (areas_js != null) {
                    JsonObject jsonObject = new JsonParser().parse(areas_js).getAsJsonObject();
                    // Same pattern as above: the cached object holds an "areas" array that is
                    // turned into the big region tree.
                    JsonArray areas = jsonObject.getAsJsonArray("areas");
                    Type type = new TypeToken<List<BigRegion>>() {}.getType();
                    bigRegionList = SSZQNetWork.getGson().fromJson(areas, type);
                } else {
                    // The progress dialog is shown explicitly only for the area-tree request, and
                    // the same dialog is handed to the observer.
                    safePd.show();
                    UserApiImpl.getUserApiImpl().getAreaTree(new SSZQObserver(mActivity, safePd, null) {
                        @Override
                        public void nextSuccess(ErrorInfo errorInfo) {
                            bigRegionList = (List<BigRegion>) errorInfo.object;


                        }

                        @Override
                        public void nextFailed(ErrorInfo errorInfo) {
                            bigRegionList = new ArrayList<>();
                        }
                    });
                }

                break;
            case "head_officer":
                break;
        }


    }
    /**
     * The parameter shadows the field startTime, which is why the listener writes
     * PersonScreeningActivity.this.startTime.
     */
    private void selectTime(boolean startTime) {
        // Returns while the picker fragment is already added, so a double tap cannot show it
        // twice.
        if (datePickerDialog != null && datePickerDialog.isAdded()) {
            return;
        }
        isStartTime = startTime;
        // The listener is created once and reused. It reads isStartTime when a date is set, so it
        // updates whichever end was last requested.
        if (dateSetListener == null) {
            dateSetListener = (view, year, monthOfYear, dayOfMonth) -> {
                if (isStartTime) {
                    if (startCal == null) {
                        startCal = Calendar.getInstance();
                    }
                    startCal.set(Calendar.YEAR, year);
                    startCal.set(Calendar.MONTH, monthOfYear);
                    startCal.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                    // The start is set to 00:00:00.000 of the picked day and the end to 23:59:59
                    // of its day. Picking 2019-3-5 for both ends therefore covers that whole day.
                    startCal.set(Calendar.HOUR_OF_DAY, 0);
                    startCal.set(Calendar.MINUTE, 0);
                    startCal.set(Calendar.SECOND, 0);
                    startCal.set(Calendar.MILLISECOND, 0);
                    tvStartTime.setText("");
                    tvStartTime.append((year + "-" + (monthOfYear + 1) + "-" + dayOfMonth));
                    PersonScreeningActivity.this.startTime = startCal.getTimeInMillis();
                } else {
                    if (endCal == null) {
                        endCal = Calendar.getInstance();
                    }
                    endCal.set(Calendar.YEAR, year);
                    endCal.set(Calendar.MONTH, monthOfYear);
                    endCal.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                    endCal.set(Calendar.HOUR_OF_DAY, 23);
                    endCal.set(Calendar.MINUTE, 59);
                    endCal.set(Calendar.SECOND, 59);
                    tvEndTime.setText("");
                    tvEndTime.append((year + "-" + (monthOfYear + 1) + "-" + dayOfMonth));
                    PersonScreeningActivity.this.endTime = endCal.getTimeInMillis();
                }
            };
        }


        // The initial date is the existing selection for that end, or today when that end is still
        // unset.
        Calendar cal = Calendar.getInstance();
        if (isStartTime) {
            if (startCal != null) {
                cal = startCal;
            }
        } else {
            if (endCal != null) {
                cal = endCal;
            }
        }

        // The dialog is built only once. initialize runs only here, so cal sets the shown date
        // only on the first call, while the min and max below are applied on every call.
        if (datePickerDialog == null) {
            datePickerDialog = DatePickerDialog.newInstance(dateSetListener, cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH));
            datePickerDialog.setOkText("");
            datePickerDialog.setCancelText("");
            datePickerDialog.autoDismiss(true);
            datePickerDialog.setAccentColor(ContextCompat.getColor(this, R.color.text_green));
            datePickerDialog.initialize(dateSetListener, cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH));
        }

        // For the start date the minimum is 1 January 2018. For the end date the minimum is
        // startCal when set, so the end cannot be picked before the start.
        Calendar minCal = Calendar.getInstance();
        if (isStartTime) {
            minCal.set(Calendar.YEAR, 2018);
            minCal.set(Calendar.MONTH, 0);
            minCal.set(Calendar.DAY_OF_MONTH, 1);
        } else {
            if (startCal != null) {
                minCal = startCal;
            } else {
                minCal.set(Calendar.YEAR, 2018);
                minCal.set(Calendar.MONTH, 0);
                minCal.set(Calendar.DAY_OF_MONTH, 1);
            }
        }
        datePickerDialog.setMinDate(minCal);

        // For the start date the maximum is endCal when set, otherwise 31 December 2050 (MONTH
        // 11). The end date is always capped at 31 December 2050.
        Calendar maxCal = Calendar.getInstance();
        if(isStartTime) {
            if (endCal != null) {
                maxCal = endCal;
            } else {
                maxCal.set(Calendar.YEAR, 2050);
                maxCal.set(Calendar.MONTH, 11);
                maxCal.set(Calendar.DAY_OF_MONTH, 31);
            }
        } else {
            maxCal.set(Calendar.YEAR, 2050);
            maxCal.set(Calendar.MONTH, 11);
            maxCal.set(Calendar.DAY_OF_MONTH, 31);
        }
        datePickerDialog.setMaxDate(maxCal);


        if (datePickerDialog != null && !datePickerDialog.isAdded()) {
            datePickerDialog.show(getFragmentManager(), "picker date");
        }
    }

    /**
     * Shows a single-choice list with index preselected, where -1 means none. The title string
     * decides which filter field a pick updates, so it must equal one of the case labels below.
     */
    private void showSelectDialog(String title, int index, List<String> itemList) {
        new MaterialDialog
                .Builder(this)
                .widgetColor(ContextCompat.getColor(this, R.color.text_green))
                .negativeColor(ContextCompat.getColor(this, R.color.text_green))
                .positiveColor(ContextCompat.getColor(this, R.color.text_green))
                .neutralColor(ContextCompat.getColor(this, R.color.text_green))
                .title(title)
                .items(itemList)
                .itemsDisabledIndices()
                .itemsCallbackSingleChoice(index, (dialog, itemView, which, text) -> {
                    // A negative which means no item is chosen. Returning false leaves the dialog
                    // open.
                    if (which < 0) return false;

                    String result = itemList.get(which);

                    // Maps the dialog title to a field type. An unknown title keeps -1 and falls
                    // to default, which changes nothing.
                    int type = -1;
                    switch (title) {
                        case "区域":
                            type = 2;
                            break;
                        case "组":
                            type = 3;
                            break;
                        case "大区":
                            type = 4;
                            break;
                        case "省区":
                            type = 5;
                            break;
                        case "市场":
                            type = 6;
                            break;
                        case "时间维度":
                            type = 0;
                            break;
                        case "统计项":
                            type = 1;
                            break;

                    }

                    switch (type) {
                        case 0:
                            tvDimension.setText(result);
                            dimension = result;
                            break;
                        case 1:
                            tvStatistical.setText(result);
                            statistical = result;
                            break;
                        case 2:
                            // Picking the current area again does nothing. A new area resets the
                            // group to "/", because groups belong to one area. tvGroup is checked
                            // because it exists only at level 1.
                            if (result.equals(personArea)) break;
                            tvArea.setText(result);
                            personArea = result;
                            personGroup = "/";
                            if (tvGroup != null) {
                                tvGroup.setText("/");
                            }
                            break;
                        case 3:
                            if (result.equals(personGroup)) break;
                            tvGroup.setText(result);
                            personGroup = result;
                            break;
                        case 4:
                            // A new big region resets province and market to "/", in both the
                            // fields and the views. Those views are null for levels 2 and 3, hence
                            // the null checks.
                            if (result.equals(bigArea)) break;

                            provinceArea = "/";
                            marketArea = "/";

                            tvBigArea.setText(result);

                            if (tvProvinceArea != null) {
                                tvProvinceArea.setText("/");
                            }
                            if (tvMarket != null) {
                                tvMarket.setText("/");
                            }
                            bigArea = result;
                            break;
                        case 5:
                            // A new province resets only the market, since the market list depends
                            // on the province.
                            if (result.equals(provinceArea)) break;
                            marketArea = "/";
                            tvProvinceArea.setText(result);

                            if (tvMarket != null) {
                                tvMarket.setText("/");
                            }

                            provinceArea = result;
                            break;
                        case 6:
                            if (result.equals(marketArea)) break;
                            tvMarket.setText(result);
                            marketArea = result;
                            break;

                        default:
                            break;
                    }


                    // alwaysCallSingleChoiceCallback makes this callback run on each tap, and
                    // there are no button labels, so the dialog dismisses itself here after any
                    // pick.
                    dialog.dismiss();

                    return true;
                })
                .alwaysCallSingleChoiceCallback()
                .negativeText("")
                .positiveText("")
                .show();
    }
}
