/*
 * Renders store tasks as list rows. Each row gets an alternating background, the address, the
 * distance from the last saved location, a title line, an optional reward suffix and a status
 * badge. isDiffBonus adds the reward suffix. isAllowAddNewStore shows the badge, which compares
 * each task's user with the application's current user to tell the viewer's own tasks apart from
 * others'. Rows are recycled through a ViewHolder kept in the view tag.
 */
package com.galdelio.sszq.common.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.galdelio.common.util.NumberUtil;
import com.galdelio.sszq.common.R;
import com.galdelio.sszq.common.SSZQBaseApplication;
import com.galdelio.sszq.common.entities.UserActivity;
import com.galdelio.sszq.common.utils.SharedPreferencesUtil;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.List;
import java.util.Locale;

public class OffLineUAAdapter extends BaseAdapter {

    private Context context;

    private List<UserActivity> userActivityList;

    /**
     * When this is false, the status badge is hidden on every row.
     */
    private boolean isAllowAddNewStore;

    /**
     * When this is true, each title gets a bonus or points amount appended in parentheses.
     */
    private boolean isDiffBonus;

    /**
     * This setter only stores the flag. Rows already on screen keep their badge until getView runs
     * again, for example after notifyDataSetChanged.
     */
    public void setAllowAddNewStore(boolean allowAddNewStore) {
        this.isAllowAddNewStore = allowAddNewStore;
    }

    public OffLineUAAdapter(Context context, boolean isAllowAddNewStore, boolean isDiffBonus, List<UserActivity> userActivityList) {
        this.context = context;
        this.isAllowAddNewStore = isAllowAddNewStore;
        this.isDiffBonus = isDiffBonus;
        this.userActivityList = userActivityList;
    }

    @Override
    public int getCount() {
        return userActivityList != null ? userActivityList.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return userActivityList != null ? userActivityList.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return 1;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        UserActivity ua = userActivityList.get(position);
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_offline_ua, null);
            holder.tvDistance = convertView.findViewById(R.id.tvDistance);
            holder.tvStatus = convertView.findViewById(R.id.tvStatus);
            holder.tvFirst = convertView.findViewById(R.id.tvFirst);
            holder.tvAddress = convertView.findViewById(R.id.tvAddress);
            holder.tvLast = convertView.findViewById(R.id.tvLast);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // The background is set on every bind, not just on inflate, because a recycled view may
        // come from a row of the other parity.
        if (position % 2 == 0) {
            convertView.setBackgroundResource(android.R.color.white);
        } else {
            convertView.setBackgroundResource(R.color.bg_light_gray);
        }

        holder.tvAddress.setText(ua.getPoi().getAddress());

        //设置距离
        List<Double> lastLocation = SharedPreferencesUtil.getLastLocation();
        // If no location has been saved, or it does not hold exactly two values, tvDistance is
        // left untouched.
        if (lastLocation != null && lastLocation.size() == 2) {
            // The POI's first two values are cast to Double and passed in the same order as the
            // saved location's values.
            double distance = NumberUtil.getDistance(lastLocation.get(0), lastLocation.get(1), (Double) ua.getPoi_location().get(0), (Double) ua.getPoi_location().get(1));
            // US symbols force a dot as the decimal separator, which Double.valueOf needs. A comma
            // locale would produce "1,50", which it cannot parse.
            DecimalFormat df = new DecimalFormat("#.00", DecimalFormatSymbols.getInstance(Locale.US));
            String restriction;
            // Values above 1000 are divided into the km unit. For example, 2345.678 becomes
            // 2.345678, is formatted as "2.35" and is then passed through doubleTrans. A value of
            // exactly 1000 stays in the m branch as "1000.00".
            if (distance > 1000) {
                restriction = NumberUtil.doubleTrans(Double.valueOf(df.format(distance / 1000))) + context.getString(R.string.km);
            } else {
                restriction = NumberUtil.doubleTrans(Double.valueOf(df.format(distance))) + context.getString(R.string.m);
            }
            holder.tvDistance.setText(restriction);
        }


        //设置商店名称
        if ("price_survey".equals(ua.getTask_flag())) {
            holder.tvFirst.setText(ua.getTitle());
            holder.tvLast.setVisibility(View.VISIBLE);
            holder.tvLast.setText(ua.getPoi().getName());
        } else {
            holder.tvFirst.setText(ua.getPoi().getName());
            holder.tvLast.setVisibility(View.GONE);
        }


        //设置积分和奖金
        if (isDiffBonus) {
            // This step must come after the title is set, because append adds to that text. A
            // positive bonus wins: a bonus of 5 appends "(5" plus the bonus unit and ")". A bonus
            // of zero or less falls back to points.
            if (ua.getBonus() > 0) {
                holder.tvFirst.append("(" + ua.getBonus() + context.getString(R.string.bonus_unit) + ")");
            } else {
                holder.tvFirst.append("(" + ua.getPoints() + context.getString(R.string.point_unit) + ")");
            }
        }

        //设置状态
        if (isAllowAddNewStore) {
            holder.tvStatus.setVisibility(View.VISIBLE);

            // A switch on a null status string throws NullPointerException. A status not listed
            // here sets no text, so a visible badge keeps its previous text and background.
            switch (ua.getStatus()) {
                case "opening":
                    //可抢
                    holder.tvStatus.setText(R.string.can_grab);
                    holder.tvStatus.setBackgroundResource(R.drawable.radius_45dp_col_yellow_border_black);
                    break;
                case "answering":
                    //抢到
                    if (SSZQBaseApplication.getUser_2().getUser_id().equals(ua.getUser())) {
                        holder.tvStatus.setText(R.string.answering);
                        holder.tvStatus.setBackgroundResource(R.drawable.radius_45dp_col_blue_border_black);
                    } else {
                        //被别人抢去了
                        holder.tvStatus.setText(R.string.grabbed);
                        holder.tvStatus.setBackgroundResource(R.drawable.radius_45dp_col_gray_border_black);
                    }
                    break;
                // All five finished statuses share one owner check. Tasks owned by someone else
                // show the same finished badge whichever of these statuses they have.
                case "submit":
                case "unpassed":
                case "passed":
                case "redo":
                case "timeout":
                    //已经完成的(自己的)
                    if (SSZQBaseApplication.getUser_2().getUser_id().equals(ua.getUser())) {

                        switch (ua.getStatus()) {
                            case "submit":
                                // For order tasks under review, paid takes precedence over
                                // arrived. If neither flag is set, the not-arrived badge is shown.
                                if ("order".equals(ua.getTask_flag())) {
                                    if (ua.isOrder_is_pay()) {
                                        holder.tvStatus.setText(context.getString(R.string.order_is_pay));
                                        holder.tvStatus.setBackgroundResource(R.drawable.radius_45dp_col_blue_border_black);
                                    } else if (ua.isOrder_is_arrival()) {
                                        holder.tvStatus.setText(context.getString(R.string.order_is_arrival));
                                        holder.tvStatus.setBackgroundResource(R.drawable.radius_45dp_col_blue_border_black);
                                    } else {
                                        holder.tvStatus.setText(context.getString(R.string.order_un_arrival));
                                        holder.tvStatus.setBackgroundResource(R.drawable.radius_45dp_col_click_white_border_black);
                                    }
                                } else {
                                    holder.tvStatus.setText(context.getString(R.string.auditing));
                                    holder.tvStatus.setBackgroundResource(R.drawable.radius_45dp_col_click_white_border_black);
                                }
                                break;
                            case "unpassed":
                                holder.tvStatus.setText(context.getString(R.string.unpassed));
                                holder.tvStatus.setBackgroundResource(R.drawable.radius_45dp_col_red_border_black);
                                break;
                            case "passed":
                                holder.tvStatus.setText(context.getString(R.string.get_money));
                                holder.tvStatus.setBackgroundResource(R.drawable.radius_45dp_col_yellow_border_black);
                                break;
                            case "timeout":
                                holder.tvStatus.setText(context.getString(R.string.timeout));
                                holder.tvStatus.setBackgroundResource(R.drawable.radius_45dp_col_gray_border_black);
                                break;
                            case "redo":
                                holder.tvStatus.setText(context.getString(R.string.redo));
                                holder.tvStatus.setBackgroundResource(R.drawable.radius_45dp_col_yellow_border_black);
                                break;
                        }


                    } else {
                        //本表已经完成了
                        holder.tvStatus.setText(R.string.table_finish);
                        holder.tvStatus.setBackgroundResource(R.drawable.radius_45dp_col_green_border_black);
                    }

                    break;
            }
        } else {
            holder.tvStatus.setVisibility(View.GONE);
        }


        return convertView;
    }

    private class ViewHolder {
        TextView tvDistance;
        TextView tvStatus;
        TextView tvFirst;
        TextView tvAddress;
        TextView tvLast;

    }
}
