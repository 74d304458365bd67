/*
 * Shows the ranking screen: loadData calls getRankings, which fetches rankings through
 * SSZQUserApiImpl while a progress dialog is shown. On success the top_tens array refills the
 * rankings list behind RankAdapter, and current_ranking fills the user's bonus, name, photo and
 * rank, each shown in two sets of views. The no-internet view is passed to the observer, and
 * tapping it runs loadData again.
 */
package com.galdelio.sszq.common.activities;

import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galdelio.common.listener.MyOnClickListener;
import com.galdelio.common.view.xListView.PullToRefreshSwipeMenuListView;
import com.galdelio.sszq.common.R;
import com.galdelio.sszq.common.adapters.RankAdapter;
import com.galdelio.sszq.common.entities.ErrorInfo;
import com.galdelio.sszq.common.entities.Ranking;
import com.galdelio.sszq.common.entities.UserInfo;
import com.galdelio.sszq.common.network.SSZQNetWork;
import com.galdelio.sszq.common.network.SSZQObserver;
import com.galdelio.sszq.common.network.SSZQUserApiImpl;
import com.galdelio.sszq.common.widgets.SafeProgressDialog;
import com.facebook.drawee.view.SimpleDraweeView;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.text.DecimalFormat;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * 排名界面
 */
public class RankingActivity extends SSZQBaseActivity {

    LinearLayout llNoInternet;

    SimpleDraweeView sdUserPhoto1;
    SimpleDraweeView sdUserPhoto2;
    TextView tvMyTotalBonus;
    TextView tvMyRankNumber1;
    TextView tvMyRankNumber2;
    TextView tvMyNickname1;
    TextView tvMyNickname2;
    PullToRefreshSwipeMenuListView lvRanks;

    /**
     * This same list instance is given to RankAdapter and is refilled in place on each load, so
     * notifyDataSetChanged shows the new entries.
     */
    private List<Ranking> rankings;
    /**
     * Current user's entry parsed from current_ranking; its ranking id is passed to the adapter
     * when the adapter is first built.
     */
    private Ranking myRanking;

    RankAdapter rankAdapter;

    @Override
    public void initVariables() {
        safePd = new SafeProgressDialog(this);
        rankings = new ArrayList<>();
    }

    @Override
    public void initViews(Bundle savedInstanceState) {
        setContentView(R.layout.act_ranking_list);

        llNoInternet= (LinearLayout) findViewById(R.id.llNoInternet);
        llNoInternet.setOnClickListener(new MyOnClickListener() {
            @Override
            public void OnceOnClick(View v) {
                // Retries the whole fetch.
                loadData();
            }
        });

        findViewById(R.id.defaultHeader).setBackgroundResource(R.color.bg_light_gray);
        findViewById(R.id.tvDefaultHeaderLeft).setBackgroundResource(R.drawable.button_back_dark);
        findViewById(R.id.tvDefaultHeaderLeft).setOnClickListener(new MyOnClickListener() {
            @Override
            public void OnceOnClick(View v) {
                finish();
            }
        });
        ((TextView) findViewById(R.id.tvDefaultHeaderTitle)).setText(R.string.ranking_list);

        sdUserPhoto1 = (SimpleDraweeView) findViewById(R.id.sdUserPhoto1);
        sdUserPhoto2 = (SimpleDraweeView) findViewById(R.id.sdUserPhoto2);
        tvMyTotalBonus = (TextView) findViewById(R.id.tvMyTotalBonus);
        tvMyRankNumber1 = (TextView) findViewById(R.id.tvMyRankNumber1);
        tvMyRankNumber2 = (TextView) findViewById(R.id.tvMyRankNumber2);
        tvMyNickname1 = (TextView) findViewById(R.id.tvMyNickname1);
        tvMyNickname2 = (TextView) findViewById(R.id.tvMyNickname2);
        lvRanks = (PullToRefreshSwipeMenuListView) findViewById(R.id.lvRanks);

        lvRanks.setHeaderDividersEnabled(false);
        lvRanks.setFooterDividersEnabled(false);
        // Pull-to-refresh and load-more are both turned off, so the list shows only the result of
        // one fetch.
        lvRanks.setPullRefreshEnable(false);
        lvRanks.setPullLoadEnable(false);
        lvRanks.getHeaderView().setBackgroundResource(android.R.color.white);

    }

    @Override
    public void loadData() {
        getRankings();
    }

    private void getRankings() {
        safePd.show();
        // The dialog and the no-internet view are handed to SSZQObserver; nextFailed below adds no
        // handling of its own.
        SSZQUserApiImpl.getSSZQUserApiImpl().getRankings(new SSZQObserver(mActivity, safePd,llNoInternet) {
            @Override
            public void nextSuccess(ErrorInfo errorInfo) {
                rankings.clear();
                JsonObject jsonObject = (JsonObject) errorInfo.object;
                JsonArray jsonArray = jsonObject.getAsJsonArray("top_tens");
                // An anonymous TypeToken subclass keeps the generic type List<Ranking> so Gson can
                // build Ranking elements.
                Type type = new TypeToken<List<Ranking>>() {
                }.getType();
                List<Ranking> list = SSZQNetWork.getGson().fromJson(jsonArray.toString(), type);
                rankings.addAll(list);

                JsonObject myRankObj = jsonObject.getAsJsonObject("current_ranking");
                myRanking = SSZQNetWork.getGson().fromJson(myRankObj.toString(), Ranking.class);
                // A whole bonus is shown without decimals: 12.0 becomes "12". Otherwise two
                // decimals are shown: 12.5 becomes "12.50", and 0.5 becomes "0.50" with its
                // leading zero.
                if (myRanking.getTotal_bonus() % 1 == 0) {
                    tvMyTotalBonus.setText(MessageFormat.format("{0}",  myRanking.getTotal_bonus()));
                } else {
                    DecimalFormat df = new DecimalFormat("0.00");
                    tvMyTotalBonus.setText(MessageFormat.format("{0}",  df.format(myRanking.getTotal_bonus())));
                }


                UserInfo userInfo = myRanking.getUser_info();
                // Name and photo are set only when user_info is present, and the photo only when
                // head_photo is non-empty; both drawee views share one Uri.
                if (userInfo != null) {
                    tvMyNickname1.setText(userInfo.getName());
                    tvMyNickname2.setText(userInfo.getName());
                    if (!TextUtils.isEmpty(userInfo.head_photo)) {
                        Uri uri = Uri.parse(userInfo.head_photo);
                        sdUserPhoto1.setImageURI(uri);
                        sdUserPhoto2.setImageURI(uri);
                    }
                }

                // A zero bonus is checked first and shows the freshman text and "-" whatever the
                // number. A number of -1 shows the out-of-thousand text at size 14. Any other
                // number shows itself.
                if (myRanking.getTotal_bonus() == 0) {
                    tvMyRankNumber1.setText(getString(R.string.freshman));
                    tvMyRankNumber2.setText("-");
                } else if (myRanking.getNumber() == -1) {
                    tvMyRankNumber1.setText(getString(R.string.ranking_out_thousand));
                    tvMyRankNumber1.setTextSize(14);
                    tvMyRankNumber2.setText(getString(R.string.ranking_out_thousand));
                    tvMyRankNumber2.setTextSize(14);
                } else {
                    tvMyRankNumber1.setText(MessageFormat.format("{0}",  myRanking.getNumber()));
                    String temp = String.valueOf(myRanking.getNumber());
                    // The first rank view shrinks with the number of digits: 7 gets size 28, 42
                    // gets 24, 315 gets 20, and 1024 or longer gets 16.
                    switch (temp.length()) {
                        case 1:
                            tvMyRankNumber1.setTextSize(28);
                            break;
                        case 2:
                            tvMyRankNumber1.setTextSize(24);
                            break;
                        case 3:
                            tvMyRankNumber1.setTextSize(20);
                            break;
                        default:
                            tvMyRankNumber1.setTextSize(16);
                            break;
                    }
                    tvMyRankNumber2.setText(MessageFormat.format("{0}",  myRanking.getNumber()));
                }
                // The adapter is built once with the ranking id from the first successful load;
                // later loads only notify it.
                if (rankAdapter == null) {
                    rankAdapter = new RankAdapter(mContext, rankings, myRanking.getRanking_id());
                    lvRanks.setAdapter(rankAdapter);
                }
                rankAdapter.notifyDataSetChanged();
            }

            @Override
            public void nextFailed(ErrorInfo errorInfo) {

            }

        });
    }
}
