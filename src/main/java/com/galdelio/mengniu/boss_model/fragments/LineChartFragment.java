/*
 * Draws the same ChartData as a line chart, with one line per value position and one point per KPI
 * entry at x equal to the entry's index. onCreateView reads the "chart_data" parcelable, inflates
 * the layout and calls initLineChart, which can be called again to redraw with new data. The
 * stored chartData field is read later by the formatters and by showPopupWindow. Selecting a point
 * goes through onValueSelected to showPopupWindow, which shows all values of that entry in one
 * reused popup. An empty label list leaves the chart cleared and unconfigured.
 */
package com.galdelio.mengniu.boss_model.fragments;

import android.content.Context;
import android.content.res.Configuration;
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
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.LimitLine;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class LineChartFragment extends Fragment implements OnChartValueSelectedListener {
    LineChart mChart;
    private ChartData chartData;
    View parentView;
    /**
     * Built on the first selection and reused afterwards.
     */
    private KpiSelectDataPopWindow popWindow;

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // The popup is dismissed only when hiding. The highlight is cleared on both hide and show,
        // which needs mChart from onCreateView.
        if (hidden) {
            if (popWindow != null && popWindow.isShowing()) {
                popWindow.dismiss();
            }
        }
        mChart.highlightValue(-1, -1);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        if (getArguments() == null) {
            return null;
        }
        // This local shadows the field; initLineChart assigns the field.
        ChartData chartData = getArguments().getParcelable("chart_data");
        parentView = inflater.inflate(R.layout.fm_line_chart, container, false);
        mChart = parentView.findViewById(R.id.lineChart);
        initLineChart(chartData);
        return parentView;
    }

    public void initLineChart(ChartData chartData) {

        if (popWindow != null && popWindow.isShowing()) {
            popWindow.dismiss();
        }

        // Clearing first keeps entries from an earlier call out of the new chart.
        mChart.clear();

        this.chartData = chartData;
        // With no labels the chart stays cleared. No listener, axes or data are set up, and the
        // new data is still kept in the field.
        if (this.chartData.currentLabelList.size() == 0) {
            return;
        }

        mChart.setOnChartValueSelectedListener(this);
        mChart.getDescription().setEnabled(false);
        mChart.setTouchEnabled(true);
        mChart.setDragEnabled(true);
        mChart.setScaleEnabled(true);
        mChart.getAxisRight().setEnabled(false);
        mChart.setDrawGridBackground(false);
        mChart.setHighlightPerDragEnabled(true);
        // if disabled, scaling can be done on x- and y-axis separately
        mChart.setPinchZoom(false);
        mChart.setExtraTopOffset(20f);
        mChart.setExtraRightOffset(20f);
        YAxis leftY = mChart.getAxisLeft();
        // Removing old limit lines keeps repeated calls from stacking target lines.
        leftY.removeAllLimitLines();
        leftY.setPosition(YAxis.YAxisLabelPosition.OUTSIDE_CHART);
        leftY.setSpaceBottom(0f);
        leftY.setSpaceTop(0f);
        leftY.setYOffset(0f);
        // This formatter works the same as the bar chart's. Non-percentages print like "12,345.7".
        // Percentages are rounded away from zero to one decimal, so 12.31 becomes 12.4, then
        // passed through subZeroAndDot with "%" appended.
        leftY.setValueFormatter((value, axis) -> {
            String format = "###,###,###,##0.0";
            DecimalFormat df = new DecimalFormat(format);
            String result = df.format(value);
            if (this.chartData.isUnPercentage) {
                return result;
            } else {
                BigDecimal bg = new BigDecimal(String.valueOf(value));
                double f1 = bg.setScale(1, RoundingMode.UP).doubleValue();
                return NumberUtil.subZeroAndDot(String.valueOf(f1)) + "%";
            }
        });

        // A target line is drawn only when standardLine is positive.
        if (chartData.standardLine > 0) {
            LimitLine ll1 = new LimitLine(chartData.standardLine, "目标值");
            // Without a context the method returns here, leaving the x axis, lines, legend and
            // data unset.
            if (getContext() == null) {
                onDestroy();
                return;
            }
            ll1.setLineColor(ContextCompat.getColor(getContext(), R.color.red));
            ll1.setLabelPosition(LimitLine.LimitLabelPosition.LEFT_TOP);
            leftY.addLimitLine(ll1);
        }


        XAxis xAxis = mChart.getXAxis();
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setDrawGridLines(false);
        xAxis.setGranularity(1f);
        xAxis.setLabelRotationAngle(-90);
        xAxis.setCenterAxisLabels(false);
        // There is one label per entry. Granularity 1 keeps ticks on whole x values.
        xAxis.setLabelCount(chartData.currentLabelList.size());
        xAxis.setValueFormatter((value, axis) -> {
            // -1 and any x past the last label print nothing. Other values are truncated to a
            // label index.
            if (value == -1f || value > this.chartData.currentLabelList.size() - 1) {
                return "";
            } else {
                return this.chartData.currentLabelList.get((int) value);
            }
        });

        // one line per value index, one point per KPI entry
        List<List<Entry>> linesList = new ArrayList<>();

        // The number of lines is taken from the first entry's value count. kpiDataList therefore
        // must not be empty, and no later entry may have more values than the first, because value
        // j always goes to line j.
        for (int i = 0, l = chartData.kpiDataList.get(0).data.size(); i < l; i++) {
            linesList.add(new ArrayList<Entry>());
        }
        for (int i = 0, l = chartData.kpiDataList.size(); i < l; i++) {
            KpiData kpiData = chartData.kpiDataList.get(i);
            for (int j = 0, k = kpiData.data.size(); j < k; j++) {
                linesList.get(j).add(new Entry(i, kpiData.data.get(j).floatValue()));
            }
        }

        List<ILineDataSet> dataSets = new ArrayList<>();
        for (int i = 0, l = linesList.size(); i < l; i++) {
            List<Entry> entryList = linesList.get(i);
            // Line i is named by stackLabels[i], so stackLabels needs at least as many items as
            // there are lines.
            LineDataSet dataSet = new LineDataSet(entryList, chartData.stackLabels[i]);
            dataSet.setAxisDependency(YAxis.AxisDependency.LEFT);
            // Colour index i matches the index that showPopupWindow uses for row j, so popup rows
            // match their lines' colours.
            dataSet.setColor(MarketChartActivity.getColorByStackColor(i));//线的颜色
            dataSet.setCircleColor(MarketChartActivity.getColorByStackColor(i));//线的节点的圆的颜色
            dataSet.setLineWidth(3f);
            dataSet.setCircleHoleRadius(3f);
            dataSet.setCircleRadius(5f);

            dataSet.setFillColor(MarketChartActivity.getColorByStackColor(i));//折线覆盖的填充颜色
            dataSet.setValueTextColor(MarketChartActivity.getColorByStackColor(i));

            dataSets.add(dataSet);
        }

        Legend mLegend = mChart.getLegend();
        mLegend.setVerticalAlignment(Legend.LegendVerticalAlignment.BOTTOM);
        mLegend.setHorizontalAlignment(Legend.LegendHorizontalAlignment.CENTER);
        mLegend.setOrientation(Legend.LegendOrientation.HORIZONTAL);
        mLegend.setDrawInside(false);
        mLegend.setForm(Legend.LegendForm.CIRCLE);
        mLegend.setFormSize(9f);
        mLegend.setTextSize(12f);
        mLegend.setXEntrySpace(4f);
        mLegend.setWordWrapEnabled(true);//设置是否支持自动换行 默认是false

        LineData data = new LineData(dataSets);
        // Points with value 0 get no label. Other points show the raw float string, with "%"
        // appended unless isUnPercentage is set. There is no "person" case here, unlike the bar
        // chart.
        data.setValueFormatter((value, entry, dataSetIndex, viewPortHandler) -> {
            if (value == 0) {
                return "";
            }

            if (LineChartFragment.this.chartData.isUnPercentage) {
                return String.valueOf(value);
            } else {
                return String.valueOf(value + "%");
            }
        });
        data.setValueTextSize(10f);
        mChart.setData(data);
        // Value labels stay drawn unless more than 10000 entries are visible.
        mChart.setMaxVisibleValueCount(10000);// 设置最大显示数
        // The lines are animated along x over 1500 ms.
        mChart.animateX(1500);
    }

    /**
     * xIndex indexes both kpiDataList and currentLabelList. Each value j of the matching entry
     * becomes a row with colour j and stackLabels[j].
     */
    private void showPopupWindow(int xIndex, float x, float y) {
        if (getContext() == null) {
            return;
        }
        String title = chartData.currentLabelList.get(xIndex);
        List<KpiSelectDataPopWindow.DataEntity> dataEntityList = new ArrayList<>();

        for (int i = 0, l = chartData.kpiDataList.size(); i < l; i++) {
            if (i != xIndex) {
                continue;
            }
            KpiData kpiData = chartData.kpiDataList.get(i);
            for (int j = 0, k = kpiData.data.size(); j < k; j++) {
                KpiSelectDataPopWindow.DataEntity dataEntity = new KpiSelectDataPopWindow.DataEntity();
                dataEntity.color = MarketChartActivity.getColorByStackColor(j);
                dataEntity.stackLabel = chartData.stackLabels[j];
                if (chartData.isUnPercentage) {
                    // Concatenating with the empty string gives the same text as String.valueOf of
                    // the number.
                    dataEntity.data = "" + kpiData.data.get(j);
                } else {
                    dataEntity.data = String.valueOf(kpiData.data.get(j)) + "%";
                }
                dataEntityList.add(dataEntity);
            }
            // Only the entry at xIndex is used, so the loop stops once its rows are built.
            break;
        }


        // The popup is anchored to parentView and created once; later selections only call setData
        // on it.
        if (popWindow == null) {
            popWindow = new KpiSelectDataPopWindow(getContext(), parentView);
        }

        // -1: no stack segment is selected
        popWindow.setData(title, dataEntityList, x, y, -1);
    }

    @Override
    public void onValueSelected(Entry e, Highlight h) {
        // The highlighted x is truncated to the entry index. No stack index is passed, because
        // line points have no segments.
        showPopupWindow((int) h.getX(), h.getXPx(), h.getYPx());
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
