/*
 * Lists task POIs with a name, an address, the distance from the last saved location and, when a
 * user id is given, a claim-status badge. The badge state comes from TaskPoi.getPoiStatusToUser.
 * The user id is fixed at construction and decides both whether the badge is visible and whether
 * its text is written when a row is bound. Rows alternate background colours and are recycled
 * through a ViewHolder kept in the view tag.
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
import com.galdelio.sszq.common.entities.TaskPoi;
import com.galdelio.sszq.common.utils.SharedPreferencesUtil;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.List;
import java.util.Locale;

public class OrderTaskListModeAdapter extends BaseAdapter {

    protected Context context;

    private List<TaskPoi> poiList;

    /**
     * A null userId means no status badge is shown. It is set only in the constructor.
     */
    private String userId;

    protected List<Double> location;

    public OrderTaskListModeAdapter(Context context, String userId, List<TaskPoi> poiList) {
        this.context = context;
        this.userId = userId;
        this.poiList = poiList;
    }

    @Override
    public int getCount() {
        return poiList != null ? poiList.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return poiList != null ? poiList.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        TaskPoi taskPoi = poiList.get(position);
        ViewHolder holder;

        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.item_order_task_list_mode, null);
            holder = new ViewHolder();
            holder.tvName = (TextView) view.findViewById(R.id.tvName);
            holder.tvAddress = (TextView) view.findViewById(R.id.tvAddress);


            holder.tvDistance = (TextView) view.findViewById(R.id.tvDistance);
            holder.tvStatus = (TextView) view.findViewById(R.id.tvStatus);

            // Visibility is set only when the row is inflated. This is enough because userId
            // cannot change after construction, so a recycled row already has the correct
            // visibility.
            if (userId != null) {
                holder.tvStatus.setVisibility(View.VISIBLE);
            } else {
                holder.tvStatus.setVisibility(View.GONE);
            }

            view.setTag(holder);

        } else {
            holder = (ViewHolder) view.getTag();
        }

        // The background is set on every bind because a recycled view may come from a row of the
        // other parity.
        if (position % 2 == 0) {
            view.setBackgroundResource(android.R.color.white);
        } else {
            view.setBackgroundResource(R.color.bg_light_gray);
        }


        holder.tvName.setText(taskPoi.getPoi().getName());
        holder.tvAddress.setText(taskPoi.getPoi().getAddress());

        // If no location has been saved, setDistance returns early and a recycled row keeps its
        // earlier distance text.
        setDistance(holder.tvDistance, taskPoi.getPoi().getLocation());
        if (userId != null) {
            // Codes 0, 1 and 2 map to claimed, can claim and disabled. Any other code leaves the
            // badge's previous text and background.
            switch (taskPoi.getPoiStatusToUser(userId)) {
                case 0:
                    holder.tvStatus.setText(R.string.claimed);
                    holder.tvStatus.setBackgroundResource(R.drawable.radius_45dp_col_green_border_black);
                    break;
                case 1:
                    holder.tvStatus.setText(R.string.shop_can_claim);
                    holder.tvStatus.setBackgroundResource(R.drawable.radius_45dp_col_yellow_border_black);
                    break;
                case 2:
                    holder.tvStatus.setText(R.string.shop_disabled);
                    holder.tvStatus.setBackgroundResource(R.drawable.radius_45dp_col_gray_border_black);
                    break;
            }
        }
        return view;
    }

    /**
     * Shows nothing until a last location is saved. Its two values and the POI's first two values
     * are passed to getDistance in the same order.
     */
    private void setDistance(TextView tvDistance, List<Double> poiLocation) {
        List<Double> lastLocation = SharedPreferencesUtil.getLastLocation();
        if (lastLocation == null || lastLocation.size() != 2) {
            return;
        }
        // poiLocation must be non-null and hold at least two entries, or this call throws.
        double distance = NumberUtil.getDistance(lastLocation.get(0), lastLocation.get(1), poiLocation.get(0),
                poiLocation.get(1));

        // US symbols force a dot as the decimal separator so that Double.valueOf can parse the
        // formatted string in any locale.
        DecimalFormat df = new DecimalFormat("#.00", DecimalFormatSymbols.getInstance(Locale.US));

        String restriction;
        // 1000.4 becomes 1.0004, is formatted as "1.00" and is labelled km. 999.999 is formatted
        // as "1000.00" but stays in the m branch because the check uses the raw distance.
        if (distance > 1000) {
            restriction = NumberUtil.doubleTrans(Double.valueOf(df.format(distance / 1000))) + context.getString(R.string.km);
        } else {
            restriction = NumberUtil.doubleTrans(Double.valueOf(df.format(distance))) + context.getString(R.string.m);
        }

        tvDistance.setText(restriction);
    }

    private class ViewHolder {
        TextView tvName;
        TextView tvAddress;
        TextView tvDistance;
        TextView tvStatus;
    }

}
