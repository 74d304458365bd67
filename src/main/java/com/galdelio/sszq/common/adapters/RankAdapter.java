/*
 * Renders a ranking list: medals for the first three positions and numbers after that, a score
 * with its unit, the user's name and photo, and a highlight on the row whose ranking id equals
 * myRankingId. The metric depends on the running package: one package shows store points with a
 * city count, and all others show the total bonus. setMyRankingId only stores the id, so rows
 * change only when getView runs again. Rows are recycled through a ViewHolder kept in the view
 * tag.
 */
package com.galdelio.sszq.common.adapters;

import android.content.Context;
import android.net.Uri;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.galdelio.common.util.NumberUtil;
import com.galdelio.sszq.common.R;
import com.galdelio.sszq.common.SSZQBaseApplication;
import com.galdelio.sszq.common.entities.Ranking;
import com.galdelio.sszq.common.entities.UserInfo;
import com.facebook.drawee.view.SimpleDraweeView;

import java.text.MessageFormat;
import java.util.List;

public class RankAdapter extends BaseAdapter {
    private Context context;
    private List<Ranking> rankings;
    /**
     * A null or empty value means no row is highlighted.
     */
    private String myRankingId;

    public void setMyRankingId(String myRankingId) {
        this.myRankingId = myRankingId;
    }

    public RankAdapter(Context context, List<Ranking> rankings, String myRankingId) {
        this.context = context;
        this.rankings = rankings;
        this.myRankingId = myRankingId;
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
    public View getView(int position, View view, ViewGroup parent) {
        Ranking ranking = rankings.get(position);
        ViewHolder holder;
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.item_rank, null);
            holder = new ViewHolder();
            holder.tvRankNumber = (TextView) view.findViewById(R.id.tvRankTitle);
            holder.tvUserName = (TextView) view.findViewById(R.id.tvUserName);
            holder.tvTotalBonus = (TextView) view.findViewById(R.id.tvTotalBonus);

            holder.tvUnit = (TextView) view.findViewById(R.id.tvUnit);

            holder.sdUserPhoto = (SimpleDraweeView) view.findViewById(R.id.sdUserPhoto2);
            view.setTag(holder);
        } else holder = (ViewHolder) view.getTag();

        // The first three positions get medal backgrounds and empty text. Later positions get a
        // transparent background and a number, so position 3 shows "4". Every branch resets both
        // the text and the background because a recycled view may have held a medal row.
        switch (position) {
            case 0:
                holder.tvRankNumber.setBackgroundResource(R.drawable.ic_gold);
                holder.tvRankNumber.setText("");
                break;
            case 1:
                holder.tvRankNumber.setBackgroundResource(R.drawable.ic_silver);
                holder.tvRankNumber.setText("");
                break;
            case 2:
                holder.tvRankNumber.setBackgroundResource(R.drawable.ic_copper);
                holder.tvRankNumber.setText("");
                break;

            default:

                holder.tvRankNumber.setBackgroundColor(ContextCompat.getColor(context, R.color.transparent));
                holder.tvRankNumber.setText(MessageFormat.format("{0}", position + 1));
                break;
        }

        // currentPackage must be non-null, since equals is called on it.
        if (SSZQBaseApplication.currentPackage.equals("com.galdelio.mengniu")) {
            //设置“xx点/xx个”
            holder.tvTotalBonus.setText(NumberUtil.doubleTrans(ranking.getTotal_store_points()));
            // A city count of 12 gives the unit text "点/12个" after the points value.
            holder.tvUnit.setText(MessageFormat.format("点/{0}个", ranking.getCity_count()));
        } else {
            holder.tvTotalBonus.setText(NumberUtil.doubleTrans(ranking.getTotal_bonus()));
            holder.tvUnit.setText(R.string.bonus_unit);
        }

        UserInfo userInfo = ranking.getUser_info();
        // When user_info is null, the name and photo are not touched and keep the values from the
        // recycled row.
        if (userInfo != null) {
            holder.tvUserName.setText(userInfo.getName());

            // An empty photo URL clears the image so that the previous user's photo is not shown.
            if(!TextUtils.isEmpty(userInfo.head_photo)) {
                Uri uri = Uri.parse(userInfo.head_photo);

                holder.sdUserPhoto.setImageURI(uri);
            } else {
                holder.sdUserPhoto.setImageURI((Uri) null);
            }

        }

        // llParent is looked up on every bind because the holder does not keep it. Both branches
        // set a background, so a highlight does not carry over to a recycled row.
        if (!TextUtils.isEmpty(myRankingId) && myRankingId.equals(ranking.getRanking_id())) {

            view.findViewById(R.id.llParent).setBackgroundResource(R.color.line_blue);
        } else {
            view.findViewById(R.id.llParent).setBackgroundResource(R.color.transparent);
        }

        return view;
    }

    private class ViewHolder {
        TextView tvRankNumber;
        TextView tvUserName;
        TextView tvTotalBonus;
        TextView tvUnit;
        SimpleDraweeView sdUserPhoto;

    }
}
