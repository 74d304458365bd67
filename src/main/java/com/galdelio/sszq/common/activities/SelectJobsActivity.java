/*
 * Lets the user pick one or more jobs from a server-supplied list and saves the choice. loadData
 * requests the default jobs in the device language, initUserJobs pre-selects those that match the
 * user's stored job string, and list taps toggle each entry's flag in the userJobList that the
 * adapter also displays. Saving sends the selected keys to the server and, only on success, stores
 * the selected values as a comma-joined string on the cached user before closing with RESULT_OK.
 */
package com.galdelio.sszq.common.activities;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.galdelio.common.listener.MyOnClickListener;
import com.galdelio.common.util.SystemUtil;
import com.galdelio.sszq.common.R;
import com.galdelio.sszq.common.SSZQBaseApplication;
import com.galdelio.sszq.common.adapters.SelectJobAdapter;
import com.galdelio.sszq.common.entities.ErrorInfo;
import com.galdelio.sszq.common.entities.User;
import com.galdelio.sszq.common.entities.UserJob;
import com.galdelio.sszq.common.network.SSZQObserver;
import com.galdelio.sszq.common.network.SSZQUserApiImpl;
import com.galdelio.sszq.common.widgets.SafeProgressDialog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

public class SelectJobsActivity extends SSZQBaseActivity {

    ListView lvJobs;

    private SelectJobAdapter adapter;

    private User user;
    private List<UserJob> userJobList;

    @Override
    public void initVariables() {
        // This user object is changed on save and then handed back through
        // SSZQBaseApplication.setUser.
        user = SSZQBaseApplication.getUser_2();
        // The same list instance is given to the adapter in initViews, so filling it and calling
        // notifyDataSetChanged is what updates the list view.
        userJobList = new ArrayList<>();
        safePd = new SafeProgressDialog(this);
    }

    @Override
    public void initViews(Bundle savedInstanceState) {
        setContentView(R.layout.act_select_jobs);

        findViewById(R.id.rlDefaultHeaderParent).setBackgroundResource(R.color.bg_light_gray);

        findViewById(R.id.tvDefaultHeaderLeft).setBackgroundResource(R.drawable.button_back_dark);
        findViewById(R.id.tvDefaultHeaderLeft).setOnClickListener(new MyOnClickListener() {
            @Override
            public void OnceOnClick(View v) {
                finish();
            }
        });

        ((TextView) findViewById(R.id.tvDefaultHeaderTitle)).setText(R.string.job);

        ((TextView) findViewById(R.id.tvDefaultHeaderRight)).setText(R.string.save);
        findViewById(R.id.tvDefaultHeaderRight).setOnClickListener(new MyOnClickListener() {
            @Override
            public void OnceOnClick(View v) {
                // Keys go to the server while values are joined for local storage; with "Teacher"
                // and "Doctor" selected, sb becomes "Teacher,Doctor," until the success callback
                // trims it.
                List<String> jobs = new ArrayList<>();
                final StringBuilder sb = new StringBuilder();

                boolean isSelect = false;
                for (UserJob userJob : userJobList) {
                    if (userJob.isSelect()) {
                        isSelect = true;
                        jobs.add(userJob.getKey());
                        sb.append(userJob.getValue()).append(",");
                    }
                }

                // With nothing selected no request is sent, which also means sb is never empty
                // when the success callback deletes its last character.
                if (!isSelect) {
                    showToast(getString(R.string.un_select_any_job), 0);
                    return;
                }

                safePd.show();
                try {
                    SSZQUserApiImpl.getSSZQUserApiImpl().updateBaseInfo(jobs, null, 0, new SSZQObserver(mActivity, safePd, null) {
                        @Override
                        public void nextSuccess(ErrorInfo errorInfo) {
                            // drop the trailing separator
                            sb.deleteCharAt(sb.length() - 1);
                            // Local state changes only after the server confirms, so a failed
                            // request leaves the stored job as it was.
                            user.setJob(sb.toString());
                            user.saveThrows();
                            SSZQBaseApplication.setUser(user);

                            showToast(getString(R.string.update_info_success), 0);

                            setResult(RESULT_OK);
                            finish();
                        }

                        @Override
                        public void nextFailed(ErrorInfo errorInfo) {

                        }
                    });
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });

        lvJobs = (ListView) findViewById(R.id.lvJobs);
        lvJobs.setOnItemClickListener((parent, view, position, id) -> {
            if (position >= 0) {
                UserJob userJob = userJobList.get(position);
                // Only the flag changes here; nothing is sent until the save button is pressed.
                userJob.setSelect(!userJob.isSelect());
                adapter.notifyDataSetChanged();
            }
        });
        adapter = new SelectJobAdapter(this, userJobList);
        lvJobs.setAdapter(adapter);
    }

    @Override
    public void loadData() {
        safePd.show();
        String lanCode;
        // zh_CN for a Chinese system language and en for any other; the returned values are what
        // initUserJobs compares against the stored string.
        if (SystemUtil.isZh(this)) {
            lanCode = "zh_CN";
        } else {
            lanCode = "en";
        }

        SSZQUserApiImpl.getSSZQUserApiImpl().getDefaultJobs(lanCode, new SSZQObserver(mActivity, safePd, null) {
            @Override
            public void nextSuccess(ErrorInfo errorInfo) {
                // Unchecked cast: the observer's result object is expected to hold the job list.
                List<UserJob> list = (List<UserJob>) errorInfo.object;
                initUserJobs(list);
            }

            @Override
            public void nextFailed(ErrorInfo errorInfo) {

            }
        });
    }

    /**
     * Marks a job as selected when its value matches one whole entry of the stored job string. The
     * test is against the comma-joined values written on save, so keys play no part here.
     */
    private void initUserJobs(List<UserJob> list) {
        for (UserJob userJob : list) {
            // Wrapping both sides in commas matches only whole entries: stored "Doctor,Nurse"
            // becomes ",Doctor,Nurse,", which contains ",Nurse," but not ",Nur,". An empty or null
            // stored job leaves every entry unselected.
            if (!TextUtils.isEmpty(user.getJob())
                    && ("," + user.getJob() + ",").contains("," + userJob.getValue() + ",")) {
                userJob.setSelect(true);
            } else {
                userJob.setSelect(false);
            }
        }

        // Appends rather than replaces, so the list keeps anything it already held.
        userJobList.addAll(list);
        adapter.notifyDataSetChanged();
    }
}
