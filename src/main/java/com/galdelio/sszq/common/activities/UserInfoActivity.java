/*
 * Shows the current user's job, age and sex, plus an area row when versionCountry is "zh_cn". The
 * job, age and sex rows open editor screens for a result under UPDATE_INFO. On a RESULT_OK return,
 * the user is fetched again from SSZQBaseApplication.getUser_2 and the three fields are redrawn.
 * The area screen opens without asking for a result, so returning from it does not refresh
 * anything here.
 */
package com.galdelio.sszq.common.activities;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galdelio.common.listener.MyOnClickListener;
import com.galdelio.sszq.common.R;
import com.galdelio.sszq.common.SSZQBaseApplication;
import com.galdelio.sszq.common.entities.User;

public class UserInfoActivity extends SSZQBaseActivity {
    /**
     * All three editors share this request code, so onActivityResult cannot tell which one
     * returned and redraws every field.
     */
    public static final int UPDATE_INFO=100;
    RelativeLayout rlJobs;
    RelativeLayout rlAge;
    RelativeLayout rlSex;
    RelativeLayout rlArea;
    TextView tvJobs;
    TextView tvAge;
    TextView tvSex;
    /**
     * Set in initVariables and read by initUserInfo at the end of initViews, so it has to be
     * loaded before the views are built.
     */
    private User user;

    @Override
    public void initVariables() {
        user=SSZQBaseApplication.getUser_2();
    }

    @Override
    public void initViews(Bundle savedInstanceState) {
        setContentView(R.layout.act_user_info);
        findViewById(R.id.tvDefaultHeaderLeft).setBackgroundResource(R.drawable.button_back_dark);
        findViewById(R.id.tvDefaultHeaderLeft).setOnClickListener(new MyOnClickListener() {
            @Override
            public void OnceOnClick(View view) {
                finish();
            }
        });
        ((TextView) findViewById(R.id.tvDefaultHeaderTitle)).setText(R.string.user_info);
        findViewById(R.id.rlDefaultHeaderParent).setBackgroundResource(R.color.bg_light_gray);

        rlJobs=findViewById(R.id.rlJobs);
        rlAge=findViewById(R.id.rlAge);
        rlSex=findViewById(R.id.rlSex);
        tvJobs=findViewById(R.id.tvJobs);
        tvAge=findViewById(R.id.tvAge);
        tvSex=findViewById(R.id.tvSex);

        rlJobs.setOnClickListener(new MyOnClickListener() {
            @Override
            public void OnceOnClick(View view) {
                Intent intent=new Intent(mContext,SelectJobsActivity.class);
                startActivityForResult(intent,UPDATE_INFO);
            }
        });
        rlAge.setOnClickListener(new MyOnClickListener() {
            @Override
            public void OnceOnClick(View view) {
                Intent intent=new Intent(mContext,InputUserAgeActivity.class);
                startActivityForResult(intent,UPDATE_INFO);
            }
        });
        rlSex.setOnClickListener(new MyOnClickListener() {
            @Override
            public void OnceOnClick(View view) {
                Intent intent=new Intent(mContext,SelectSexActivity.class);
                startActivityForResult(intent,UPDATE_INFO);
            }
        });

        rlArea=findViewById(R.id.rlArea);
        // For any other country the row has no click listener and keeps the visibility set in the
        // layout.
        if(SSZQBaseApplication.versionCountry.equals("zh_cn")){
            rlArea.setVisibility(View.VISIBLE);
            rlArea.setOnClickListener(new MyOnClickListener() {
                @Override
                public void OnceOnClick(View view) {
                    Intent intent=new Intent(mContext,SelectAreaActivity.class);
                    startActivity(intent);
                }
            });
        }

        initUserInfo();
    }

    @Override
    public void loadData() {

    }

    private void initUserInfo(){
        // A missing job shows as empty text, and an age of 0 counts as unset and shows blank,
        // while 25 shows as "25".
        tvJobs.setText(TextUtils.isEmpty(user.getJob())?"":user.getJob());
        tvAge.setText(user.getAge()==0?"":user.getAge()+"");
        // Only "male" and "female" map to text; any other value leaves the sex field unchanged.
        if(!TextUtils.isEmpty(user.getSex())){
            if(user.getSex().equals("male")){
                tvSex.setText(getString(R.string.male));
            }else if(user.getSex().equals("female")){
                tvSex.setText(getString(R.string.female));
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Other request codes and cancelled results are ignored, so the fields shown stay as they
        // were.
        if(requestCode==UPDATE_INFO&&resultCode==RESULT_OK){
            user=SSZQBaseApplication.getUser_2();
            initUserInfo();
        }
    }
}
