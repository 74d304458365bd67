/*
 * Runs a step-by-step picker in one list that ends by opening SearchRecipientActivity with the
 * chosen role and region filters. selectList holds the labels of the current step, and the click
 * handler uses the saved state to decide which step a tap belongs to. While selectRole is null the
 * tap picks a role; head_patroller then walks person area and group from userRegionList, and the
 * other roles walk big region, province and market from bigRegionList. head_officer goes straight
 * to search. onResume resets all choices and loads the region data, either from cached JSON in
 * SharedPreferences or from the network, and a user picked in the search screen is returned as
 * this activity's result.
 */
package com.galdelio.mengniu.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.galdelio.common.listener.MyOnClickListener;
import com.galdelio.mengniu.R;
import com.galdelio.mengniu.boss_model.entities.UserRegion;
import com.galdelio.mengniu.network.UserApiImpl;
import com.galdelio.mengniu.utils.SharedPreferencesUtil;
import com.galdelio.sszq.common.activities.SSZQBaseActivity;
import com.galdelio.sszq.common.entities.BigRegion;
import com.galdelio.sszq.common.entities.ErrorInfo;
import com.galdelio.sszq.common.entities.User;
import com.galdelio.sszq.common.network.SSZQNetWork;
import com.galdelio.sszq.common.network.SSZQObserver;
import com.galdelio.sszq.common.utils.TimeUtil;
import com.galdelio.sszq.common.widgets.SafeProgressDialog;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class SelectRecipientRoleActivity extends SSZQBaseActivity {
    TextView tvBack;
    TextView tvTitle;
    ListView lvData;
    SelectAdapter adapter;

    /**
     * Labels for the step on screen; click positions index this list.
     */
    private List<String> selectList;
    private List<BigRegion> bigRegionList;
    /**
     * The picked BigRegion and ProvinceRegion objects are kept so the next step can list their
     * children.
     */
    private BigRegion selectBigRegion;
    private List<UserRegion> userRegionList;
    private BigRegion.ProvinceRegion selectProvinceRegion;
    /**
     * Holds the display text from User.getRoleByCN; comparisons elsewhere are against that text,
     * and toSearch converts it back with User.getRole.
     */
    private String selectRole;
    /**
     * For each of these, null means that step has not been chosen yet, and selectRegion and
     * selectPersonAreaOrGroup test these nulls to find the current step.
     */
    private String bigRegion;
    private String provinceRegion;
    private String marketRegion;
    private String personArea;
    private String personGroup;

    /**
     * Request code for the search screen, checked in onActivityResult.
     */
    private static final int SEARCH_RECIPIENT = 100;

    @Override
    public void initVariables() {
        safePd = new SafeProgressDialog(this);
        safePd.setCancelable(false);
        selectList = new ArrayList<>();
    }

    @Override
    public void initViews(Bundle savedInstanceState) {
        setContentView(R.layout.act_select_recipient_role);

        View headViewParent = findViewById(R.id.rlDefaultHeaderParent);
        headViewParent.setBackgroundResource(R.color.bg_light_gray);
        tvBack = (TextView) findViewById(R.id.tvDefaultHeaderLeft);
        tvBack.setBackgroundResource(R.drawable.button_back_dark);
        tvBack.setOnClickListener(new MyOnClickListener() {
            @Override
            public void OnceOnClick(View v) {
                finish();
            }
        });
        tvTitle = (TextView) findViewById(R.id.tvDefaultHeaderTitle);
        tvTitle.setText("选择人员");
        lvData = (ListView) findViewById(R.id.lvData);
        adapter = new SelectAdapter();
        lvData.setAdapter(adapter);
        lvData.setOnItemClickListener((parent, view, position, id) -> {
            // A tap is dropped when isFastClick reports true; otherwise a second tap landing on
            // the refilled list would count as a choice in the next step.
            if (TimeUtil.isFastClick()) {
                return;
            }
            String str = selectList.get(position);
            if (selectRole == null) {
                selectRole(str);
            } else if (selectRole.equals(User.getRoleByCN("head_patroller"))) {
                selectPersonAreaOrGroup(str);
            } else {
                selectRegion(str);
            }
        });
    }

    /**
     * Nothing loads here; the region data is loaded in onResume so it is refreshed each time the
     * screen comes back.
     */
    @Override
    public void loadData() {

    }

    /**
     * Needs userRegionList or bigRegionList, set in onResume, for the two branches that list
     * regions; head_officer needs no region and searches at once.
     */
    private void selectRole(String role) {
        selectRole = role;
        if (selectRole.equals(User.getRoleByCN("head_officer"))) {
            toSearch();
        } else if (selectRole.equals(User.getRoleByCN("head_patroller"))) {
            selectList.clear();
            for (UserRegion userRegion :
                    userRegionList) {
                selectList.add(userRegion.mengniu_user_region);
            }
            adapter.notifyDataSetChanged();
        } else {
            selectList.clear();
            for (BigRegion bigRegion : bigRegionList) {
                selectList.add(bigRegion.name);
            }
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * The first call stores the area and lists the small groups of the first matching UserRegion.
     * If no area matches, the list is left empty. The second call stores the group and opens the
     * search.
     */
    private void selectPersonAreaOrGroup(String str) {
        if (personArea == null) {
            selectList.clear();
            personArea = str;
            for (UserRegion userRegion :
                    userRegionList) {
                if (userRegion.mengniu_user_region.equals(str)) {
                    selectList.addAll(userRegion.mengniu_small_groups);
                    break;
                }
            }
            adapter.notifyDataSetChanged();
        } else {
            personGroup = str;
            toSearch();
        }
    }

    /**
     * This also runs when the user backs out of the search screen, so the picker starts over at
     * the role list. For example, someone who picked a big region, opened the search and pressed
     * back sees the six roles again.
     */
    @Override
    protected void onResume() {
        super.onResume();
        selectRole = null;
        bigRegion = null;
        provinceRegion = null;
        marketRegion = null;
        personArea = null;
        personGroup = null;
        selectBigRegion = null;
        selectProvinceRegion = null;
        selectList.clear();
        selectList.add(User.getRoleByCN("head_officer"));
        selectList.add(User.getRoleByCN("head_patroller"));
        selectList.add(User.getRoleByCN("big_region_officer"));
        selectList.add(User.getRoleByCN("big_region_patroller"));
        selectList.add(User.getRoleByCN("market_manager"));
        selectList.add(User.getRoleByCN("market_promoter"));
        adapter.notifyDataSetChanged();
        // The cached JSON must be an object with a "user_regions" array, which is parsed into
        // UserRegion objects.
        String user_regions_json = SharedPreferencesUtil.getString("user_regions", null);
        if (user_regions_json != null) {
            JsonParser parser = new JsonParser();
            JsonElement el = parser.parse(user_regions_json);
            JsonArray user_regions = el.getAsJsonObject().getAsJsonArray("user_regions");
            Type type = new TypeToken<List<UserRegion>>() {
            }.getType();
            userRegionList = SSZQNetWork.getGson().fromJson(user_regions, type);
        } else {
            safePd.show();
            UserApiImpl.getUserApiImpl().getUserRegions(new SSZQObserver(mActivity, safePd, null) {
                @Override
                public void nextSuccess(ErrorInfo data) {
                    userRegionList = (List<UserRegion>) data.object;
                }

                @Override
                public void nextFailed(ErrorInfo data) {
                    // On failure an already loaded list is kept, and an empty one is used only
                    // when none exists yet.
                    if (userRegionList == null) {
                        userRegionList = new ArrayList<>();
                    }
                }
            });
        }
        String areas_json = SharedPreferencesUtil.getString("areas", null);
        if (areas_json != null) {
            JsonParser parser = new JsonParser();
            JsonElement el = parser.parse(areas_json);
            JsonArray areas = el.getAsJsonObject().getAsJsonArray("areas");
            Type type = new TypeToken<List<BigRegion>>() {
            }.getType();
            bigRegionList = SSZQNetWork.getGson().fromJson(areas, type);
        } else {
            // Both fetches may show the same progress dialog when neither cache entry exists.
            safePd.show();
            UserApiImpl.getUserApiImpl().getAreaTree(new SSZQObserver(mActivity, safePd, null) {
                @Override
                public void nextSuccess(ErrorInfo data) {
                    bigRegionList = (List<BigRegion>) data.object;
                }

                @Override
                public void nextFailed(ErrorInfo data) {
                    if (bigRegionList == null) {
                        bigRegionList = new ArrayList<>();
                    }
                }
            });
        }
    }

    /**
     * Moves through three steps, each chosen by which field is still null. The two big-region
     * roles search right after the big region. Other roles get the provinces of the first
     * BigRegion whose name matches, then the markets of the picked province, and the market choice
     * opens the search. Trace for market_manager: tapping "A" sets bigRegion and lists its
     * provinces, tapping "A1" sets provinceRegion and lists its markets, and tapping a market sets
     * marketRegion and searches with all three filled.
     */
    private void selectRegion(String str) {
        if (bigRegion == null) {
            bigRegion = str;
            if (selectRole.equals(User.getRoleByCN("big_region_officer")) || selectRole.equals(User.getRoleByCN("big_region_patroller"))) {
                toSearch();
            } else {
                selectList.clear();
                for (BigRegion bigRegion : bigRegionList) {
                    if (bigRegion.name.equals(str)) {
                        selectBigRegion = bigRegion;
                        for (BigRegion.ProvinceRegion provinceRegion : selectBigRegion.province_regions) {
                            selectList.add(provinceRegion.name);
                        }
                        adapter.notifyDataSetChanged();
                        return;
                    }
                }
            }
        } else if (provinceRegion == null) {
            provinceRegion = str;
            for (BigRegion.ProvinceRegion region : selectBigRegion.province_regions) {
                if (region.name.equals(provinceRegion)) {
                    selectProvinceRegion = region;
                    break;
                }
            }
            selectList.clear();
            for (BigRegion.ProvinceRegion.Market market :
                    selectProvinceRegion.markets) {
                selectList.add(market.name);
            }
            adapter.notifyDataSetChanged();
        } else {
            marketRegion = str;
            toSearch();
        }
    }

    /**
     * Filters not reached on this path stay null, so SearchRecipientActivity receives null for
     * them.
     */
    private void toSearch() {
        Intent intent = new Intent(this, SearchRecipientActivity.class);
        intent.putExtra("selectRole", User.getRole(selectRole));
        intent.putExtra("bigRegion", bigRegion);
        intent.putExtra("provinceRegion", provinceRegion);
        intent.putExtra("marketRegion", marketRegion);
        intent.putExtra("personArea", personArea);
        intent.putExtra("personGroup", personGroup);
        startActivityForResult(intent, SEARCH_RECIPIENT);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A user is forwarded only for a RESULT_OK result from this request code; any other result
        // goes to super, and onResume later resets the picker.
        if (requestCode == SEARCH_RECIPIENT && resultCode == RESULT_OK) {
            User user = data.getParcelableExtra("user");
            Intent intent = new Intent();
            intent.putExtra("user", user);
            setResult(RESULT_OK, intent);
            finish();
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    private class SelectAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return selectList.size();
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
            ViewHolder viewHolder;
            String str = selectList.get(position);
            if (convertView == null) {
                convertView = LayoutInflater.from(mContext).inflate(R.layout.item_select_recipient, null);
                viewHolder = new ViewHolder();
                viewHolder.tvStr = (TextView) convertView.findViewById(R.id.tvStr);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            viewHolder.tvStr.setText(str);
            return convertView;
        }

        private class ViewHolder {
            TextView tvStr;
        }
    }

}
