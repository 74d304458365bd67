/*
 * Draws a ChartData set as a stacked bar chart, with one bar per KPI entry and one segment per
 * value in that entry. onCreateView reads the "chart_data" parcelable from the arguments, inflates
 * the layout and passes the data to initBarChart. initBarChart can be called again later to redraw
 * with new data. It stores the data in a field that the formatters and the popup read when they
 * run. Tapping a segment goes through onValueSelected to showPopupWindow, which lists every value
 * of the tapped bar in one reused popup. Hiding, deselecting, a configuration change and a new
 * initBarChart call all dismiss that popup.
 */
package com.galdelio.mengniu.boss_model.fragments;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.galdelio.common.util.NumberUtil;
import com.galdelio.mengniu.R;
import com.galdelio.mengniu.boss_model.activities.MarketChartActivity;
import com.galdelio.mengniu.boss_model.entities.ChartData;
import com.galdelio.mengniu.boss_model.entities.KpiData;
import com.galdelio.mengniu.widgets.KpiSelectDataPopWindow;
import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.LimitLine;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class BarChartFragment extends Fragment implements OnChartValueSelectedListener {
    BarChart mChart;
    private ChartData chartData;
    View parentView;
    /**
     * Created on the first selection and reused after that; null until then.
     */
    private KpiSelectDataPopWindow popWindow;


    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (popWindow != null && popWindow.isShowing()) {
            popWindow.dismiss();
        }
        // A data-set index of -1 clears any highlight. This runs on both hide and show, so mChart
        // must already have been set by onCreateView.
        mChart.highlightValue(-1,-1);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Without arguments no view is built, so mChart stays null.
        if (getArguments() == null) {
            return null;
        }
        // This local shadows the field; the field is assigned inside initBarChart.
        ChartData chartData = getArguments().getParcelable("chart_data");
        parentView = inflater.inflate(R.layout.fm_bar_chart, container, false);
        mChart = parentView.findViewById(R.id.barChart);
        initBarChart(chartData);
        return parentView;
    }


    public void initBarChart(ChartData chartData) {

        if (popWindow != null && popWindow.isShowing()) {
            popWindow.dismiss();
        }
        // Clearing first lets a repeated call redraw from scratch instead of mixing old entries
        // with new ones.
        mChart.clear();

        // The lambdas below read this field when they draw, not the parameter. A later call
        // therefore changes what they print.
        this.chartData = chartData;

        mChart.setOnChartValueSelectedListener(this);
        mChart.setPinchZoom(false);
        mChart.setDrawGridBackground(false);
        mChart.setDrawBarShadow(false);
        mChart.setDrawValueAboveBar(false);
        mChart.setHighlightFullBarEnabled(false);
        mChart.getAxisRight().setEnabled(false);
        mChart.getDescription().setEnabled(false);

        mChart.setExtraTopOffset(20f);
        mChart.setExtraRightOffset(20f);
        YAxis leftAxis1 = mChart.getAxisLeft();
        // Without this, each repeated call would add one more target line.
        leftAxis1.removeAllLimitLines();
        leftAxis1.setPosition(YAxis.YAxisLabelPosition.OUTSIDE_CHART);
        leftAxis1.setSpaceBottom(0f);
        leftAxis1.setSpaceTop(0f);

        // Non-percentage values get grouping and one decimal, so 12345.67 prints as "12,345.7".
        // Percentages are rounded away from zero to one decimal through BigDecimal, so 12.31
        // becomes 12.4. That result goes through NumberUtil.subZeroAndDot, and then "%" is
        // appended.
        leftAxis1.setValueFormatter((value, axis) -> {
            String format = "###,###,###,##0.0";
            DecimalFormat df = new DecimalFormat(format);
            String result = df.format(value);
            if (this.chartData.isUnPercentage) {
                return result;
            }else {
                BigDecimal bg = new BigDecimal(String.valueOf(value));
                double f1 = bg.setScale(1, RoundingMode.UP).doubleValue();
                return NumberUtil.subZeroAndDot(String.valueOf(f1)) + "%";
            }
        });

        XAxis xAxis = mChart.getXAxis();
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setDrawGridLines(false);
        xAxis.setGranularity(1f);
        xAxis.setLabelRotationAngle(-90);
        // There is one label per bar. With granularity 1, ticks fall only on whole x values.
        xAxis.setLabelCount(chartData.currentLabelList.size());
        xAxis.setValueFormatter((value, axis) -> {
            // -1 and any x past the last label print nothing. Other values are truncated by the
            // int cast to a label index.
            if (value == -1f || value > this.chartData.currentLabelList.size() -1) {
                return "";
            }else {
                return this.chartData.currentLabelList.get((int) value);
            }
        });

        // one stacked bar per KPI entry, one stack segment per value
        List<BarEntry> barEntryList = new ArrayList<>();
        // Bar x equals the entry's index in kpiDataList. The axis formatter and showPopupWindow
        // rely on this same index into currentLabelList.
        for (int i=0,l=chartData.kpiDataList.size();i<l;i++) {
            KpiData kpiData = chartData.kpiDataList.get(i);
            float[] temp = new float[kpiData.data.size()];
            for (int j=0,k=kpiData.data.size();j<k;j++) {
                temp[j] = kpiData.data.get(j).floatValue();
            }
            BarEntry barEntry = new BarEntry(i,temp);
            barEntryList.add(barEntry);
        }

        // A target line is drawn only for a positive standardLine. Zero or a negative value draws
        // none.
        if (chartData.standardLine > 0) {
            LimitLine ll1 = new LimitLine(chartData.standardLine,"目标值");
            // Without a context the method stops here. The legend, data set and animation below
            // are then not applied.
            if(getContext() == null){
                onDestroy();
                return;
            }
            ll1.setLineColor(ContextCompat.getColor(getContext(),R.color.red));
            ll1.setLabelPosition(LimitLine.LimitLabelPosition.LEFT_TOP);
            leftAxis1.addLimitLine(ll1);
        }

        Legend l = mChart.getLegend();
        l.setVerticalAlignment(Legend.LegendVerticalAlignment.BOTTOM);
        l.setHorizontalAlignment(Legend.LegendHorizontalAlignment.CENTER);
        l.setOrientation(Legend.LegendOrientation.HORIZONTAL);
        l.setDrawInside(false);
        l.setForm(Legend.LegendForm.CIRCLE);
        l.setFormSize(9f);
        l.setTextSize(12f);
        l.setXEntrySpace(4f);
        l.setWordWrapEnabled(true);//设置是否支持自动换行 默认是false
        // With exactly one stack label, that label names the whole data set in the legend. With
        // several, the data-set label stays null and the stack labels are set per segment below.
        String oneLabel = null;
        if (chartData.stackLabels.length == 1)
            oneLabel = chartData.stackLabels[0];
        BarDataSet barDataSet = new BarDataSet(barEntryList,oneLabel);
        barDataSet.setDrawIcons(false);

        // There is one colour per stack label, so segment j of every bar gets colour j.
        barDataSet.setColors(MarketChartActivity.getColors(chartData.stackLabels.length));
        if(chartData.stackLabels.length > 1){
            barDataSet.setStackLabels(chartData.stackLabels);//设置数据说明
        }

        ArrayList<IBarDataSet> dataSets = new ArrayList<>();
        dataSets.add(barDataSet);
        BarData data = new BarData(dataSets);
        // "person" data is passed through subZeroAndDot without a percent sign. Otherwise the raw
        // float string is used, with "%" appended unless isUnPercentage is set, so 45.5 prints as
        // "45.5%".
        data.setValueFormatter((value, entry, dataSetIndex, viewPortHandler) -> {
            if ("person".equals(BarChartFragment.this.chartData.type)) {
                return NumberUtil.subZeroAndDot(String.valueOf(value));
            }
            if (BarChartFragment.this.chartData.isUnPercentage) {
                return String.valueOf(value);
            }else {
                return String.valueOf(value + "%");
            }
        });
        data.setValueTextColor(Color.WHITE);//文本颜色
        data.setValueTextSize(10f);
        mChart.setData(data);
        mChart.setFitBars(true);

        // Value labels are drawn on the bars unless more than 10000 entries are visible.
        mChart.setMaxVisibleValueCount(10000);// 设置最大显示数
        mChart.animateY(1500);
    }

    /**
     * xIndex is both the bar's index in kpiDataList and its index in currentLabelList. One row is
     * built per value, using colour j and stackLabels[j], so stackLabels needs at least as many
     * items as the tapped entry has values. stackIndex is passed on unchanged to the popup.
     */
    private void showPopupWindow(int xIndex, float x, float y, int stackIndex) {
        if(getContext() == null){
            return;
        }
        String title = chartData.currentLabelList.get(xIndex);
        List<KpiSelectDataPopWindow.DataEntity> dataEntityList = new ArrayList<>();
        for (int i = 0, l=chartData.kpiDataList.size();i<l;i++) {
            if (i != xIndex) {
                continue;
            }
            KpiData kpiData = chartData.kpiDataList.get(i);
            for (int j=0,k=kpiData.data.size();j<k;j++) {
                KpiSelectDataPopWindow.DataEntity dataEntity = new KpiSelectDataPopWindow.DataEntity();
                dataEntity.color = MarketChartActivity.getColorByStackColor(j);
                dataEntity.stackLabel = chartData.stackLabels[j];
                if ("person".equals(chartData.type)) {
                    dataEntity.data = NumberUtil.subZeroAndDot(String.valueOf(kpiData.data.get(j)));
                } else if (chartData.isUnPercentage) {
                    dataEntity.data = "" + String.valueOf(kpiData.data.get(j));
                }else {
                    dataEntity.data = String.valueOf(kpiData.data.get(j)) + "%";
                }
                dataEntityList.add(dataEntity);
            }
            // Only one entry can match xIndex, so the loop ends after building its rows.
            break;
        }


        // The popup is anchored to parentView and built once. Later taps only call setData on it.
        if (popWindow == null) {
            popWindow = new KpiSelectDataPopWindow(getContext(),parentView);
        }
        popWindow.setData(title,dataEntityList,x,y,stackIndex);
    }

    @Override
    public void onValueSelected(Entry e, Highlight h) {
        // The cast truncates the highlighted x to the bar's integer index.
        showPopupWindow((int) h.getX(), h.getXPx(),h.getYPx(), h.getStackIndex());

    }

    @Override
    public void onNothingSelected() {
        if (popWindow != null && popWindow.isShowing()) {
            popWindow.dismiss();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // The popup is dismissed here, on configuration changes.
        if (popWindow != null && popWindow.isShowing()) {
            popWindow.dismiss();
        }
    }
}
