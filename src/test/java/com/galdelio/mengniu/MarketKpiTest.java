/*
 * Tests the boss's market KPI screens: each test opens a KPI from the patrol or business tab, then
 * reads the chart the chart screen shows once its progress dialog safePd has closed. Time charts
 * hold ten points ending today, so index 9 is today and index 8 is yesterday. The area tab swaps
 * in one point per region. Screening runs in its own screen; its result is handed back to the
 * chart screen, which reloads, and the helpers wait for safePd again before anything is read.
 */
package com.galdelio.mengniu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.GridView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.galdelio.mengniu.boss_model.activities.EntrancesActivity;
import com.galdelio.mengniu.boss_model.activities.MarketChartActivity;
import com.galdelio.mengniu.boss_model.activities.MarketKPIActivity;
import com.galdelio.mengniu.boss_model.activities.MarketScreeningActivity;
import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.data.PieEntry;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.List;

/** Market KPIs: a KPI of the patrol or business tab as charts by time and by area, with screening. */
public class MarketKpiTest extends BossTestBase {

    /**
     * Read when the instance is built, and JUnit builds one instance per test, so each test
     * compares against the day it started.
     */
    private final LocalDate today = LocalDate.now();

    /**
     * Row 1 of the entrance grid leads to the KPI list, where the business tab is chosen only when
     * asked. The KPI is picked by channel and name, and the method returns only after the first
     * chart load has closed safePd.
     */
    private MarketChartActivity openKpi(boolean business, String channel, String name) {
        EntrancesActivity home = bossHome();
        tapRow((GridView) home.findViewById(R.id.gvEntrance), 1);
        MarketKPIActivity kpis = next(home, MarketKPIActivity.class);
        if (business) kpis.findViewById(R.id.tvBusiness).performClick();
        tapKpi(kpis.findViewById(R.id.lvKPIs), channel, name);
        MarketChartActivity chart = next(kpis, MarketChartActivity.class);
        // Reading the chart before the progress dialog closes would see the chart without its
        // data.
        waitUntil(() -> !chart.safePd.isShowing());
        return chart;
    }

    /**
     * Switches the chart screen to its by-area view and waits for that load, so the next read sees
     * regions rather than days.
     */
    private static void showArea(MarketChartActivity chart) {
        chart.findViewById(R.id.tvArea).performClick();
        waitUntil(() -> !chart.safePd.isShowing());
    }

    private static MarketScreeningActivity screening(MarketChartActivity chart) {
        chart.findViewById(R.id.tvScreening).performClick();
        return next(chart, MarketScreeningActivity.class);
    }

    /**
     * Committing only sets the screening screen's result. Handing it back to the chart screen is
     * what starts the reload, and waiting for safePd keeps the next assert off the old data.
     */
    private static void commit(MarketChartActivity chart, MarketScreeningActivity screening) {
        screening.findViewById(R.id.tvCommit).performClick();
        returnResult(chart, screening);
        waitUntil(() -> !chart.safePd.isShowing());
    }

    @Test
    public void patrolKpiByTimeAndByAreaWithScreening() {
        MarketChartActivity chart = openKpi(false, "现代", "平均品项铺货数");
        List<String> byTime = points(shownChart(chart, R.id.lineChart));
        // Ten days end to end, with today as the last point.
        assertEquals(10, byTime.size());
        // Each point reads as its x label followed by every line's value at it, here two lines.
        assertEquals(today + " 6.0 3.0", byTime.get(9));

        showArea(chart);
        assertEquals(List.of("华北大区 6.0 3.0", "华东大区 0.0 0.0"), points(shownChart(chart, R.id.lineChart)));

        MarketScreeningActivity screening = screening(chart);
        screening.findViewById(R.id.tvBigArea).performClick();
        tapItem("华北大区");
        screening.findViewById(R.id.tvProvinceArea).performClick();
        tapItem("河北省区");
        commit(chart, screening);
        // After screening down to one province, only its market is left on the area axis.
        assertEquals(List.of("石家庄市场 0.0 0.0"), points(shownChart(chart, R.id.lineChart)));

        // the time chart was dropped with the old area and is fetched for the new one
        chart.findViewById(R.id.tvTime).performClick();
        waitUntil(() -> !chart.safePd.isShowing());
        // Index 9 is still today, now with the screened area's values.
        assertEquals(today + " 0.0 0.0", points(shownChart(chart, R.id.lineChart)).get(9));
    }

    /** Selecting a point opens the popup with the day and every line's value at it. */
    @Test
    public void selectingAPointShowsItsValuesInThePopup() {
        MarketChartActivity chart = openKpi(false, "现代", "平均品项铺货数");
        LineChart line = shownChart(chart, R.id.lineChart);
        // Highlights x index 9 (today) on data set 0. Idling the main looper lets the chart's
        // selection callback show the popup before it is looked up.
        line.highlightValue(9, 0);
        shadowOf(Looper.getMainLooper()).idle();
        PopupWindow popup = shadowOf(app).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        TextView day = popup.getContentView().findViewById(R.id.tvXLabel);
        assertEquals(today.toString(), day.getText().toString());
        // Matches the two values read at index 9 in the time chart, each under its line's label.
        assertEquals("MN\n6.0\nYL\n3.0\n", viewText(popup.getContentView().findViewById(R.id.lvData)));
    }

    /** New-product coverage: each ZUO flavour's line carries that flavour's share (yesterday: 海盐 only). */
    @Test
    public void newProductLinesCarryTheirFlavoursShares() {
        LineChart line = shownChart(openKpi(false, "现代", "新品铺市"), R.id.lineChart);
        List<String> yesterday = new ArrayList<>();
        // Reads every data set's value at index 8, yesterday, labelled by the set's label.
        for (int j = 0; j < line.getData().getDataSetCount(); j++) {
            yesterday.add(line.getData().getDataSetByIndex(j).getLabel() + " " + line.getData().getDataSetByIndex(j).getEntryForIndex(8).getY());
        }
        assertEquals(List.of("ZUO 100.0", "海盐 100.0", "生姜 0.0", "黑巧 0.0"), yesterday);
    }

    /** Pile-head shares: a line per brand by time, stacked bars by area (shares of all pile heads). */
    @Test
    public void pileHeadSharesAreLinesByTimeAndStackedBarsByArea() {
        MarketChartActivity chart = openKpi(false, "现代", "堆头资源占有率");
        // Index 8 is yesterday, with three values, one per brand line.
        assertEquals(today.minusDays(1) + " 44.4 44.4 11.1", points(shownChart(chart, R.id.lineChart)).get(8));

        showArea(chart);
        // The by-area view of this KPI is drawn in the bar chart, not the line chart used by time.
        assertEquals(List.of("华北大区 50.0 30.0 20.0", "华东大区 0.0 0.0 0.0"), points(shownChart(chart, R.id.barChart)));
    }

    /** A promotion KPI shows both brands' promotion kinds as pies and their price bands as bars. */
    @Test
    public void promotionKpiShowsKindPiesAndPriceBars() {
        MarketChartActivity chart = openKpi(false, "现代", "【促销】白奶");
        // The promotion charts live in fragments that are added after the screen opens, so their
        // views exist only once a fragment is present.
        waitUntil(() -> !chart.getSupportFragmentManager().getFragments().isEmpty());
        PieChart mn = shownChart(chart, R.id.pieChart1);
        List<String> slices = new ArrayList<>();
        for (int i = 0; i < mn.getData().getDataSetByIndex(0).getEntryCount(); i++) {
            PieEntry e = mn.getData().getDataSetByIndex(0).getEntryForIndex(i);
            // Zero-valued slices are left out, so the list holds only kinds that occurred.
            if (e.getValue() > 0) slices.add(e.getLabel() + " " + e.getValue());
        }
        assertEquals(List.of("无活动 1.0", "本品买赠 1.0", "特价 3.0", "礼品买赠 1.0"), slices);
        BarChart originalPrices = shownChart(chart, R.id.barChart1);
        assertTrue(points(originalPrices).size() > 0);
    }

    /** MA full-case compliance by area reads the MA figures (share of checks meeting all display standards). */
    @Test
    public void maFullCaseComplianceByArea() {
        MarketChartActivity chart = openKpi(false, "MA", "整箱达标");
        showArea(chart);
        // The MA channel's KPI gives one value per region.
        assertEquals(List.of("华北大区 100.0", "华东大区 0.0"), points(shownChart(chart, R.id.lineChart)));
    }

    /** A business KPI by time covers the screened days, start to end. */
    @Test
    public void businessKpiByTimeCoversTheScreenedDays() {
        MarketChartActivity chart = openKpi(true, "现代", "任务量完成率");
        // Index 9, today, with a single line's value.
        assertEquals(today + " 90.0", points(shownChart(chart, R.id.lineChart)).get(9));

        MarketScreeningActivity screening = screening(chart);
        pickDay(screening, screening.findViewById(R.id.tvStartTime), today.minusDays(5));
        pickDay(screening, screening.findViewById(R.id.tvEndTime), today.minusDays(3));
        commit(chart, screening);
        // An inclusive range of three days gives exactly three points, and days with no figures
        // read 0.0.
        assertEquals(List.of(today.minusDays(5) + " 0.0", today.minusDays(4) + " 85.0", today.minusDays(3) + " 0.0"),
                points(shownChart(chart, R.id.lineChart)));
    }

    /** Screening keeps the start on or before the end, and a province under its big region. */
    @Test
    public void screeningKeepsTheDatesInOrderAndTheProvinceUnderItsBigRegion() {
        MarketChartActivity chart = openKpi(false, "现代", "平均品项铺货数");
        MarketScreeningActivity screening = screening(chart);
        TextView start = screening.findViewById(R.id.tvStartTime);
        TextView end = screening.findViewById(R.id.tvEndTime);

        DatePickerDialog picker = pickDay(screening, start, today.minusDays(4));
        // The start picker opens with a fixed earliest day and today as the latest.
        assertEquals(LocalDate.of(2018, 1, 1), date(picker.getMinDate().getTimeInMillis()));
        assertEquals(today, date(picker.getMaxDate().getTimeInMillis()));
        picker = pickDay(screening, end, today.minusDays(2));
        // Once an end day is picked, the end picker's earliest day is the chosen start.
        assertEquals(today.minusDays(4), date(picker.getMinDate().getTimeInMillis()));
        // Reopening the start picker shows that the chosen end is now its latest day.
        assertEquals(today.minusDays(2), date(openPicker(screening, start).getMaxDate().getTimeInMillis()));

        // no province list while all big regions are chosen; a new big region drops the province
        Dialog before = ShadowDialog.getLatestDialog();
        screening.findViewById(R.id.tvProvinceArea).performClick();
        // The province tap opened no dialog, since the latest dialog is still the one from before.
        assertSame(before, ShadowDialog.getLatestDialog());
        screening.findViewById(R.id.tvBigArea).performClick();
        tapItem("华北大区");
        screening.findViewById(R.id.tvProvinceArea).performClick();
        tapItem("北京省区");
        screening.findViewById(R.id.tvBigArea).performClick();
        tapItem("华东大区");
        // Changing the big region clears the province, which then shows "/".
        assertEquals("/", ((TextView) screening.findViewById(R.id.tvProvinceArea)).getText().toString());

        screening.findViewById(R.id.tvCommit).performClick();
        Intent result = shadowOf(screening).getResultIntent();
        assertEquals("华东大区", result.getStringExtra("big_area"));
        // A cleared province is sent back as no extra at all, while the end day travels as epoch
        // millis.
        assertNull(result.getStringExtra("province_area"));
        assertEquals(today.minusDays(2), date(result.getLongExtra("end_time", 0)));
    }

    /**
     * Uses the system default zone, the same zone LocalDate.now() uses, so millis from the picker
     * and from the result compare equal to today-based dates.
     */
    private static LocalDate date(long millis) {
        return Instant.ofEpochMilli(millis).atZone(ZoneId.systemDefault()).toLocalDate();
    }
}
