/*
 * Offers two entries that open a covered-area selection page in NormalWebViewActivity: one for the
 * current city stored in SharedPreferences, one without a city. Both URLs are built from the
 * network base URL and access token.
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
import com.galdelio.sszq.common.network.SSZQNetWork;
import com.galdelio.sszq.common.utils.SharedPreferencesUtil;

/**
 * 选择地区页面
 */

public class SelectAreaActivity extends SSZQBaseActivity {
    @Override
    public void initVariables() {

    }

    @Override
    public void initViews(Bundle savedInstanceState) {
        setContentView(R.layout.act_select_area);
        findViewById(R.id.tvDefaultHeaderLeft).setBackgroundResource(R.drawable.button_back_dark);
        findViewById(R.id.tvDefaultHeaderLeft).setOnClickListener(new MyOnClickListener() {
            @Override
            public void OnceOnClick(View view) {
                finish();
            }
        });
        ((TextView) findViewById(R.id.tvDefaultHeaderTitle)).setText(R.string.area);
        // Light gray header background to go with the dark back button.
        findViewById(R.id.rlDefaultHeaderParent).setBackgroundResource(R.color.bg_light_gray);
        rlCurrentCityArea = (RelativeLayout) findViewById(R.id.rlCurrentCityArea);
        rlCurrentCityArea.setOnClickListener(new MyOnClickListener() {
            @Override
            public void OnceOnClick(View view) {
                // With no stored city, or an empty one, only a toast is shown and no page opens.
                String city = SharedPreferencesUtil.getString("current_city", null);
                if(TextUtils.isEmpty(city)){
                    showToast(getString(R.string.invalid_location));
                }else{
                    // The stored city is added as the current_city query parameter after the
                    // access token.
                    String url = SSZQNetWork.getBaseUrl() + "home/user_select_cover_areas?access_token="
                            + SSZQNetWork.getAccessToken() + "&current_city=" + city;
                    toWebViewPage(url, getString(R.string.current_city_area));
                }
            }
        });
        rlOtherCityArea = (RelativeLayout) findViewById(R.id.rlOtherCityArea);
        rlOtherCityArea.setOnClickListener(new MyOnClickListener() {
            @Override
            public void OnceOnClick(View view) {
                // Same page without current_city, so no city is passed in.
                String url = SSZQNetWork.getBaseUrl() + "home/user_select_cover_areas?access_token=" + SSZQNetWork.getAccessToken();
                toWebViewPage(url, getString(R.string.other_city_area));
            }
        });
    }

    /**
     * The page's title is passed to NormalWebViewActivity as the "title" extra.
     */
    private void toWebViewPage(String url,String title){
        Intent intent = new Intent(mContext,NormalWebViewActivity.class);
        intent.putExtra("url",url);
        intent.putExtra("title",title);
        startActivity(intent);
    }

    @Override
    public void loadData() {

    }
    RelativeLayout rlCurrentCityArea;
    RelativeLayout rlOtherCityArea;

}
