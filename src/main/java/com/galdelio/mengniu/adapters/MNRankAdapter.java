/*
 * Fills a ranking list row by row. The top three positions get medal images and later positions
 * get their 1-based number, then name, score and region count are filled according to which of
 * three ranking entity types the item is. The score unit, and whether one role hides its region
 * count, come from the two-argument notifyDataSetChanged, so that call should come before or along
 * with the data to display. Each row's child views are cached in a ViewHolder stored as the view
 * tag, so recycled rows skip the lookups.
 */
package com.galdelio.mengniu.adapters;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.galdelio.common.util.NumberUtil;
import com.galdelio.mengniu.R;
import com.galdelio.mengniu.entities.HeadPatrollerRanking;
import com.galdelio.mengniu.entities.OtherRolesRanking;
import com.galdelio.mengniu.entities.SaleRanking;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.MessageFormat;
import java.util.List;

public class MNRankAdapter<T> extends BaseAdapter {

    private List<T> rankings;
    private Context context;

    /**
     * Suffix appended after the numeric score for head patroller and other-role rows; sale rows
     * ignore it and append "%" instead.
     */
    private String unit;
    /**
     * When true, other-role rows hide the region count; it has no effect on the other two item
     * types.
     */
    private boolean isMarketPromoter;

    public MNRankAdapter(Context context, List<T> rankings) {
        this.context = context;
        this.rankings = rankings;
    }

    /**
     * Stores both display options before asking the list to redraw, so every row bound afterwards
     * sees the new unit and flag together.
     */
    public void notifyDataSetChanged(String unit, boolean isMarketPromoter) {
        this.unit = unit;
        this.isMarketPromoter = isMarketPromoter;
        super.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return rankings != null ? rankings.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return rankings != null ? rankings.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return 1;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder mViewHolder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_mn_rank, null);
            mViewHolder = new ViewHolder();
            mViewHolder.tvRankTitle = convertView.findViewById(R.id.tvRankTitle);
            mViewHolder.tvUserName = convertView.findViewById(R.id.tvUserName);
            mViewHolder.tvWorkPoint = convertView.findViewById(R.id.tvWorkPoint);
            mViewHolder.tvRegionCount = convertView.findViewById(R.id.tvRegionCount);
            mViewHolder.ivRank = convertView.findViewById(R.id.ivRank);
            convertView.setTag(mViewHolder);
        } else {
            mViewHolder = (ViewHolder) convertView.getTag();
        }
        // Every branch sets both the medal image visibility and the rank text, because a recycled
        // row may come from a different position; e.g. position 3 hides the image and shows "4",
        // while position 0 shows the gold image and clears the text.
        switch (position) {
            case 0:
                mViewHolder.ivRank.setBackgroundResource(R.drawable.ic_gold);
                mViewHolder.ivRank.setVisibility(View.VISIBLE);
                mViewHolder.tvRankTitle.setText("");
                break;
            case 1:
                mViewHolder.ivRank.setBackgroundResource(R.drawable.ic_silver);
                mViewHolder.ivRank.setVisibility(View.VISIBLE);
                mViewHolder.tvRankTitle.setText("");
                break;
            case 2:
                mViewHolder.ivRank.setBackgroundResource(R.drawable.ic_copper);
                mViewHolder.ivRank.setVisibility(View.VISIBLE);
                mViewHolder.tvRankTitle.setText("");
                break;
            default:
                mViewHolder.ivRank.setVisibility(View.GONE);
                mViewHolder.tvRankTitle.setText(MessageFormat.format("{0}", position + 1));
                break;
        }
        // The item type is chosen by instanceof, and for each of the three types the name shown is
        // the nickname when non-empty, else the username.
        T t = rankings.get(position);
        if (t instanceof HeadPatrollerRanking) {
            HeadPatrollerRanking headPatrollerRanking = (HeadPatrollerRanking) t;
            HeadPatrollerRanking.UserInfo userInfo = headPatrollerRanking.user_info;
            if (userInfo != null) {
                mViewHolder.tvUserName.setText(TextUtils.isEmpty(userInfo.nickname) ? userInfo.username : userInfo.nickname);
            } else {
                mViewHolder.tvUserName.setText("");
            }
            // Head patroller rows show total store points followed by the unit and always show the
            // city count.
            mViewHolder.tvWorkPoint.setText(MessageFormat.format("{0}{1}", NumberUtil.doubleTrans(headPatrollerRanking.total_store_points), unit));
            mViewHolder.tvRegionCount.setVisibility(View.VISIBLE);
            mViewHolder.tvRegionCount.setText(MessageFormat.format("{0}", headPatrollerRanking.city_count));
        } else if (t instanceof SaleRanking) {
            SaleRanking saleRanking = (SaleRanking) t;
            if (!TextUtils.isEmpty(saleRanking.nickname))
                mViewHolder.tvUserName.setText(saleRanking.nickname);
            else
                mViewHolder.tvUserName.setText(saleRanking.username);
            // Sale rows hide and clear the region count so a recycled row from another type does
            // not keep its old value.
            mViewHolder.tvRegionCount.setVisibility(View.GONE);
            mViewHolder.tvRegionCount.setText("");
            String pattern = "###,###,###,##0.0";
            DecimalFormat decimalFormat = new DecimalFormat(pattern);

            // Sales are rounded half up to one decimal before formatting, since DecimalFormat on
            // its own rounds ties half-even; e.g. 2.25 becomes 2.3 and shows as "2.3%", and
            // 12345.67 shows as "12,345.7%" in a locale that groups with commas.
            BigDecimal bigDecimal = new BigDecimal(saleRanking.sales);
            String sales = decimalFormat.format(bigDecimal.setScale(1, BigDecimal.ROUND_HALF_UP).doubleValue());
            mViewHolder.tvWorkPoint.setText(MessageFormat.format("{0}%", sales));
        } else if (t instanceof OtherRolesRanking) {
            OtherRolesRanking otherRolesRanking = (OtherRolesRanking) t;
            if (!TextUtils.isEmpty(otherRolesRanking.nickname))
                mViewHolder.tvUserName.setText(otherRolesRanking.nickname);
            else
                mViewHolder.tvUserName.setText(otherRolesRanking.username);
            // 兼职推广员不展示城市区县字段
            if (isMarketPromoter) {
                mViewHolder.tvRegionCount.setVisibility(View.GONE);
                mViewHolder.tvRegionCount.setText("");
            } else {
                mViewHolder.tvRegionCount.setVisibility(View.VISIBLE);
                mViewHolder.tvRegionCount.setText(MessageFormat.format("{0}", otherRolesRanking.city_count));
            }
            // Other-role rows show the total count followed by the unit.
            mViewHolder.tvWorkPoint.setText(MessageFormat.format("{0}{1}", NumberUtil.doubleTrans(otherRolesRanking.total_count), unit));
        }
        return convertView;
    }

    /**
     * Created once per inflated row and read back through the view tag on later binds.
     */
    private class ViewHolder {
        TextView tvUserName, tvWorkPoint, tvRegionCount, tvRankTitle;
        ImageView ivRank;
    }
}
