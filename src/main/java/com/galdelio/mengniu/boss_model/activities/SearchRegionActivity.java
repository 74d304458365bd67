/*
 * Browses a tree of big regions, provinces and markets and lists the entries that match a text key
 * and two picker choices. loadData fills bigRegionList from a cached JSON string or from the
 * network and then calls search, which flattens the tree into regionList in big, province, market
 * order. The pickers and the clear button change the selection state (selectBig and selectProvince
 * with their matching label strings) and then rerun search. No network request is made during
 * filtering. RegionAdapter draws regionList and reads the same selection labels to decide how much
 * parent context to show, and tapping a row opens SearchStoreByRegionActivity with that
 * SearchRegion.
 */
package com.galdelio.mengniu.boss_model.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.galdelio.common.listener.MyOnClickListener;
import com.galdelio.common.util.StringUtil;
import com.galdelio.mengniu.R;
import com.galdelio.mengniu.activities.MapActivity;
import com.galdelio.mengniu.entities.SearchRegion;
import com.galdelio.mengniu.network.UserApiImpl;
import com.galdelio.mengniu.utils.SharedPreferencesUtil;
import com.galdelio.sszq.common.activities.SSZQBaseActivity;
import com.galdelio.sszq.common.entities.BigRegion;
import com.galdelio.sszq.common.entities.ErrorInfo;
import com.galdelio.sszq.common.network.SSZQNetWork;
import com.galdelio.sszq.common.network.SSZQObserver;
import com.galdelio.sszq.common.widgets.SafeProgressDialog;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class SearchRegionActivity extends SSZQBaseActivity {

    TextView tvBack;
    TextView tvTitle;
    TextView tvRight;
    TextView tvClear;
    ImageView ivSearch;
    TextView tvSearchBig;
    TextView tvSearchProvince;
    ListView lvRegions;
    EditText etSearchKey;


    /**
     * Big regions, each holding province_regions, which in turn hold markets. It is null until
     * loadData fills it, and while it is null both search and the pickers return without doing
     * anything.
     */
    private List<BigRegion> bigRegionList;
    /**
     * Flattened rows shown by RegionAdapter; each search rebuilds it with its contents grouped by
     * type.
     */
    private List<SearchRegion> regionList;
    /**
     * A null object means no restriction at that level. These objects are kept in step with the
     * label strings below, and selectBig is null whenever currentBigRegionStr holds the 所有大区
     * label.
     */
    private BigRegion selectBig;
    private BigRegion.ProvinceRegion selectProvince;


    /**
     * The pickers' current choices as text. The adapter also reads them to choose which parent
     * names to append to each row.
     */
    private String currentBigRegionStr;
    private String currentProvinceRegionStr;

    private String searchKey;//模糊查询（按大区、省区、市场查询）

    RegionAdapter adapter;

    @Override
    public void initVariables() {
        safePd = new SafeProgressDialog(this);
        regionList = new ArrayList<>();
        currentBigRegionStr = "所有大区";
        searchKey = null;
    }

    @Override
    public void initViews(Bundle savedInstanceState) {
        setContentView(R.layout.act_search_region);

        findViewById(R.id.ivHeaderLine).setVisibility(View.GONE);

        tvBack = (TextView) findViewById(R.id.tvDefaultHeaderLeft);
        tvBack.setBackgroundResource(R.drawable.button_back_dark);
        tvBack.setOnClickListener(new MyOnClickListener() {
            @Override
            public void OnceOnClick(View v) {
                finish();
            }
        });

        tvTitle = (TextView) findViewById(R.id.tvDefaultHeaderTitle);
        tvTitle.setText("直击终端");

        tvClear = (TextView) findViewById(R.id.tvClearSearch);
        // Returns the key, both pickers and their labels to the all-regions state, then rebuilds
        // the list from the tree that is already loaded.
        tvClear.setOnClickListener(v -> {
            etSearchKey.setText("");
            searchKey = null;
            currentBigRegionStr = "所有大区";
            tvSearchBig.setText("所有大区");
            tvSearchBig.setTextColor(ContextCompat.getColor(this, R.color.blue));
            currentProvinceRegionStr = null;
            tvSearchProvince.setText("");
            selectBig = null;
            selectProvince = null;
            search();
        });

        tvSearchBig = (TextView) findViewById(R.id.tvSearchBig);
        tvSearchBig.setOnClickListener(v -> showSelectDialog(true));

        tvSearchProvince = (TextView) findViewById(R.id.tvSearchProvince);
        tvSearchProvince.setOnClickListener(v -> showSelectDialog(false));

        lvRegions = (ListView) findViewById(R.id.lvRegions);
        adapter = new RegionAdapter();
        lvRegions.setAdapter(adapter);
        lvRegions.setOnItemClickListener((parent, view, position, id) -> {
            // Positions map directly to regionList indexes; the row is taken from regionList
            // because the adapter's getItem returns null.
            if (position >= 0 && position < regionList.size()) {
                SearchRegion selectRegion = regionList.get(position);

                Intent intent = new Intent(mContext, SearchStoreByRegionActivity.class);
                intent.putExtra("search_region", selectRegion);
                startActivity(intent);
            }
        });

        etSearchKey = (EditText) findViewById(R.id.etSearchKey);
        etSearchKey.setHint("请输入大区、省区或市场");
        etSearchKey.setOnKeyListener((v, keyCode, event) -> {
            if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN) {
                search();
                return true;
            }
            return false;
        });

        ivSearch = (ImageView) findViewById(R.id.ivSearch);
        ivSearch.setOnClickListener(v -> {
            searchKey = null;
            search();
        });
        tvRight = (TextView) findViewById(R.id.tvDefaultHeaderRight);
        tvRight.setText("地图模式");
        tvRight.setTextColor(ContextCompat.getColor(SearchRegionActivity.this, android.R.color.black));
        tvRight.setOnClickListener(new MyOnClickListener() {
            @Override
            public void OnceOnClick(View v) {
                startActivity(new Intent(mContext, MapActivity.class));
            }
        });

    }

    @Override
    public void loadData() {

        // The cached value is a JSON object whose "areas" field holds the big-region array, which
        // the shared Gson instance turns into List<BigRegion>.
        String areas = SharedPreferencesUtil.getString("areas", null);
        if (areas != null) {
            JsonObject jo = new JsonParser().parse(areas).getAsJsonObject();
            JsonArray areaArray = jo.getAsJsonArray("areas");
            Type bigRegionType = new TypeToken<List<BigRegion>>() {
            }.getType();
            bigRegionList = SSZQNetWork.getGson().fromJson(areaArray, bigRegionType);
            search();
        } else {
            //从网络加载大区、省区、市场信息
            safePd.show();
            // Without a cache the tree is fetched from the network. nextFailed is empty, so after
            // a failure bigRegionList stays null and search and both pickers stay inert.
            UserApiImpl.getUserApiImpl().getAreaTree(new SSZQObserver(mActivity, safePd, null) {
                @Override
                public void nextSuccess(ErrorInfo errorInfo) {
                    bigRegionList = (List<BigRegion>) errorInfo.object;
                    search();
                }

                @Override
                public void nextFailed(ErrorInfo errorInfo) {

                }
            });
        }
    }

    /**
     * 根据用户所选大区、省区及查询字段，从大区、省区、市场信息中筛选结果
     * 未选大区：显示匹配的大区，有查询字段时另显示匹配的省区和市场
     * 选了大区：显示该大区下匹配的省区，有查询字段时另显示匹配的市场
     * 选了省区：显示该省区下匹配的市场
     */
    private void search(){

        // The key always comes from the text box, so any value placed in searchKey before search
        // is called is replaced here.
        searchKey = etSearchKey.getText().toString();
        if (getCurrentFocus() != null)
            inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);

        // Returning before the clear keeps the previous rows on screen when the tree has not been
        // loaded yet.
        if (this.bigRegionList == null) {
            return;
        }

        regionList.clear();

        // These locals hide the field of the same name. Matches are gathered per level and
        // appended at the end in big, province, market order, so that each type forms one
        // contiguous run for the adapter's group headers.
        List<SearchRegion> bigRegionList = new ArrayList<>();//大区列表
        List<SearchRegion> provinceRegionList = new ArrayList<>();//省区列表
        List<SearchRegion> marketList = new ArrayList<>();//市场列表

        // The all-regions row is added whenever no big region is picked, even if the key matches
        // nothing else. Its type is 大区, so it falls under the same header as the big-region rows.
        if ("所有大区".equals(currentBigRegionStr)) {//用户未指定大区，加入大区"所有大区"
            SearchRegion regionAllRegion = new SearchRegion();

            regionAllRegion.type = "大区";
            regionAllRegion.bigRegion = "所有大区";
            regionAllRegion.isAllRegion = true;

            regionList.add(regionAllRegion);
        }

        // When no big region is picked, big regions are filtered by name, and only a non-empty key
        // also searches every province and market in the tree. For example, key X lists each big
        // region, province and market whose name contains X, each row carrying the names of its
        // parents.
        if (selectBig == null) {//大区范围：所有大区
            for (BigRegion bigRegion : this.bigRegionList) {
                //若无筛选字段 或 大区名称包含筛选字段，则大区符合条件
                if (TextUtils.isEmpty(searchKey) || bigRegion.name.contains(searchKey)) {
                    SearchRegion regionBigRegion = new SearchRegion();
                    regionBigRegion.bigRegion = bigRegion.name;
                    regionBigRegion.type = "大区";
                    bigRegionList.add(regionBigRegion);
                }
                //省区名称为筛选字段去匹配
                if (!TextUtils.isEmpty(searchKey)) {//筛选字段不为空
                    for (BigRegion.ProvinceRegion provinceRegion : bigRegion.province_regions) {
                        if (provinceRegion.name.contains(searchKey)) {
                            SearchRegion regionProvinceRegion = new SearchRegion();
                            regionProvinceRegion.bigRegion = bigRegion.name;
                            regionProvinceRegion.provinceRegion = provinceRegion.name;
                            regionProvinceRegion.type = "省区";
                            provinceRegionList.add(regionProvinceRegion);
                        }
                        //市场名称与筛选字段匹配
                        for (BigRegion.ProvinceRegion.Market market : provinceRegion.markets) {
                            if (market.name.contains(searchKey)) {
                                SearchRegion regionMarket = new SearchRegion();
                                regionMarket.bigRegion = bigRegion.name;
                                regionMarket.provinceRegion = provinceRegion.name;
                                regionMarket.market = market.name;
                                regionMarket.type = "市场";
                                marketList.add(regionMarket);
                            }
                        }
                    }
                }

            }
        } else if (selectProvince == null) {//省区范围：大区下所有省区
            for (BigRegion.ProvinceRegion provinceRegion : selectBig.province_regions) {
                //若无筛选字段 或 省区名称包含筛选字段，则该省区符合条件
                if (TextUtils.isEmpty(searchKey) || provinceRegion.name.contains(searchKey)) {
                    SearchRegion regionProvinceRegion = new SearchRegion();
                    regionProvinceRegion.bigRegion = selectBig.name;
                    regionProvinceRegion.provinceRegion = provinceRegion.name;
                    regionProvinceRegion.type = "省区";
                    provinceRegionList.add(regionProvinceRegion);
                }
                //若有筛选字段，查询选中大区下省区中市场符合条件
                if (!TextUtils.isEmpty(searchKey)) {//筛选字段不为空
                    for (BigRegion.ProvinceRegion.Market market : provinceRegion.markets) {//查询市场为筛选字段去匹配市场名称
                        if (market.name.contains(searchKey)) {
                            SearchRegion regionMarket = new SearchRegion();
                            regionMarket.bigRegion = selectBig.name;
                            regionMarket.provinceRegion = provinceRegion.name;
                            regionMarket.market = market.name;
                            regionMarket.type = "市场";
                            marketList.add(regionMarket);
                        }
                    }
                }
            }
        } else {//省区范围：选中大区下选中省区
            for (BigRegion.ProvinceRegion.Market market : selectProvince.markets) {
                if (TextUtils.isEmpty(searchKey) || market.name.contains(searchKey)) {
                    SearchRegion regionMarket = new SearchRegion();
                    regionMarket.bigRegion = selectBig.name;
                    regionMarket.provinceRegion = selectProvince.name;
                    regionMarket.market = market.name;
                    regionMarket.type = "市场";
                    marketList.add(regionMarket);
                }
            }
        }

        regionList.addAll(bigRegionList);
        regionList.addAll(provinceRegionList);
        regionList.addAll(marketList);

        adapter.notifyDataSetChanged();
    }

    /**
     * 筛选省限时，判断选择省区必须在大区下，若大区为"所有大区"，不允许选择省区操作，即无法弹窗，点击筛省区失效
     * @param isSelectBigRegion 用户筛选字段（大区 或 省区）
     */
    private void showSelectDialog(final boolean isSelectBigRegion) {
        String title;
        List<String> itemList = new ArrayList<>();
        // A value of -1 leaves the single-choice list with nothing preselected.
        int currentSelectIndex = -1;

        if (bigRegionList == null) {
            return;
        }

        if (!isSelectBigRegion) {
            // The province picker opens only after a specific big region has been chosen.
            if (currentBigRegionStr == null || "所有大区".equals(currentBigRegionStr)) {
                return;
            }

            title = "选择省区";
            // Finds the chosen big region by name and lists its provinces, preselecting the one
            // whose name equals currentProvinceRegionStr. Right after a big-region change nothing
            // is preselected, because that change sets the province label to null.
            for (int i = 0, l = bigRegionList.size(); i < l; i++) {
                BigRegion bigRegion = bigRegionList.get(i);
                if (currentBigRegionStr.equals(bigRegion.name)) {
                    for (int j = 0, k = bigRegion.province_regions.size(); j < k; j++) {
                        BigRegion.ProvinceRegion provinceRegion = bigRegion.province_regions.get(j);
                        if (provinceRegion.name.equals(currentProvinceRegionStr)) {
                            currentSelectIndex = j;
                        }
                        itemList.add(provinceRegion.name);
                    }
                    break;
                }
            }
        } else {
            title = "选择大区";
            // Item 0 is the all-regions label, so big region i appears at index i + 1. With the
            // third region (i = 2) chosen, index 3 is preselected; if no name matches, index 0,
            // the label, is used.
            itemList.add("所有大区");
            for (int i = 0, l = bigRegionList.size(); i < l; i++) {
                BigRegion bigRegion = bigRegionList.get(i);
                if (currentBigRegionStr.equals(bigRegion.name)) {
                    currentSelectIndex = i + 1;
                }
                itemList.add(bigRegion.name);
            }
            if (currentSelectIndex == -1) {
                currentSelectIndex = 0;
            }
        }

        final List<String> finalItemList = itemList;
        new MaterialDialog.Builder(this)
                .widgetColor(ContextCompat.getColor(this, R.color.text_green))
                .negativeColor(ContextCompat.getColor(this, R.color.text_green))
                .positiveColor(ContextCompat.getColor(this, R.color.text_green))
                .neutralColor(ContextCompat.getColor(this, R.color.text_green))
                .title(title)
                .items(itemList)
                .itemsDisabledIndices()
                .itemsCallbackSingleChoice(currentSelectIndex, (dialog, itemView, which, text) -> {
                    // A negative index means no item was chosen; returning false leaves the dialog
                    // open.
                    if (which < 0) {
                        return false;
                    }
                    String selectStr = finalItemList.get(which);
                    if (isSelectBigRegion) {
                        // The big region is matched by name. The all-regions label matches no
                        // region, so selectBig is set to null explicitly below rather than keeping
                        // an earlier choice.
                        for (BigRegion bigRegion : bigRegionList) {
                            if (bigRegion.name.equals(selectStr)) {
                                selectBig = bigRegion;
                                break;
                            }
                        }
                        currentBigRegionStr = selectStr;

                        if (currentBigRegionStr.equals("所有大区")) {
                            selectBig = null;
                        }
                        // Changing the big region always clears the province choice and its label.
                        currentProvinceRegionStr = null;
                        selectProvince = null;
                        tvSearchBig.setText(currentBigRegionStr);
                        tvSearchBig.setTextColor(ContextCompat.getColor(mContext, R.color.blue));
                        tvSearchProvince.setText("");
                        tvSearchProvince.setTextColor(ContextCompat.getColor(mContext, android.R.color.black));
                    } else {
                        // selectBig is non-null here, because the province picker opens only when
                        // currentBigRegionStr holds a real big-region name, and that name was set
                        // together with selectBig.
                        for (BigRegion.ProvinceRegion provinceRegion : selectBig.province_regions) {
                            if (provinceRegion.name.equals(selectStr)) {
                                selectProvince = provinceRegion;
                                break;
                            }
                        }
                        currentProvinceRegionStr = selectStr;
                        tvSearchProvince.setText(currentProvinceRegionStr);
                        tvSearchProvince.setTextColor(ContextCompat.getColor(mContext, R.color.blue));
                    }
                    // Each choice closes the dialog and rebuilds the list at once, using the
                    // current text-box key.
                    dialog.dismiss();
                    search();
                    return true;
                })
                .alwaysCallSingleChoiceCallback()
                .negativeText("")
                .positiveText("")
                .show();
    }


    /**
     * Draws regionList rows. A type header appears on a row only when its type differs from the
     * previous row's type, which relies on search keeping each type contiguous.
     */
    private class RegionAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return regionList.size();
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

            SearchRegion region = regionList.get(position);
            ViewHolder holder;
            if (convertView == null) {
                convertView = LayoutInflater.from(mContext).inflate(R.layout.item_region, null);
                holder = new ViewHolder();
                holder.llType = (LinearLayout) convertView.findViewById(R.id.llType);
                holder.tvType = (TextView) convertView.findViewById(R.id.tvType);
                holder.tvRegion = (TextView) convertView.findViewById(R.id.tvRegion);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // For example, rows of types [大区, 大区, 省区] show headers on rows 0 and 2 only.
            if (position == 0) {
                holder.llType.setVisibility(View.VISIBLE);
                holder.tvType.setText(region.type);
            } else {
                SearchRegion lastRegion = regionList.get(position - 1);
                if (lastRegion.type.equals(region.type)) {
                    holder.llType.setVisibility(View.GONE);
                } else {
                    holder.llType.setVisibility(View.VISIBLE);
                    holder.tvType.setText(region.type);
                }
            }

            // Parent names are appended only where the pickers do not already imply them. With all
            // regions, a province shows (big) and a market shows (big,province); with a big region
            // picked, a market shows (province); with a province picked, the market name stands
            // alone.
            String regionName = "";
            switch (region.type) {
                case "大区":
                    regionName = region.bigRegion;
                    break;
                case "省区":
                    regionName = region.provinceRegion;
                    if (currentBigRegionStr == null || currentBigRegionStr.equals("所有大区")) {
                        regionName = regionName + "(" + region.bigRegion + ")";
                    }
                    break;
                case "市场":
                    regionName = region.market;
                    if (currentBigRegionStr == null || currentBigRegionStr.equals("所有大区")) {
                        regionName = regionName + "(" + region.bigRegion + "," + region.provinceRegion + ")";
                    } else if (currentProvinceRegionStr == null) {
                        regionName = regionName + "(" + region.provinceRegion + ")";
                    }
                    break;
            }
            // The text handed to highlighting is the full displayed name, including any appended
            // parent names.
            if (searchKey != null) {
                holder.tvRegion.setText(StringUtil.changeKeyColor(regionName, searchKey, ContextCompat.getColor(mContext, R.color.red)));
            } else {
                holder.tvRegion.setText(regionName);
            }

            return convertView;
        }

        /**
         * Holds the three child views of a recycled row, so findViewById runs only when a row is
         * first inflated.
         */
        private class ViewHolder {
            LinearLayout llType;
            TextView tvType;
            TextView tvRegion;
        }
    }
}
