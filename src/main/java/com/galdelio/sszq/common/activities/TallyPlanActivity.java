/*
 * Lists the time schedules passed in the intent whose start is still ahead. initVariables reads
 * the tally flag and the schedules, initViews builds the header, the prompt and a list with
 * pull-to-refresh and load-more turned off, bound to timeSchedules, and loadData filters into that
 * list or shows the "no plan" layout when nothing is left.
 */
package com.galdelio.sszq.common.activities;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galdelio.common.listener.MyOnClickListener;
import com.galdelio.common.view.xListView.PullToRefreshSwipeMenuListView;
import com.galdelio.sszq.common.R;
import com.galdelio.sszq.common.adapters.TallyPlanAdapter;
import com.galdelio.sszq.common.entities.TimeSchedule;
import com.galdelio.sszq.common.utils.TimeUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class TallyPlanActivity extends SSZQBaseActivity {
	/**
	 * Intent key whose value picks which prompt text is shown.
	 */
	public static final String IS_TALLY="isTally";
	private boolean isTally;
	private List<TimeSchedule> uaTimeSchedules;
	private List<TimeSchedule> timeSchedules;
	LinearLayout llNoPlan;
	TextView tvTitle;
	TextView tvLeft;
	TextView tvPrompt;
	PullToRefreshSwipeMenuListView lv;
	TallyPlanAdapter tallyPlanAdapter;

	@Override
	public void initVariables() {
		isTally=getIntent().getBooleanExtra(IS_TALLY,false);
		uaTimeSchedules = getIntent().getParcelableArrayListExtra("timeSchedules");
		// The adapter's list; loadData adds to it in place so the adapter sees the entries.
		timeSchedules=new ArrayList<>();
	}

	@Override
	public void initViews(Bundle savedInstanceState) {
		setContentView(R.layout.act_tally_plan);
		tvLeft= (TextView) findViewById(R.id.tvDefaultHeaderLeft);
		tvLeft.setBackgroundResource(R.drawable.button_back_dark);
		tvLeft.setOnClickListener(new MyOnClickListener() {
			@Override
			public void OnceOnClick(View v) {
				finish();
			}
		});
		tvTitle= (TextView) findViewById(R.id.tvDefaultHeaderTitle);
		tvTitle.setText(R.string.tally_plan_title);
		findViewById(R.id.rlDefaultHeaderParent).setBackgroundResource(android.R.color.white);
		tvPrompt= (TextView) findViewById(R.id.tvPrompt);
		if(isTally){
			tvPrompt.setText(R.string.tally_plan_prompt);
		}else{
			tvPrompt.setText(R.string.you_can_answer_activity_in_that_times);
		}
		lv= (PullToRefreshSwipeMenuListView) findViewById(R.id.lv);
		lv.setPullLoadEnable(false);
		lv.setPullRefreshEnable(false);
		tallyPlanAdapter=new TallyPlanAdapter(this,timeSchedules);
		lv.setAdapter(tallyPlanAdapter);
		llNoPlan= (LinearLayout) findViewById(R.id.llNoPlan);
	}

	@Override
	public void loadData() {
		if(uaTimeSchedules!=null&&uaTimeSchedules.size()>0){
			Date date=new Date();
			long nowTime=date.getTime();
			for(TimeSchedule timeSchedule:uaTimeSchedules){
				// A schedule needs both start and end time and a start later than now; one
				// starting an hour ahead is kept, one already started is dropped even if not yet
				// ended.
				if(!TextUtils.isEmpty(timeSchedule.getStart_time())&&!TextUtils.isEmpty(timeSchedule.getEnd_time())){
					if(TimeUtil.UTCTimeToTimeMillis(timeSchedule.getStart_time())>nowTime){
						timeSchedules.add(timeSchedule);
					}
				}
			}
		}
		if(timeSchedules!=null&&timeSchedules.size()>0){
			tallyPlanAdapter.notifyDataSetChanged();
		}else{
			// With no future schedule the prompt and list are hidden and only the "no plan" layout
			// shows.
			tvPrompt.setVisibility(View.GONE);
			lv.setVisibility(View.GONE);
			llNoPlan.setVisibility(View.VISIBLE);
		}
	}
}
