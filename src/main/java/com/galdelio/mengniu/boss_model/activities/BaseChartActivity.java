/*
 * Shared base for chart screens that show one KPI under two switchable dimensions, by date and by
 * area, each with its own start/end range held as both a Calendar and a millisecond value.
 * initVariables reads the KPI from the launching intent and sets the default ranges. initViews
 * then binds the header and tab views, and it needs kpi and those Calendars to be set. loadData
 * restores the area list from stored JSON and selects the date dimension, which writes into the
 * views bound in initViews. switchDimension restyles the two tabs and rewrites the period label
 * from the chosen range, and afterGetScreenResult stores a filter result into the active range and
 * forces that redraw.
 */
package com.galdelio.mengniu.boss_model.activities;

import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.CallSuper;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.galdelio.mengniu.R;
import com.galdelio.mengniu.boss_model.entities.KPI;
import com.galdelio.mengniu.utils.SharedPreferencesUtil;
import com.galdelio.sszq.common.activities.SSZQBaseActivity;
import com.galdelio.sszq.common.entities.BigRegion;
import com.galdelio.sszq.common.network.SSZQNetWork;
import com.galdelio.sszq.common.widgets.SafeProgressDialog;
import com.google.gson.JsonArray;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.Calendar;
import java.util.List;

/**
 * 报表 activity 基类
 */
public abstract class BaseChartActivity extends SSZQBaseActivity {

    protected static final int SCREENING = 100;    //筛选

    /**
     * Palette of nine chart colours: the first five come from hex strings through rgb, the rest
     * from decimal components. Its length sets the wrap-around period used by
     * getColorByStackColor.
     */
    public static final int[] STACK_COLORS = new int[]{rgb("#EA007B"), rgb("#49C1B6"), rgb("#FDC20A"), rgb("#F78320"), rgb("#068E81"),
            Color.rgb(160, 32, 240), Color.rgb(127, 255, 0), Color.rgb(0, 191, 255), Color.rgb(72, 176, 75)};

    /**
     * Cycles through the palette by remainder, so with nine colours index 10 gives 10 % 9 = 1, the
     * second colour. The index must not be negative, because Java's % keeps the sign and a
     * negative remainder would index outside the array.
     */
    public static int getColorByStackColor(int index) {
        return STACK_COLORS[index % STACK_COLORS.length];
    }

    /**
     * Turns a "#RRGGBB" string into an opaque colour int. The '#' is stripped and the rest is
     * parsed base 16 as a long, so eight hex digits do not overflow; only the low 24 bits are
     * used, so any leading alpha byte is dropped. Example: "#EA007B" parses to 0xEA007B, giving r
     * = 0xEA = 234, g = 0 and b = 0x7B = 123. Non-hex text makes Long.parseLong throw
     * NumberFormatException.
     */
    public static int rgb(String hex) {
        int color = (int) Long.parseLong(hex.replace("#", ""), 16);
        int r = (color >> 16) & 0xFF;
        int g = (color >> 8) & 0xFF;
        int b = (color >> 0) & 0xFF;
        return Color.rgb(r, g, b);
    }

    /**
     * Returns stackSize colours in palette order, repeating after the ninth. A stackSize of 0
     * yields an empty array, and a negative size throws NegativeArraySizeException.
     */
    public static int[] getColors(int stackSize) {
        int[] colors = new int[stackSize];

        for (int i = 0; i < colors.length; i++) {
            colors[i] = getColorByStackColor(i);
        }

        return colors;
    }

    /**
     * Set from the "kpi" parcelable extra in initVariables; the activity finishes when that extra
     * is absent.
     */
    protected KPI kpi;    //当前活动的KPI项
    /**
     * Starts as 日 and is replaced by the "dimension" extra of each filter result.
     */
    protected String dimension; //维度

    /**
     * Each millisecond field mirrors its Calendar below, and both are set together in
     * initVariables and afterGetScreenResult; only the Calendars feed the period label.
     */
    protected long startTimeByTime;  //按日期筛选时的开始时间（毫秒）
    protected long endTimeByTime;    //按日期筛选时的结束时间（毫秒）
    protected long startTimeByArea;  //按片区筛选时的开始时间（毫秒）
    protected long endTimeByArea;    //按片区筛选时的结束时间（毫秒）

    protected Calendar startCalByTime, endCalByTime, startCalByArea, endCalByArea;   //日期

    protected int DIMENSION_TIME = 0;  //维度：日期
    protected int DIMENSION_AREA = 1;  //维度：片区

    /**
     * -1 matches neither dimension tag, so the first switchDimension call always passes its
     * same-dimension guard; afterGetScreenResult resets it to -1 for the same reason.
     */
    protected int currentDimension = -1; //当前的维度

    /**
     * Filled in loadData from the stored "areas" JSON.
     */
    protected List<BigRegion> bigRegionList;      //片区列表

    /**
     * Assigned only in loadData, and only when area data is present.
     */
    protected FragmentManager fm;  //fragment 管理器

    TextView tvTitle, tvScreening, tvTime, tvArea, tvKPIName, tvPeriodTime;
    FrameLayout fragmentContent;
    ImageView ivBack;


    @Override
    public void initVariables() {
        safePd = new SafeProgressDialog(this);
        // Non-cancelable, so a back press cannot dismiss the progress dialog.
        safePd.setCancelable(false);

        kpi = getIntent().getParcelableExtra("kpi");
        // Without a KPI the screen finishes and returns before any range is set, so the Calendar
        // fields stay null.
        if (kpi == null) {
            finish();
            return;
        }

        //按片区筛选时的开始时间：今天 0 点
        startCalByArea = Calendar.getInstance();
        startCalByArea.add(Calendar.DAY_OF_YEAR, 0);

        startCalByArea.set(Calendar.HOUR_OF_DAY, 0);
        startCalByArea.set(Calendar.MINUTE, 0);
        startCalByArea.set(Calendar.SECOND, 0);

        startTimeByArea = startCalByArea.getTimeInMillis();

        //按日期筛选时的开始时间：9 天前 0 点
        startCalByTime = Calendar.getInstance();
        // Going back 9 days and counting today gives a default window of ten calendar days, ending
        // today at 23:59:59.
        startCalByTime.add(Calendar.DAY_OF_YEAR, -9);

        startCalByTime.set(Calendar.HOUR_OF_DAY, 0);
        startCalByTime.set(Calendar.MINUTE, 0);
        startCalByTime.set(Calendar.SECOND, 0);

        startTimeByTime = startCalByTime.getTimeInMillis();

        //按片区筛选时的结束时间：今天 23:59:59
        endCalByArea = Calendar.getInstance();
        // The end of the day is reached by setting only the clock fields, which keeps today's date
        // from getInstance.
        endCalByArea.set(Calendar.HOUR_OF_DAY, 23);
        endCalByArea.set(Calendar.MINUTE, 59);
        endCalByArea.set(Calendar.SECOND, 59);

        endTimeByArea = endCalByArea.getTimeInMillis();

        //按日期筛选时的结束时间：今天 23:59:59
        endCalByTime = Calendar.getInstance();
        endCalByTime.set(Calendar.HOUR_OF_DAY, 23);
        endCalByTime.set(Calendar.MINUTE, 59);
        endCalByTime.set(Calendar.SECOND, 59);

        endTimeByTime = endCalByTime.getTimeInMillis();

        dimension = "日";
    }

    @Override
    public void initViews(Bundle savedInstanceState) {
        // Must run after initVariables (it reads kpi and the Calendars) and before
        // switchDimension, which writes into the tabs and label bound here.
        setContentView(R.layout.act_chart);

        ivBack = (ImageView) findViewById(R.id.ivBack);
        ivBack.setOnClickListener((v) -> finish());

        tvTitle = (TextView) findViewById(R.id.tvTitle);

        tvScreening = (TextView) findViewById(R.id.tvScreening);
        tvScreening.setOnClickListener((v) -> toScreening());

        tvTime = (TextView) findViewById(R.id.tvTime);
        // Both dimension tabs go through switchDimension, which ignores a tap on the tab that is
        // already active.
        tvTime.setOnClickListener((v) -> switchDimension(DIMENSION_TIME));

        tvArea = (TextView) findViewById(R.id.tvArea);
        tvArea.setOnClickListener((v) -> switchDimension(DIMENSION_AREA));

        tvKPIName = (TextView) findViewById(R.id.tvKPIName);
        // Full-width brackets 【 and 】 are removed wherever they appear in the KPI name.
        tvKPIName.setText(kpi.name.replace("【", "").replace("】", ""));

        tvPeriodTime = (TextView) findViewById(R.id.tvPeriodTime);
        StringBuilder sb = new StringBuilder();
        // currentDimension is still -1 here unless a subclass has changed it, so the date range is
        // normally shown, and the end part always comes from endCalByTime. MONTH is zero-based,
        // hence the +1, and no field is zero-padded, so the label has the shape
        // year.month.day-year.month.day.
        if (currentDimension == DIMENSION_AREA) {
            sb.append(startCalByArea.get(Calendar.YEAR));
            sb.append(".");
            sb.append(startCalByArea.get(Calendar.MONTH) + 1);
            sb.append(".");
            sb.append(startCalByArea.get(Calendar.DAY_OF_MONTH));
        } else {
            sb.append(startCalByTime.get(Calendar.YEAR));
            sb.append(".");
            sb.append(startCalByTime.get(Calendar.MONTH) + 1);
            sb.append(".");
            sb.append(startCalByTime.get(Calendar.DAY_OF_MONTH));
        }
        sb.append("-");

        sb.append(endCalByTime.get(Calendar.YEAR));
        sb.append(".");
        sb.append(endCalByTime.get(Calendar.MONTH) + 1);
        sb.append(".");
        sb.append(endCalByTime.get(Calendar.DAY_OF_MONTH));

        tvPeriodTime.setText(sb.toString());
        sb.setLength(0);

        fragmentContent = (FrameLayout) findViewById(R.id.fragmentContent);
    }

    /**
     * Called by the click listener on the filter label set in initViews.
     */
    protected abstract void toScreening(); //去筛选，子类实现此方法

    /**
     * 切换维度
     */
    @CallSuper
    protected void switchDimension(int dimension) {
        // Returns at once when the dimension is unchanged, so a caller that needs a redraw must
        // first set currentDimension to -1, as afterGetScreenResult does. Overrides must call
        // super, because the tab styling and the label are handled here.
        if (dimension == currentDimension) return;

        StringBuilder sb = new StringBuilder();

        currentDimension = dimension;
        // Any value other than DIMENSION_TIME, including -1, takes the area branch. The chosen tab
        // gets its drawable and white text, and the other gets a transparent background and light
        // red text.
        if (dimension == DIMENSION_TIME) {
            tvTime.setBackgroundResource(R.drawable.dimension_time);
            tvTime.setTextColor(ContextCompat.getColor(this, android.R.color.white));

            tvArea.setBackgroundResource(R.color.transparent);
            tvArea.setTextColor(ContextCompat.getColor(this, android.R.color.holo_red_light));

            // Unlike the label in initViews, both ends here come from the chosen dimension's own
            // range.
            sb.append(startCalByTime.get(Calendar.YEAR));
            sb.append(".");
            sb.append(startCalByTime.get(Calendar.MONTH) + 1);
            sb.append(".");
            sb.append(startCalByTime.get(Calendar.DAY_OF_MONTH));
            sb.append("-");

            sb.append(endCalByTime.get(Calendar.YEAR));
            sb.append(".");
            sb.append(endCalByTime.get(Calendar.MONTH) + 1);
            sb.append(".");
            sb.append(endCalByTime.get(Calendar.DAY_OF_MONTH));
        } else {
            tvTime.setBackgroundResource(R.color.transparent);
            tvTime.setTextColor(ContextCompat.getColor(this, android.R.color.holo_red_light));

            tvArea.setBackgroundResource(R.drawable.dimension_area);
            tvArea.setTextColor(ContextCompat.getColor(this, android.R.color.white));


            sb.append(startCalByArea.get(Calendar.YEAR));
            sb.append(".");
            sb.append(startCalByArea.get(Calendar.MONTH) + 1);
            sb.append(".");
            sb.append(startCalByArea.get(Calendar.DAY_OF_MONTH));
            sb.append("-");

            sb.append(endCalByArea.get(Calendar.YEAR));
            sb.append(".");
            sb.append(endCalByArea.get(Calendar.MONTH) + 1);
            sb.append(".");
            sb.append(endCalByArea.get(Calendar.DAY_OF_MONTH));
        }

        tvPeriodTime.setText(sb.toString());
        sb.setLength(0);
    }


    @Override
    public void loadData() {
        // The area list comes from a JSON object stored under "areas" with an array under the same
        // key. Without it the screen finishes, so fm stays unassigned and no dimension is
        // selected.
        String areas = SharedPreferencesUtil.getString("areas", null);
        if (areas != null) {
            JsonParser parser = new JsonParser();
            // Text that is not a JSON object makes parse or getAsJsonObject throw.
            JsonArray array = parser.parse(areas).getAsJsonObject().getAsJsonArray("areas");
            // The anonymous TypeToken subclass keeps the generic List<BigRegion> type that erasure
            // would otherwise lose, so Gson builds BigRegion elements rather than maps.
            Type listType = new TypeToken<List<BigRegion>>() {
            }.getType();
            bigRegionList = SSZQNetWork.getGson().fromJson(array, listType);

            fm = getSupportFragmentManager();
            // First dimension selection: because currentDimension starts at -1, this always styles
            // the date tab and writes the date label.
            switchDimension(DIMENSION_TIME);
        } else {
            finish();
        }
    }

    /**
     * 获取筛选的结果
     */
    protected void afterGetScreenResult(Intent data) {
        // The result goes into the range of whichever dimension is active, and missing start_time
        // or end_time extras become 0, the epoch. If no dimension has been selected yet (-1), the
        // values land in the area range.
        if (currentDimension == DIMENSION_TIME) {
            startTimeByTime = data.getLongExtra("start_time", 0);
            endTimeByTime = data.getLongExtra("end_time", 0);

            startCalByTime.setTimeInMillis(startTimeByTime);
            endCalByTime.setTimeInMillis(endTimeByTime);
        } else {
            startTimeByArea = data.getLongExtra("start_time", 0);
            endTimeByArea = data.getLongExtra("end_time", 0);

            startCalByArea.setTimeInMillis(startTimeByArea);
            endCalByArea.setTimeInMillis(endTimeByArea);
        }

        // A result without a "dimension" extra sets this to null.
        dimension = data.getStringExtra("dimension");

        // Setting currentDimension to -1 lets switchDimension pass its same-dimension guard and
        // redraw the label from the new range. If d was already -1, the guard still returns early
        // and nothing is redrawn.
        int d = currentDimension;
        currentDimension = -1;

        switchDimension(d);
    }


    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // This callback fires only when the activity handles the configuration change itself
        // instead of being recreated.
        super.onConfigurationChanged(newConfig);
        //横屏 隐藏 头部 和 底部
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            findViewById(R.id.llHeader).setVisibility(View.GONE);
            findViewById(R.id.llBottom).setVisibility(View.GONE);
        } else {
            findViewById(R.id.llHeader).setVisibility(View.VISIBLE);
            findViewById(R.id.llBottom).setVisibility(View.VISIBLE);
        }
    }
}
