/*
 * Shows four charts (two pie charts and two stacked bar charts) plus a title and a period label,
 * built from ChartData parcels and strings in the fragment arguments. onCreateView finds the chart
 * views first and then hands each parcel to its init method, which configures and fills that
 * chart. Tapping a slice or a bar segment routes through showPopupWindow, which builds a list of
 * value entries and shows them in one reused KpiSelectDataPopWindow. The fragment remembers which
 * chart was tapped last so that only one chart keeps a highlight, and onPause dismisses the popup
 * and clears every highlight.
 */
package com.galdelio.mengniu.boss_model.fragments;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galdelio.common.util.ScreenUtil;
import com.galdelio.mengniu.R;
import com.galdelio.mengniu.boss_model.activities.MarketChartActivity;
import com.galdelio.mengniu.boss_model.entities.ChartData;
import com.galdelio.mengniu.boss_model.entities.KpiData;
import com.galdelio.mengniu.widgets.KpiSelectDataPopWindow;
import com.github.mikephil.charting.animation.Easing;
import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.data.PieEntry;
import com.github.mikephil.charting.formatter.IAxisValueFormatter;
import com.github.mikephil.charting.formatter.IValueFormatter;
import com.github.mikephil.charting.formatter.PercentFormatter;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;
import com.github.mikephil.charting.utils.MPPointF;
import com.github.mikephil.charting.utils.ViewPortHandler;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class SalesPromotionFragment extends Fragment {

    /**
     * Argument keys under which the four ChartData parcels are read in onCreateView; a missing key
     * leaves that chart unconfigured.
     */
    public static final String PIE_CHART_DATA_1 = "pie_chart_data_1";
    public static final String PIE_CHART_DATA_2 = "pie_chart_data_2";
    public static final String BAR_CHART_DATA_1 = "bar_chart_data_1";
    public static final String BAR_CHART_DATA_2 = "bar_chart_data_2";

    /**
     * Identifiers passed to showPopupWindow and stored in currentClickChart to tell which chart
     * was tapped last.
     */
    private static int PIE1 = 1;
    private static int PIE2 = 2;
    private static int BAR1 = 3;
    private static int BAR2 = 4;

    View parentView;
    PieChart pieChart1;
    PieChart pieChart2;
    BarChart barChart1;
    BarChart barChart2;
    TextView tvTitle;
    TextView tvTime;

    /**
     * Created on the first tap and then reused for every later selection on any of the four
     * charts.
     */
    private KpiSelectDataPopWindow popWindow;
    /**
     * Holds PIE1, PIE2, BAR1 or BAR2 for the chart tapped last; -1 matches none of them, so the
     * first tap clears no highlight.
     */
    private int currentClickChart = -1;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Without arguments no view is created at all, so the fields below stay null and setTime
        // or onPause would have no views to work on.
        if(getArguments() == null) return null;
        final ChartData pieChartData1 = getArguments().getParcelable(PIE_CHART_DATA_1);
        final ChartData pieChartData2 = getArguments().getParcelable(PIE_CHART_DATA_2);
        final ChartData barChartData1 = getArguments().getParcelable(BAR_CHART_DATA_1);
        final ChartData barChartData2 = getArguments().getParcelable(BAR_CHART_DATA_2);

        parentView = inflater.inflate(R.layout.fm_sales_promotion, container, false);
        pieChart1 = (PieChart) parentView.findViewById(R.id.pieChart1);
        pieChart2 = (PieChart) parentView.findViewById(R.id.pieChart2);
        barChart1 = (BarChart) parentView.findViewById(R.id.barChart1);
        barChart2 = (BarChart) parentView.findViewById(R.id.barChart2);
        // The chart fields must be assigned before these calls because every init method works
        // through them; a null parcel makes its init method return without touching that chart.
        initPieChart1(pieChartData1);
        initPieChart2(pieChartData2);
        initBarChart1(barChartData1);
        initBarChart2(barChartData2);

        String title = getArguments().getString("title");
        tvTitle = (TextView) parentView.findViewById(R.id.tvKPIName);
        tvTitle.setText(title);
        String time = getArguments().getString("time");
        tvTime = (TextView) parentView.findViewById(R.id.tvPeriodTime);
        tvTime.setText(time);
        return parentView;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Only when the popup is showing are the highlights cleared, so a chart resumed later
        // shows no selection without a popup next to it.
        if (popWindow != null && popWindow.isShowing()) {
            popWindow.dismiss();
            pieChart1.highlightValues(null);
            pieChart2.highlightValues(null);
            barChart1.highlightValues(null);
            barChart2.highlightValues(null);
        }
    }

    /**
     * Works only after onCreateView has assigned tvTime.
     */
    public void setTime(String time) {
        tvTime.setText(time);
    }

    public void initPieChart1(final ChartData chartData) {
        // clear() drops any earlier data, so this method can be called again to replace the
        // chart's contents.
        if(chartData == null) return;
        pieChart1.clear();
        // With percent values on, each slice is shown as its share of the total; values 1 and 3
        // give 25.0 % and 75.0 %.
        pieChart1.setUsePercentValues(true);
        pieChart1.getDescription().setEnabled(false);

        pieChart1.setDragDecelerationFrictionCoef(0.5f);

        pieChart1.setCenterText(chartData.name);
        pieChart1.setDrawHoleEnabled(true);
        pieChart1.setHoleColor(Color.WHITE);

        pieChart1.setTransparentCircleColor(Color.WHITE);

        pieChart1.setDrawEntryLabels(false);

        // A hole radius of 40 with a transparent circle of 41 leaves only a thin ring between hole
        // and slices.
        pieChart1.setHoleRadius(40f);
        // The negative extra offset pulls the pie to the left inside its view.
        pieChart1.setExtraLeftOffset(-30f);

        pieChart1.setTransparentCircleRadius(41f);

        pieChart1.setDrawCenterText(true);

        pieChart1.setCenterTextSize(18);
        pieChart1.setCenterTextColor(Color.BLACK);
        pieChart1.setRotationAngle(0);

        // enable rotation of the chart by touch
        pieChart1.setRotationEnabled(true);
        pieChart1.setHighlightPerTapEnabled(true);

        // add a selection listener
        pieChart1.setOnChartValueSelectedListener(new OnChartValueSelectedListener() {
            @Override
            public void onValueSelected(Entry e, Highlight h) {
                // For a pie the highlight's x is the slice index, passed as selectIndex; index -1
                // makes the popup use the chart name as its heading, and the popup is placed at
                // the screen width horizontally and the tapped y pixel vertically.
                showPopupWindow(PIE1, chartData, -1, ScreenUtil.getScreenWidth(getContext()), h.getYPx(),(int)h.getX());
            }

            @Override
            public void onNothingSelected() {
                // Tapping empty space only hides the popup; the tapped chart is still recorded in
                // currentClickChart.
                if (popWindow != null && popWindow.isShowing())
                    popWindow.dismiss();
            }
        });

        Legend l1 = pieChart1.getLegend();
        l1.setVerticalAlignment(Legend.LegendVerticalAlignment.BOTTOM);
        l1.setHorizontalAlignment(Legend.LegendHorizontalAlignment.CENTER);
        l1.setOrientation(Legend.LegendOrientation.HORIZONTAL);
        l1.setWordWrapEnabled(true);
        l1.setDrawInside(false);
        l1.setForm(Legend.LegendForm.CIRCLE);
        l1.setFormSize(9f);
        l1.setTextSize(12f);
        l1.setXEntrySpace(4f);

        ArrayList<PieEntry> entries = new ArrayList<PieEntry>();

        // The number of slices comes from stackLabels, so pieDataList needs at least as many
        // values or get(i) throws. Each label is also appended to currentLabelList, once per call.
        int length = chartData.stackLabels.length;
        for (int i = 0; i < length; i++) {
            PieEntry pieEntry = new PieEntry(chartData.pieDataList.get(i), chartData.stackLabels[i]);
            entries.add(pieEntry);
            chartData.currentLabelList.add(chartData.stackLabels[i]);
        }

        PieDataSet dataSet = new PieDataSet(entries, null);
        dataSet.setDrawIcons(false);

        dataSet.setSliceSpace(3f);
        dataSet.setIconsOffset(new MPPointF(0, 40));
        dataSet.setSelectionShift(5f);

        ArrayList<Integer> colors = new ArrayList<Integer>();

        // The library reuses colors by index when there are more slices than colors in
        // STACK_COLORS.
        for (int c : MarketChartActivity.STACK_COLORS)
            colors.add(c);

        dataSet.setColors(colors);

        PieData data = new PieData(dataSet);
        // PercentFormatter prints the percentage with one decimal and a percent sign, matching
        // setUsePercentValues above.
        data.setValueFormatter(new PercentFormatter());
        data.setValueTextSize(11f);
        data.setValueTextColor(Color.WHITE);
        pieChart1.setData(data);

        pieChart1.setEntryLabelColor(Color.WHITE);
        pieChart1.setEntryLabelTextSize(12f);
        pieChart1.animateY(1500, Easing.EasingOption.EaseInOutQuad);
    }

    public void initPieChart2(final ChartData chartData) {
        // Same setup as initPieChart1 on the second pie view, with an extra transparent-circle
        // alpha of 110.
        if(chartData == null) return;
        pieChart2.clear();
        pieChart2.setUsePercentValues(true);
        pieChart2.getDescription().setEnabled(false);
        pieChart2.setDrawEntryLabels(false);
        pieChart2.setDragDecelerationFrictionCoef(0.5f);

        pieChart2.setCenterText(chartData.name);

        pieChart2.setDrawHoleEnabled(true);
        pieChart2.setHoleColor(Color.WHITE);

        pieChart2.setTransparentCircleColor(Color.WHITE);
        pieChart2.setTransparentCircleAlpha(110);

        pieChart2.setHoleRadius(40f);
        pieChart2.setExtraLeftOffset(-30f);
        pieChart2.setTransparentCircleRadius(41f);

        pieChart2.setDrawCenterText(true);

        pieChart2.setCenterTextSize(18);
        pieChart2.setCenterTextColor(Color.BLACK);
        pieChart2.setRotationAngle(0);

        // enable rotation of the chart by touch
        pieChart2.setRotationEnabled(true);
        pieChart2.setHighlightPerTapEnabled(true);

        // add a selection listener
        pieChart2.setOnChartValueSelectedListener(new OnChartValueSelectedListener() {
            @Override
            public void onValueSelected(Entry e, Highlight h) {
                // Passes PIE2 so a later tap on another chart clears this chart's highlight.
                showPopupWindow(PIE2, chartData, -1, ScreenUtil.getScreenWidth(getContext()), h.getYPx(),(int)h.getX());
            }

            @Override
            public void onNothingSelected() {
                if (popWindow != null && popWindow.isShowing())
                    popWindow.dismiss();
            }
        });

        Legend l2 = pieChart2.getLegend();
        l2.setVerticalAlignment(Legend.LegendVerticalAlignment.BOTTOM);
        l2.setHorizontalAlignment(Legend.LegendHorizontalAlignment.CENTER);
        l2.setOrientation(Legend.LegendOrientation.HORIZONTAL);
        l2.setWordWrapEnabled(true);
        l2.setDrawInside(false);
        l2.setForm(Legend.LegendForm.CIRCLE);
        l2.setFormSize(9f);
        l2.setTextSize(12f);
        l2.setXEntrySpace(4f);

        ArrayList<PieEntry> entries = new ArrayList<PieEntry>();

        // Same precondition as the first pie: pieDataList must hold at least stackLabels.length
        // values.
        int l = chartData.stackLabels.length;
        for (int i = 0; i < l; i++) {
            PieEntry pieEntry = new PieEntry(chartData.pieDataList.get(i), chartData.stackLabels[i]);
            entries.add(pieEntry);
            chartData.currentLabelList.add(chartData.stackLabels[i]);
        }

        PieDataSet dataSet = new PieDataSet(entries, null);
        dataSet.setDrawIcons(false);

        dataSet.setSliceSpace(3f);
        dataSet.setIconsOffset(new MPPointF(0, 40));
        dataSet.setSelectionShift(5f);

        ArrayList<Integer> colors = new ArrayList<Integer>();

        for (int c : MarketChartActivity.STACK_COLORS)
            colors.add(c);

        dataSet.setColors(colors);

        PieData data = new PieData(dataSet);
        data.setValueFormatter(new PercentFormatter());
        data.setValueTextSize(11f);
        data.setValueTextColor(Color.WHITE);
        pieChart2.setData(data);

        pieChart2.setEntryLabelColor(Color.WHITE);
        pieChart2.setEntryLabelTextSize(12f);
        pieChart2.animateY(1500, Easing.EasingOption.EaseInOutQuad);
    }

    public void initBarChart1(final ChartData chartData) {
        // Only this chart is cleared and reconfigured; the other charts and the popup are left as
        // they are.
        if(chartData == null) return;
        barChart1.clear();
        barChart1.setOnChartValueSelectedListener(new OnChartValueSelectedListener() {

            @Override
            public void onValueSelected(Entry e, Highlight h) {
                // For a bar the highlight's x is the bar index, used to pick the label and the
                // KpiData row, and getStackIndex picks the segment inside the stack; the popup
                // sits at the tapped x pixel and at the screen height.
                showPopupWindow(BAR1, chartData, (int)h.getX(), h.getXPx(), ScreenUtil.getScreenHeight(getContext()), h.getStackIndex());
            }

            @Override
            public void onNothingSelected() {
                if (popWindow != null && popWindow.isShowing())
                    popWindow.dismiss();
            }
        });

        barChart1.setPinchZoom(false);

        barChart1.setDrawGridBackground(false);
        barChart1.setDrawBarShadow(false);

        // Values are drawn inside the stacked segments, which is why the value text is white
        // further down.
        barChart1.setDrawValueAboveBar(false);
        // Full-bar highlighting is off so that a tap selects a single stack segment and
        // getStackIndex returns its position.
        barChart1.setHighlightFullBarEnabled(false);

        barChart1.getAxisRight().setEnabled(false);
        barChart1.getDescription().setEnabled(false);

        YAxis yAxis = barChart1.getAxisLeft();
        yAxis.setPosition(YAxis.YAxisLabelPosition.OUTSIDE_CHART);
        yAxis.setSpaceBottom(0);
        yAxis.setSpaceTop(0);
        // The axis is fixed from 0 to 100, so stacked values are expected as percentages of a
        // whole.
        yAxis.setAxisMinimum(0f);
        yAxis.setAxisMaximum(100);
        // Prints one decimal and a percent sign, with thousands grouping; 50 becomes "50.0%".
        yAxis.setValueFormatter(new IAxisValueFormatter() {
            @Override
            public String getFormattedValue(float value, AxisBase axis) {
                DecimalFormat format = new DecimalFormat("###,###,###,##0.0");
                return format.format(value) + "%";
            }
        });


        XAxis xAxis = barChart1.getXAxis();
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setDrawGridLines(false);
        // Granularity 1 keeps axis labels on whole bar indices, which the label formatter below
        // maps to names.
        xAxis.setGranularity(1f);
        // More than 10 labels are tilted by -60 degrees so they do not overlap; for example 12
        // labels are rotated.
        if (chartData.currentLabelList.size() > 10)
            xAxis.setLabelRotationAngle(-60);
        // Ask for one label per category up to 20; from 20 categories on, the count is capped at
        // 20.
        if (chartData.currentLabelList.size() < 20) {
            xAxis.setLabelCount(chartData.currentLabelList.size());
        } else {
            xAxis.setLabelCount(20);
        }

        xAxis.setValueFormatter(new IAxisValueFormatter() {
            @Override
            public String getFormattedValue(float value, AxisBase axis) {
                // -1 and positions past the last label return an empty string, so padding around
                // the bars gets no label; with 3 labels, value 2 gives the third label and value 3
                // gives "".
                if (value == -1)
                    return "";
                if (value > chartData.currentLabelList.size() - 1)
                    return "";
                return chartData.currentLabelList.get((int) value);
            }
        });

        List<BarEntry> barEntryList = new ArrayList<>();
        KpiData kpiData;
        float[] vals;
        // One stacked BarEntry per KpiData row at x = i, with its data values in order as the
        // stack segments; a row with no values becomes an empty stack.
        for (int i = 0, l = chartData.kpiDataList.size(); i < l; i++) {
            kpiData = chartData.kpiDataList.get(i);
            vals = new float[kpiData.data.size()];
            for (int j = 0, k = kpiData.data.size(); j < k; j++) {
                vals[j] = kpiData.data.get(j);
            }
            barEntryList.add(new BarEntry(i, vals));
        }

        BarDataSet set = new BarDataSet(barEntryList, null);
        set.setDrawIcons(false);
        // One color per stack label, so segment j and legend entry j share a color.
        set.setColors(MarketChartActivity.getColors(chartData.stackLabels.length));
        set.setStackLabels(chartData.stackLabels);

        Legend l1 = barChart1.getLegend();
        l1.setVerticalAlignment(Legend.LegendVerticalAlignment.BOTTOM);
        l1.setHorizontalAlignment(Legend.LegendHorizontalAlignment.CENTER);
        l1.setOrientation(Legend.LegendOrientation.HORIZONTAL);
        l1.setDrawInside(false);
        l1.setForm(Legend.LegendForm.CIRCLE);
        l1.setFormSize(9f);
        l1.setTextSize(12f);
        l1.setXEntrySpace(4f);
        l1.setWordWrapEnabled(true);

        ArrayList<IBarDataSet> dataSets = new ArrayList<IBarDataSet>();
        dataSets.add(set);

        BarData data = new BarData(dataSets);

        // Segment values inside the bars use the same one-decimal percent format as the axis;
        // 12.34 prints as "12.3%".
        data.setValueFormatter(new IValueFormatter() {
            @Override
            public String getFormattedValue(float value, Entry entry, int dataSetIndex, ViewPortHandler viewPortHandler) {
                DecimalFormat format = new DecimalFormat("###,###,###,##0.0");
                return format.format(value) + "%";
            }
        });
        data.setValueTextColor(Color.WHITE);

        barChart1.setData(data);

        // Pads the x range by half a bar on each side so the first and last bars are fully
        // visible.
        barChart1.setFitBars(true);
        barChart1.animateY(1500);
    }

    public void initBarChart2(final ChartData chartData) {
        // Mirrors initBarChart1 for the second bar view; it sets the axis maximum to 100 but
        // leaves the minimum to the library.
        if(chartData == null) return;
        barChart2.clear();
        barChart2.setOnChartValueSelectedListener(new OnChartValueSelectedListener() {

            @Override
            public void onValueSelected(Entry e, Highlight h) {
                // Passes BAR2 and the same bar index, pixel x and stack index as the first bar
                // chart.
                showPopupWindow(BAR2, chartData, (int)h.getX(), h.getXPx(), ScreenUtil.getScreenHeight(getContext()), h.getStackIndex());
            }

            @Override
            public void onNothingSelected() {
                if (popWindow != null && popWindow.isShowing())
                    popWindow.dismiss();
            }
        });

        barChart2.setPinchZoom(false);

        barChart2.setDrawGridBackground(false);
        barChart2.setDrawBarShadow(false);

        barChart2.setDrawValueAboveBar(false);
        barChart2.setHighlightFullBarEnabled(false);

        barChart2.getAxisRight().setEnabled(false);
        barChart2.getDescription().setEnabled(false);

        YAxis yAxis = barChart2.getAxisLeft();
        yAxis.setPosition(YAxis.YAxisLabelPosition.OUTSIDE_CHART);
        yAxis.setSpaceBottom(0);
        yAxis.setSpaceTop(0);
        yAxis.setAxisMaximum(100);
        yAxis.setValueFormatter(new IAxisValueFormatter() {
            @Override
            public String getFormattedValue(float value, AxisBase axis) {
                DecimalFormat format = new DecimalFormat("###,###,###,##0.0");
                return format.format(value) + "%";
            }
        });

        XAxis xAxis = barChart2.getXAxis();
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setDrawGridLines(false);
        xAxis.setGranularity(1f);
        if (chartData.currentLabelList.size() > 10)
            xAxis.setLabelRotationAngle(-60);
        if (chartData.currentLabelList.size() < 20) {
            xAxis.setLabelCount(chartData.currentLabelList.size());
        } else {
            xAxis.setLabelCount(20);
        }

        // Same label lookup as the first bar chart: -1 and indices past the end give an empty
        // label.
        xAxis.setValueFormatter(new IAxisValueFormatter() {
            @Override
            public String getFormattedValue(float value, AxisBase axis) {
                if (value == -1)
                    return "";
                if (value > chartData.currentLabelList.size() - 1)
                    return "";
                return chartData.currentLabelList.get((int) value);
            }
        });

        List<BarEntry> barEntryList = new ArrayList<>();
        KpiData kpiData;
        float[] vals;
        // Builds the stacks the same way: one entry per KpiData row, one segment per value.
        for (int i = 0, l = chartData.kpiDataList.size(); i < l; i++) {
            kpiData = chartData.kpiDataList.get(i);
            vals = new float[kpiData.data.size()];
            for (int j = 0, k = kpiData.data.size(); j < k; j++) {
                vals[j] = kpiData.data.get(j);
            }
            barEntryList.add(new BarEntry(i, vals));
        }

        BarDataSet set = new BarDataSet(barEntryList, null);
        set.setDrawIcons(false);
        set.setColors(MarketChartActivity.getColors(chartData.stackLabels.length));
        set.setStackLabels(chartData.stackLabels);

        Legend l2 = barChart2.getLegend();
        l2.setVerticalAlignment(Legend.LegendVerticalAlignment.BOTTOM);
        l2.setHorizontalAlignment(Legend.LegendHorizontalAlignment.CENTER);
        l2.setOrientation(Legend.LegendOrientation.HORIZONTAL);
        l2.setDrawInside(false);
        l2.setForm(Legend.LegendForm.CIRCLE);
        l2.setFormSize(9f);
        l2.setTextSize(12f);
        l2.setXEntrySpace(4f);
        l2.setWordWrapEnabled(true);

        ArrayList<IBarDataSet> dataSets = new ArrayList<IBarDataSet>();
        dataSets.add(set);

        BarData data = new BarData(dataSets);

        data.setValueFormatter(new IValueFormatter() {
            @Override
            public String getFormattedValue(float value, Entry entry, int dataSetIndex, ViewPortHandler viewPortHandler) {
                DecimalFormat format = new DecimalFormat("###,###,###,##0.0");
                return format.format(value) + "%";
            }
        });
        data.setValueTextColor(Color.WHITE);

        barChart2.setData(data);

        barChart2.setFitBars(true);
        barChart2.animateY(1500);
    }

    /**
     * index is the bar position, or -1 for a pie tap; x and y place the popup and selectIndex is
     * the slice or stack segment to mark in it.
     */
    private void showPopupWindow(int clickChart, ChartData chartData, int index, float x, float y, int selectIndex) {
        // A tap arriving while the fragment has no context is ignored, since the popup needs one
        // to be built.
        if(getContext() == null) return;
        // clear the highlight left on the previously clicked chart
        if(currentClickChart != clickChart) {
            if(currentClickChart == PIE1){
                pieChart1.highlightValues(null);
            }else if(currentClickChart == PIE2){
                pieChart2.highlightValues(null);
            }else if(currentClickChart == BAR1){
                barChart1.highlightValues(null);
            }else if(currentClickChart == BAR2){
                barChart2.highlightValues(null);
            }
        }
        // Recorded after the old highlight is cleared, so the next tap on a different chart knows
        // which one to reset.
        currentClickChart = clickChart;
        String xLabel;
        // A bar tap is headed by its category label; a pie tap (index -1) by the chart name.
        if(index != -1){
            xLabel = chartData.currentLabelList.get(index);
        }else{
            xLabel = chartData.name;
        }

        List<KpiSelectDataPopWindow.DataEntity> dataEntityList = new ArrayList<>();
        // An empty pieDataList marks bar data: only the KpiData row at index is turned into
        // entries, one per stack segment, so an index of -1 yields an empty list.
        if(chartData.pieDataList.size() <= 0) {
            for (int i = 0, l = chartData.kpiDataList.size(); i < l; i++) {
                // Skips rows until the tapped one; the break after it ends the loop, so at most
                // one row is listed.
                if(i != index) continue;
                KpiData kpiData = chartData.kpiDataList.get(i);
                for (int j = 0, k = kpiData.data.size(); j < k; j++) {
                    KpiSelectDataPopWindow.DataEntity entity = new KpiSelectDataPopWindow.DataEntity();
                    entity.color = MarketChartActivity.getColorByStackColor(j);
                    entity.stackLabel = chartData.stackLabels[j];
                    // isUnPercentage shows the raw stored value; otherwise the raw value gets a
                    // "%" appended without scaling, because bar values are already on the 0 to 100
                    // scale.
                    if (chartData.isUnPercentage) {
                        entity.data = "" + String.valueOf(kpiData.data.get(j));
                    } else {
                        entity.data = String.valueOf(kpiData.data.get(j)) + "%";
                    }
                    dataEntityList.add(entity);
                }
                break;
            }
        }else{
            // Pie data: every slice is listed, not just the tapped one, with colors taken by
            // position to match the slice colors.
            for (int i = 0, l = chartData.pieDataList.size(); i < l; i++) {
                KpiSelectDataPopWindow.DataEntity entity = new KpiSelectDataPopWindow.DataEntity();
                entity.color = MarketChartActivity.getColorByStackColor(i);
                entity.stackLabel = chartData.stackLabels[i];
                if (chartData.isUnPercentage) {
                    entity.data = "" + String.valueOf(chartData.pieDataList.get(i));
                } else {
                    // Pie values are stored as fractions and multiplied by 100 here; 0.1234
                    // becomes "12.3%".
                    DecimalFormat format = new DecimalFormat("###,###,###,##0.0");
                    entity.data = format.format(chartData.pieDataList.get(i) * 100) + "%";
                }
                dataEntityList.add(entity);
            }
        }

        // Built once against parentView and reused, so later taps only replace its contents.
        if (popWindow == null) {
            popWindow = new KpiSelectDataPopWindow(getContext(), parentView);
        }
        // Passes the heading, the entries, the position and the selected index to the popup in a
        // single call for every tap.
        popWindow.setData(xLabel, dataEntityList, x, y, selectIndex);
    }
}
