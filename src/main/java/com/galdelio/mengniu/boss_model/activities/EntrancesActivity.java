/*
 * Home screen of the boss module, showing the signed-in user's name and role, a six-tile grid of
 * entry points, an unread-message badge and an upgrade prompt. loadData rebuilds the tile list,
 * then requests the area tree and the user's regions; a shared counter dismisses the progress
 * dialog after both replies, success or failure, and two flags record which requests succeeded. A
 * tile opens its screen only when both flags are set, and otherwise the tap repeats loadData.
 * onResume finishes every other tracked activity, refreshes the badge, and reads app info to save
 * page URLs and to offer an upgrade when the server's version code is higher.
 */
package com.galdelio.mengniu.boss_model.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galdelio.common.listener.MyOnClickListener;
import com.galdelio.mengniu.MyApplication;
import com.galdelio.mengniu.R;
import com.galdelio.mengniu.activities.MNMessageCenterActivity;
import com.galdelio.mengniu.activities.MNRankingActivity;
import com.galdelio.mengniu.activities.MapActivity;
import com.galdelio.mengniu.activities.SettingActivity;
import com.galdelio.mengniu.network.UserApiImpl;
import com.galdelio.mengniu.utils.SharedPreferencesUtil;
import com.galdelio.sszq.common.activities.SSZQBaseActivity;
import com.galdelio.sszq.common.entities.ErrorInfo;
import com.galdelio.sszq.common.entities.User;
import com.galdelio.sszq.common.network.SSZQObserver;
import com.galdelio.sszq.common.utils.upgrade.Upgrade;
import com.galdelio.sszq.common.utils.upgrade.UpgradeManager;
import com.galdelio.sszq.common.widgets.SSZQDialogView;
import com.galdelio.sszq.common.widgets.SafeProgressDialog;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

/**
 * boss 入口
 */
public class EntrancesActivity extends SSZQBaseActivity {

    ImageView ivSetting;
    TextView tvName, tvRole;
    GridView gvEntrance;
    ProgressBar mProgressBar;
    /**
     * Taken from MyApplication in initVariables, and initViews reads its names and role from it.
     */
    private User user;
    /**
     * Rebuilt on each loadData; the list order fixes which grid position the click listener maps
     * to which screen.
     */
    private List<Entrance> entranceList = new ArrayList<>();
    EntranceAdapter adapter;
    TextView tvMsgCount;
    RelativeLayout rlMsgCenter;

    Upgrade upgrade;

    /**
     * Counts completed replies of the two loadData requests, success or failure, and reaching 2
     * dismisses the progress dialog. It is reset to 0 at each loadData.
     */
    private int getCount;
    /**
     * Set true only on success and never reset in this class, so once both requests have succeeded
     * the tiles stay enabled, even across reloads.
     */
    private boolean isGotAreaTree;
    private boolean isGotPersonArea;

    @Override
    public void initVariables() {
        safePd = new SafeProgressDialog(this);
        safePd.setCancelable(false);

        user = MyApplication.getUser_2();
    }

    @Override
    public void initViews(Bundle savedInstanceState) {
        setContentView(R.layout.act_boss_entrances);
        ivSetting = (ImageView) findViewById(R.id.ivSetting);
        ivSetting.setOnClickListener((v) -> {
            startActivity(new Intent(mContext, SettingActivity.class));
        });
        tvName = (TextView) findViewById(R.id.tvName);
        // The nickname wins when non-empty. TextUtils.isEmpty also treats null as empty, so the
        // username is the fallback in both cases.
        if (!TextUtils.isEmpty(user.getNickname())) {
            tvName.setText(user.getNickname());
        } else {
            tvName.setText(user.getUsername());
        }
        tvRole = (TextView) findViewById(R.id.tvRole);
        tvRole.setText(user.getRoleByCN());
        gvEntrance = (GridView) findViewById(R.id.gvEntrance);
        tvMsgCount = (TextView) findViewById(R.id.tvMsgCount);
        rlMsgCenter = (RelativeLayout) findViewById(R.id.rlMsgCenter);
        rlMsgCenter.setOnClickListener(new MyOnClickListener() {
            @Override
            public void OnceOnClick(View view) {
                startActivity(new Intent(mContext, MNMessageCenterActivity.class));
            }
        });
    }

    @Override
    public void loadData() {
        // Resetting the counter and the list together means a repeated load, triggered by a tap
        // before data is ready, counts from zero and does not duplicate tiles.
        getCount = 0;
        entranceList.clear();
        // Insertion order, not the variable number, gives each tile's position: 直击终端 is 0, 市场风云 1,
        // 英雄榜 2, 牛人战队 3, 深入一线 4 and 更多... 5.
        Entrance entrance2 = new Entrance();
        entrance2.name = "直击终端";
        entrance2.imgId = R.drawable.ic_search_area;
        entranceList.add(entrance2);

        Entrance entrance0 = new Entrance();
        entrance0.name = "市场风云";
        entrance0.imgId = R.drawable.ic_market_kpi;
        entranceList.add(entrance0);

        Entrance entrance3 = new Entrance();
        entrance3.name = "英雄榜";
        entrance3.imgId = R.drawable.ic_search_person;
        entranceList.add(entrance3);

        Entrance entrance1 = new Entrance();
        entrance1.name = "牛人战队";
        entrance1.imgId = R.drawable.ic_person_kpi;
        entranceList.add(entrance1);

        Entrance entrance5 = new Entrance();
        entrance5.name = "深入一线";
        entrance5.imgId = R.drawable.ic_want_to_store;
        entranceList.add(entrance5);

        Entrance entrance4 = new Entrance();
        entrance4.name = "更多...";
        entrance4.imgId = R.drawable.ic_zhuanxiang_kpi;
        entranceList.add(entrance4);

        // A new adapter is attached on every load, and it reads entranceList directly.
        adapter = new EntranceAdapter();
        gvEntrance.setAdapter(adapter);
        adapter.notifyDataSetChanged();

        gvEntrance.setOnItemClickListener((parent, view, position, id) -> {
            // Positions 0 to 4 map, in list order, to the five screens below.
            if (isGotAreaTree && isGotPersonArea) {
                if (position == 0) {
                    startActivity(new Intent(mContext, SearchRegionActivity.class));
                } else if (position == 1) {
                    startActivity(new Intent(mContext, MarketKPIActivity.class));
                } else if (position == 2) {
                    startActivity(new Intent(mContext, MNRankingActivity.class));
                } else if (position == 3) {
                    startActivity(new Intent(mContext, PersonKPIActivity.class));
                } else if (position == 4) {
                    startActivity(new Intent(mContext, MapActivity.class));
                }
            } else {
                // Until both requests have succeeded, a tap retries the whole load, including the
                // tile list and both requests.
                loadData();
            }
        });

        safePd.show();

        // Every callback of either request, success or failure, increments the shared counter, and
        // the reply that brings it to 2 dismisses the dialog, so the order of replies does not
        // matter.
        UserApiImpl.getUserApiImpl().getAreaTree(new SSZQObserver(mActivity, null, null) {
            @Override
            public void nextSuccess(ErrorInfo errorInfo) {
                ++getCount;

                isGotAreaTree = true;
                if (getCount == 2) {
                    safePd.dismiss();
                }
            }

            @Override
            public void nextFailed(ErrorInfo errorInfo) {
                // A failure still counts toward the two replies but leaves the flag false, so a
                // later tile tap reloads.
                if (++getCount == 2) safePd.dismiss();
            }
        });

        UserApiImpl.getUserApiImpl().getUserRegions(new SSZQObserver(mActivity, null, null) {
            @Override
            public void nextSuccess(ErrorInfo errorInfo) {
                ++getCount;

                isGotPersonArea = true;
                if (getCount == 2) {
                    safePd.dismiss();
                }
            }

            @Override
            public void nextFailed(ErrorInfo errorInfo) {
                if (++getCount == 2) safePd.dismiss();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Finishes every tracked activity whose simple class name differs from this one's. Because
        // matching uses the simple name, another instance of this class is not finished.
        List<Activity> activities = MyApplication.activities;
        for (Activity activity : activities) {
            if (!activity.getClass().getSimpleName().equals(getClass().getSimpleName())) {
                activity.finish();
            }
        }


        // The badge shows the count when it is positive and hides at zero or below; on failure it
        // keeps its previous state. The reply's object is cast to Integer.
        UserApiImpl.getUserApiImpl().getUnreadMsgCount(new SSZQObserver(mActivity, null, null) {
            @Override
            public void nextSuccess(ErrorInfo errorInfo) {
                int count = (Integer) errorInfo.object;
                if (count > 0) {
                    tvMsgCount.setVisibility(View.VISIBLE);
                    tvMsgCount.setText(String.valueOf(count));
                } else {
                    tvMsgCount.setVisibility(View.GONE);
                }
            }

            @Override
            public void nextFailed(ErrorInfo errorInfo) {

            }
        });

        // Runs on every resume, so the page URLs are refreshed and the upgrade prompt can reappear
        // each time the screen returns to the front while the server's version is higher.
        UserApiImpl.getUserApiImpl().getAppInfo(null, new SSZQObserver(mActivity, safePd, null) {
            @Override
            public void nextSuccess(ErrorInfo errorInfo) {
                //升级功能
                JsonObject appInfo = ((JsonObject) errorInfo.object).getAsJsonObject("app_info").getAsJsonObject("android_app");

                // The server's version code is compared with the fixed value in nowVersionCode,
                // and the prompt appears only when the server's is strictly greater.
                int newVersionCode = appInfo.get("version_code").getAsInt();
                int nowVersionCode = 100051;

                boolean force = appInfo.get("force").getAsBoolean();
                String upgradeLeftBtnText;
                // When force is true, null is passed as the left-button text; otherwise the
                // localized cancel string is used.
                if (force) {
                    upgradeLeftBtnText = null;
                } else {
                    upgradeLeftBtnText = getString(R.string.cancel);
                }
                String upgradeContentText = getString(R.string.update_app) + "\n" + appInfo.get("update_content").getAsString();

                final String downloadUrl = appInfo.get("android_url").getAsString();

                String taskSharePageUrl = appInfo.get("task_share_page_url").getAsString();
                String pointShopPageUrl = appInfo.get("point_shop_page_url").getAsString();

                // Three page URLs from the same reply are saved under their own keys. A key
                // missing from the reply makes get return null, and the getAsString call then
                // throws.
                SharedPreferencesUtil.save("task_share_page_url", taskSharePageUrl);
                SharedPreferencesUtil.save("point_shop_page_url", pointShopPageUrl);

                String achievementSharePageUrl = appInfo.get("task_achievement_page_url").getAsString();
                SharedPreferencesUtil.save("task_achievement_page_url", achievementSharePageUrl);


                if (nowVersionCode < newVersionCode) {
                    upgrade = new Upgrade();
                    upgrade.setAppName(getString(R.string.app_name));
                    upgrade.setVersion(newVersionCode);
                    upgrade.setUrl(downloadUrl);
                    // The dialog returns the progress bar that startUpgrade later updates. When
                    // the dialog's handler receives a message with what == 2, the download starts.
                    mProgressBar = SSZQDialogView.showUpgradeDialog(mActivity, upgradeContentText, upgradeLeftBtnText, new Handler(msg -> {
                        if (msg.what == 2) {
                            startUpgrade();
                        }
                        return false;
                    }));
                }
            }

            @Override
            public void nextFailed(ErrorInfo errorInfo) {

            }
        });
    }

    /**
     * 开始下载
     */
    private void startUpgrade() {
        // Returns when no upgrade descriptor has been built yet in the app-info callback.
        if (upgrade == null) return;
        // Each message from UpgradeManager carries the progress value in msg.what, which is
        // written to the dialog's progress bar when one exists.
        UpgradeManager.getInstance(mActivity).upgrade(upgrade, new Handler(msg -> {
            if (mProgressBar != null) {
                mProgressBar.setProgress(msg.what);
            }
            return false;
        }));
    }

    /**
     * Tile data: the label text and the drawable resource id for the icon.
     */
    private class Entrance {
        String name;
        int imgId;
    }


    /**
     * Adapter over entranceList. getItem returns null and getItemId returns 0, and the click
     * listener relies on the position instead.
     */
    private class EntranceAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return entranceList.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Entrance entrance = entranceList.get(position);

            ViewHolder holder;
            // Recycles convertView: the first inflation caches its two child views in a ViewHolder
            // stored as the tag, and later reuses read them back instead of searching again.
            if (convertView == null) {
                convertView = LayoutInflater.from(mContext).inflate(R.layout.item_boss_entrance, null);
                holder = new ViewHolder();

                holder.tvName = (TextView) convertView.findViewById(R.id.tvName);
                holder.ivImg = (ImageView) convertView.findViewById(R.id.ivImg);

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            holder.tvName.setText(entrance.name);
            // The icon is applied as the ImageView's background, not as its source image.
            holder.ivImg.setBackgroundResource(entrance.imgId);

            return convertView;
        }

        private class ViewHolder {
            TextView tvName;
            ImageView ivImg;
        }

    }
}
