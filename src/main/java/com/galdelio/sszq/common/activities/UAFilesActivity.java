/*
 * Shows the upload files recorded for one activity, leaving out those with status "unFind", and
 * refreshes the list every 5 seconds while open. initVariables loads a first snapshot and builds
 * the picture folder path from its first record, initViews hands that path and list to
 * UploadFileAdapter, loadData starts the timer that reloads the records, and onDestroy cancels it.
 */
package com.galdelio.sszq.common.activities;

import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.galdelio.common.listener.MyOnClickListener;
import com.galdelio.sszq.common.R;
import com.galdelio.sszq.common.SSZQBaseApplication;
import com.galdelio.sszq.common.adapters.UploadFileAdapter;
import com.galdelio.sszq.common.entities.UploadFile;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.litepal.crud.DataSupport;

public class UAFilesActivity extends SSZQBaseActivity {
	TextView tvBack;
	TextView tvTitle;
	TextView tvUnUpload;
	ListView lvFiles;
	private String activityId;
	private List<UploadFile> uploadFileList;
	private String uaName;
	private UploadFileAdapter adapter;
	private String picFileAddress;
	/**
	 * Cancelled in onDestroy so no refresh runs after the activity is gone.
	 */
	private Timer timer;

	@Override
	public void initVariables() {
		activityId=getIntent().getStringExtra("activity_id");
		// Without an activity id there is nothing to query, so the activity finishes.
		if(activityId==null){
			finish();
			return;
		}
		uaName=getIntent().getStringExtra("ua_name");

		uploadFileList=new ArrayList<>();

		// Selects records with this activity id whose status differs from "unFind", with both
		// values bound to the placeholders.
		List<UploadFile> list= DataSupport.where("activity_id = ? and status<>?",activityId,"unFind").find(UploadFile.class);
		if(list!=null&&list.size()>0){
			uploadFileList.addAll(list);
			//得到图片文件地址
			UploadFile uploadFile=list.get(0);
			// The path comes from the first record alone: BASE_PICS + "/" + activity name + "_" +
			// activity id, with the POI name and "_" in front when the POI name is set.
			if(TextUtils.isEmpty(uploadFile.getPoi_name())){
				picFileAddress=SSZQBaseApplication.BASE_PICS+"/"+uploadFile.getActivity_name()+"_"+uploadFile.getActivity_id();
			}else{
				picFileAddress=SSZQBaseApplication.BASE_PICS+"/"+uploadFile.getPoi_name()+"_"+uploadFile.getActivity_name()+"_"+uploadFile.getActivity_id();
			}

		}

	}

	@Override
	public void initViews(Bundle savedInstanceState) {
		setContentView(R.layout.act_ua_files);
		tvBack= (TextView) findViewById(R.id.tvDefaultHeaderLeft);
		tvBack.setBackgroundResource(R.drawable.button_back_dark);
		tvBack.setOnClickListener(new MyOnClickListener() {
			@Override
			public void OnceOnClick(View v) {
				finish();
			}
		});
		tvTitle= (TextView) findViewById(R.id.tvDefaultHeaderTitle);
		tvTitle.setText(uaName);

		tvUnUpload= (TextView) findViewById(R.id.tvUnUpload);
		lvFiles= (ListView) findViewById(R.id.lvFiles);
		// picFileAddress stays null when no record was found.
		adapter=new UploadFileAdapter(this,picFileAddress, uploadFileList);
		lvFiles.setAdapter(adapter);
	}

	@Override
	public void loadData() {

		// Runs on the looper of the thread that called loadData; each message only redraws the
		// list.
		Handler handler = new Handler(msg -> {
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
            return false;
        });
		// The task runs on the timer's thread, first after 5 s and then every 5 s. The query runs
		// there; the list is refilled and the adapter notified on the main thread.
		timer=new Timer();
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				List<UploadFile> list= DataSupport.where("activity_id = ? and status<>?",activityId,"unFind").find(UploadFile.class);
				handler.post(() -> {
					uploadFileList.clear();
					uploadFileList.addAll(list);
					// The message is queued after the refill, so the redraw sees the new records.
					handler.sendEmptyMessage(1);
				});
			}
		},5000,5000);
	}

	@Override
	protected void onDestroy() {
		if(timer!=null){
			timer.cancel();
		}
		super.onDestroy();
	}
}
