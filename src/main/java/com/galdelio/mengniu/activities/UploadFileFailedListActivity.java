/*
 * Shows stored upload records whose status is "unFind", read through LitePal's DataSupport, in a
 * list with both pull gestures turned off. initVariables must create uploadFiles before initViews
 * hands it to the adapter. loadData fills that list once. When the query finds nothing, the
 * llUploadComplete panel is shown instead of notifying the adapter.
 */
package com.galdelio.mengniu.activities;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galdelio.common.listener.MyOnClickListener;
import com.galdelio.common.view.xListView.PullToRefreshSwipeMenuListView;
import com.galdelio.mengniu.R;
import com.galdelio.mengniu.adapters.UploadFileFailedAdapter;
import com.galdelio.sszq.common.activities.SSZQBaseActivity;
import com.galdelio.sszq.common.entities.UploadFile;

import java.util.ArrayList;
import java.util.List;

import org.litepal.crud.DataSupport;

public class UploadFileFailedListActivity extends SSZQBaseActivity {
    TextView tvLeft;
    TextView tvTitle;
    UploadFileFailedAdapter uploadFileFailedAdapter;
    LinearLayout llUploadComplete;
    PullToRefreshSwipeMenuListView lv;
    private List<UploadFile> uploadFiles;

    @Override
    public void initVariables() {
        uploadFiles = new ArrayList<>();
    }

    @Override
    public void initViews(Bundle savedInstanceState) {
        setContentView(R.layout.act_upload_file_failed_list);
        tvLeft = (TextView) findViewById(R.id.tvDefaultHeaderLeft);
        tvLeft.setBackgroundResource(R.drawable.button_back_dark);
        tvLeft.setOnClickListener(new MyOnClickListener() {

            @Override
            public void OnceOnClick(View view) {
                UploadFileFailedListActivity.this.finish();
            }
        });
        tvTitle = (TextView) findViewById(R.id.tvDefaultHeaderTitle);
        tvTitle.setText(R.string.upload_file_failed_list);

        lv = (PullToRefreshSwipeMenuListView) findViewById(R.id.lv);
        // The list is filled by a single query in loadData, so neither refresh nor load-more is
        // offered.
        lv.setPullLoadEnable(false);
        lv.setPullRefreshEnable(false);
        uploadFileFailedAdapter = new UploadFileFailedAdapter(this,uploadFiles);
        lv.setAdapter(uploadFileFailedAdapter);
        llUploadComplete = (LinearLayout) findViewById(R.id.llUploadComplete);
    }

    @Override
    public void loadData() {
        // addAll appends to whatever is already held, so a second loadData call would list each
        // record twice. The adapter is notified only when at least one record matched.
        uploadFiles.addAll(DataSupport.where("status = ?", "unFind").find(UploadFile.class));
        if(uploadFiles.size() > 0)
            uploadFileFailedAdapter.notifyDataSetChanged();
        else {
            llUploadComplete.setVisibility(View.VISIBLE);
        }
    }

}
