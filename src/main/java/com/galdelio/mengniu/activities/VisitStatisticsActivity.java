/*
 * Shows, for one chosen day, how many visited activities fall under each first channel. The day is
 * held in currentCal, which starts at the current time. setTitle renders it into the header, and
 * getVisitStatistics sends it to the server. The response is counted per channel into
 * statisticsList, which the inner adapter reads directly, so the ListView refreshes when that list
 * changes and notifyDataSetChanged is called. Picking a date with the header's right-hand button
 * updates currentCal, then the title, then the data.
 */
package com.galdelio.mengniu.activities;

import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.galdelio.mengniu.R;
import com.galdelio.mengniu.network.UAApiImpl;
import com.galdelio.sszq.common.activities.SSZQBaseActivity;
import com.galdelio.sszq.common.entities.ErrorInfo;
import com.galdelio.sszq.common.network.SSZQObserver;
import com.galdelio.sszq.common.widgets.SafeProgressDialog;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class VisitStatisticsActivity extends SSZQBaseActivity {

    TextView tvBack;
    TextView tvTitle;
    TextView tvDate;
    ListView lvChannel;

    private Calendar currentCal;
    /**
     * Rebuilt on each successful response with one entry per distinct channel; the adapter's count
     * and rows come straight from it.
     */
    private List<VisitStatistics> statisticsList;
    private VisitStatisticsAdapter adapter;

    /**
     * Created on the first picker request and reused afterwards.
     */
    DatePickerDialog datePickerDialog;

    @Override
    public void initVariables() {
        statisticsList = new ArrayList<>();
        currentCal = Calendar.getInstance();
        safePd = new SafeProgressDialog(this);
    }

    @Override
    public void initViews(Bundle savedInstanceState) {
        setContentView(R.layout.act_visit_statistics);
        tvBack = (TextView) findViewById(R.id.tvDefaultHeaderLeft);
        tvBack.setBackgroundResource(R.drawable.button_back_dark);
        tvBack.setOnClickListener(v -> finish());
        tvTitle = (TextView) findViewById(R.id.tvDefaultHeaderTitle);
        // setTitle reads currentCal, so initVariables must have run before this view setup.
        setTitle();
        tvDate = (TextView) findViewById(R.id.tvDefaultHeaderRight);
        tvDate.setTextColor(ContextCompat.getColor(VisitStatisticsActivity.this, android.R.color.black));
        tvDate.setText("选择日期");
        tvDate.setOnClickListener(v -> showDatePicker());
        lvChannel = (ListView) findViewById(R.id.lvChannel);
        adapter = new VisitStatisticsAdapter();
        lvChannel.setAdapter(adapter);
    }

    @Override
    public void loadData() {
        getVisitStatistics();
    }

    private void setTitle() {
        StringBuilder sb = new StringBuilder();
        // Calendar.MONTH is zero-based, hence the +1; month and day are not zero-padded.
        sb.append(currentCal.get(Calendar.YEAR)).append("年").append(currentCal.get(Calendar.MONTH) + 1).append("月").append(currentCal.get(Calendar.DATE)).append("日");
        tvTitle.setText(sb.toString());
        sb.setLength(0);
    }

    /**
     * Built once, lazily, and passed both when the dialog is created and on every initialize call,
     * so the same callback handles all later selections.
     */
    private DatePickerDialog.OnDateSetListener dateSetListener;

    private void showDatePicker() {
        if (dateSetListener == null) {
            dateSetListener = (view, year, monthOfYear, dayOfMonth) -> {
                // The picker is seeded with Calendar.MONTH, so its zero-based month goes back into
                // the calendar without conversion.
                currentCal.set(Calendar.YEAR, year);
                currentCal.set(Calendar.MONTH, monthOfYear);
                currentCal.set(Calendar.DATE, dayOfMonth);
                // The title is refreshed before the request, so the header matches the day being
                // loaded.
                setTitle();
                getVisitStatistics();
            };
        }
        if (datePickerDialog == null) {
            datePickerDialog = DatePickerDialog.newInstance(dateSetListener, currentCal.get(Calendar.YEAR), currentCal.get(Calendar.MONTH), currentCal.get(Calendar.DATE));
            datePickerDialog.setOkText("");
            datePickerDialog.setCancelText("");
            datePickerDialog.autoDismiss(true);
            datePickerDialog.setAccentColor(ContextCompat.getColor(this, R.color.text_green));
            // The latest selectable day is the moment the dialog is first built, and later reuse
            // keeps that limit.
            datePickerDialog.setMaxDate(Calendar.getInstance());
        } else {
            // Tapping again while the picker is showing does nothing, so the dialog is not
            // re-seeded mid-selection.
            if (datePickerDialog.isVisible()) {
                return;
            }
            // The reused dialog is re-seeded from currentCal, so it opens on the day last chosen.
            datePickerDialog.initialize(dateSetListener, currentCal.get(Calendar.YEAR), currentCal.get(Calendar.MONTH), currentCal.get(Calendar.DATE));
        }
        // The isAdded guard keeps the same fragment from being shown twice.
        if (datePickerDialog != null && !datePickerDialog.isAdded()) {
            datePickerDialog.show(getFragmentManager(), "picker date");
        }
    }

    private void getVisitStatistics() {
        safePd.show();
        // The request date is year-month-day with no zero padding, with the month shifted by one
        // (Calendar month index 0 becomes 1).
        UAApiImpl.getUAApiImpl().getSubmitActivityDetail(String.valueOf(currentCal.get(Calendar.YEAR)) + "-" + (currentCal.get(Calendar.MONTH) + 1) + "-" + currentCal.get(Calendar.DATE),
                new SSZQObserver(mActivity, safePd, null) {
                    @Override
                    public void nextSuccess(ErrorInfo errorInfo) {
                        // The response object is expected to be a JsonObject holding an activities
                        // array whose elements each carry a poi object; the Gson casts and getters
                        // depend on that shape.
                        JsonArray jsonArray = ((JsonObject) errorInfo.object).get("activities").getAsJsonArray();
                        HashMap<String, Integer> map = new HashMap<>();
                        int size = jsonArray.size();
                        for (int i = 0; i < size; i++) {
                            JsonObject jsonObject = jsonArray.get(i).getAsJsonObject();
                            JsonObject poiJson = jsonObject.get("poi").getAsJsonObject();
                            String channel;
                            // A poi without the channel field is counted under a fixed fallback
                            // label rather than skipped.
                            if (poiJson.has("mengniu_first_channel")) {
                                channel = poiJson.get("mengniu_first_channel").getAsString();
                            } else {
                                channel = "其他";
                            }
                            // Tallies per channel: three activities whose pois share one channel
                            // give that key the value 3.
                            if (map.containsKey(channel)) {
                                int count = map.get(channel);
                                map.put(channel, count + 1);
                            } else {
                                map.put(channel, 1);
                            }
                        }
                        // The list is cleared only after parsing finishes, so if parsing throws,
                        // the previous day's rows stay in place.
                        statisticsList.clear();
                        // HashMap iteration order is unspecified, so rows are not sorted by
                        // channel or by count.
                        for (Map.Entry<String, Integer> entry : map.entrySet()) {
                            VisitStatistics statistics = new VisitStatistics();
                            statistics.channel = entry.getKey();
                            statistics.count = entry.getValue();
                            statisticsList.add(statistics);
                        }
                        adapter.notifyDataSetChanged();
                    }

                    @Override
                    public void nextFailed(ErrorInfo errorInfo) {

                    }
                });
    }


    /**
     * One row: a channel label and how many activities on the chosen day fall under it.
     */
    private class VisitStatistics {
        String channel;
        int count;
    }

    private class VisitStatisticsAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return statisticsList.size();
        }

        @Override
        public Object getItem(int i) {
            return statisticsList.get(i);
        }

        @Override
        public long getItemId(int i) {
            return 0;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            VisitStatistics statistics = statisticsList.get(i);
            ViewHolder viewHolder;
            if (view == null) {
                // The ViewHolder stored as the tag lets recycled rows skip the findViewById
                // lookups.
                view = LayoutInflater.from(VisitStatisticsActivity.this.mContext).inflate(R.layout.item_visit_statistics, null);
                viewHolder = new ViewHolder();
                viewHolder.tvChannel = (TextView) view.findViewById(R.id.tvChannel);
                viewHolder.tvCount = (TextView) view.findViewById(R.id.tvCount);
                view.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) view.getTag();
            }
            viewHolder.tvChannel.setText(statistics.channel);
            viewHolder.tvCount.setText(statistics.count + " 家");
            return view;
        }

        class ViewHolder {
            TextView tvChannel;
            TextView tvCount;
        }

    }
}
