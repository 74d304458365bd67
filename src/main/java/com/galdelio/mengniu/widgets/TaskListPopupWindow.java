/*
 * Lists the tasks of one MNPoi in a popup and opens a detail screen for the task the user taps.
 * setPoi sorts the POI's tasks by title, copies them into taskList, which the adapter was built
 * on, and sets the title and window height. An item click then passes the stored poi and that
 * task's id to TaskPoiDetailActivity. Each layout of the content view posts its measured height on
 * the default EventBus.
 */
package com.galdelio.mengniu.widgets;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.galdelio.common.util.ScreenUtil;
import com.galdelio.mengniu.R;
import com.galdelio.mengniu.activities.TaskPoiDetailActivity;
import com.galdelio.mengniu.adapters.PopWindowTaskListAdapter;
import com.galdelio.mengniu.entities.MNPoi;
import com.galdelio.sszq.common.entities.Task;
import com.galdelio.sszq.common.entities.eventBus.PopupWindowEvent;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class TaskListPopupWindow extends PopupWindow {
    private Activity context;
    /**
     * width stays 0; height holds the content's last measured height, updated by the layout
     * listener.
     */
    private int width;
    private int height;
    private List<Task> taskList;
    private PopWindowTaskListAdapter mAdapter;
    private View popView;
    private TextView tvTitle;
    private ListView lvUAs;
    private MNPoi poi;


    private void toTaskDetail(Task task) {
        Intent intent = new Intent(context, TaskPoiDetailActivity.class);
        intent.putExtra("task_poi", poi.convertSimpleTaskPoi());
        intent.putExtra("task_id", task.getTask_id());
        context.startActivity(intent);
    }

    public TaskListPopupWindow(Activity context) {
        super(context);
        this.context = context;
        this.taskList = new ArrayList<>();
        this.mAdapter = new PopWindowTaskListAdapter(context, taskList);
        this.width = 0;
        this.height = 0;
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Without an inflater the constructor stops here, before any view, adapter binding or
        // window setting is made.
        if (inflater == null) {
            return;
        }
        popView = inflater.inflate(R.layout.pop_user_activity_list, null);
        // Runs on every layout pass, so subscribers get a fresh "changeHeight" event each time the
        // content is laid out, for example after setPoi changes the rows.
        popView.addOnLayoutChangeListener((View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) -> {
            height = popView.getMeasuredHeight();
            PopupWindowEvent event = new PopupWindowEvent(height, "changeHeight");
            EventBus.getDefault().post(event);
        });
        //可用于计算PopupWindow的宽和高
        popView.measure(0, 0);

        lvUAs = (ListView) popView.findViewById(R.id.lvUAs);
        tvTitle = (TextView) popView.findViewById(R.id.tvTitle);
        lvUAs.setAdapter(mAdapter);
        lvUAs.setOnItemClickListener((parent, view, position, id) -> {
            // Opening a detail relies on poi having been stored by an earlier setPoi call.
            if (position >= 0) {
                toTaskDetail(taskList.get(position));
                // Called right after startActivity, so the new screen enters with no animation and
                // this screen leaves using out_to_stay.
                context.overridePendingTransition(0, R.anim.out_to_stay);
                dismiss();
            }
        });
        setContentView(popView);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setOutsideTouchable(true);
        this.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setFocusable(true);
        setTouchable(true);
        setAnimationStyle(R.style.surveys_popup_window_animation);
        update();
    }

    public void setPoi(MNPoi poi) {
        // A null POI, or one with no tasks, closes the popup and keeps the previous list and poi.
        if (poi == null || poi.tasks.size() == 0) {
            dismiss();
            return;
        }
        this.poi = poi;
        // The POI's own task list is sorted in place, so the caller sees the new order too.
        Collections.sort(poi.tasks, (Task o1, Task o2) ->
                o1.getTitle().compareTo(o2.getTitle()));
        this.taskList.clear();
        this.taskList.addAll(poi.tasks);
        // More than three tasks caps the window at half the screen height, for example 960 px on a
        // 1920 px screen. Three or fewer let it wrap its content.
        if (this.taskList.size() > 3) {
            this.setHeight( ScreenUtil.getScreenHeight(context)/2);
        } else {
            this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        // The count is concatenated into a String before formatting, so MessageFormat inserts it
        // as plain text and applies no number formatting such as grouping.
        tvTitle.setText(MessageFormat.format("{0}({1})", poi.name, poi.tasks.size() + "个"));
        mAdapter.setPoi(poi);
        mAdapter.notifyDataSetChanged();
    }
}
