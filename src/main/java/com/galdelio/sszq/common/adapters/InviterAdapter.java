/*
 * Shows invited users with a photo, a nickname, the days left of a 180-day validity window, and a
 * total bonus. The current time string given to the constructor is the reference point. Each row's
 * invitation time is parsed with the same pattern, and the whole days that have passed are
 * subtracted from 180. Rows are recycled through a ViewHolder kept in the view tag.
 */
package com.galdelio.sszq.common.adapters;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.galdelio.sszq.common.R;
import com.galdelio.sszq.common.entities.Inviter;
import com.facebook.drawee.view.SimpleDraweeView;

import java.text.MessageFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class InviterAdapter extends BaseAdapter {
    private Context context;
    private LayoutInflater layoutInflater;
    private List<Inviter> inviters;
    /**
     * The reference time is stored with every Z rewritten to " UTC" so that it matches the zone
     * field of the parse pattern. It is parsed again on every getView call.
     */
    private String nowTime;

    public InviterAdapter(Context context, List<Inviter> inviters, String nowTime) {
        this.context = context;
        this.inviters = inviters;
        // A value ending in "45.123Z" becomes "45.123 UTC", which fits the "SSS Z" end of the
        // pattern. A null nowTime throws at this call.
        nowTime = nowTime.replace("Z", " UTC");
        this.nowTime = nowTime;
        layoutInflater = LayoutInflater.from(this.context);

    }

    @Override
    public int getCount() {
        return inviters != null ? inviters.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return inviters != null ? inviters.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        Inviter inviter = inviters.get(position);
        ViewHolder holder;

        if (convertView == null) {

            convertView = layoutInflater.inflate(
                    R.layout.item_invite_user, null);

            holder = new ViewHolder();
            holder.sdPhoto = (SimpleDraweeView) convertView
                    .findViewById(R.id.sdPhoto);

            holder.tvName = (TextView) convertView
                    .findViewById(R.id.tvName);

            holder.tvPeriodValidity = (TextView) convertView
                    .findViewById(R.id.tvPeriodValidity);

            holder.tvEarnings = (TextView) convertView
                    .findViewById(R.id.tvEarnings);


            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // A null or empty photo URL clears the image, so a recycled row does not keep the previous
        // inviter's photo.
        if (!TextUtils.isEmpty(inviter.getHead_photo())) {

            Uri uri = Uri.parse(inviter.getHead_photo());

            holder.sdPhoto.setImageURI(uri);
        } else {
            holder.sdPhoto.setImageURI((Uri) null);
        }

        holder.tvName.setText(inviter.getNickname());
        String time = inviter.getInvitation_time();

        if (!TextUtils.isEmpty(time)) {
            //有邀请时间
            time = time.replace("Z", " UTC");
            // The pattern needs milliseconds and a zone after a space, as in "T12:30:45.123 UTC".
            // A new formatter is built for each row.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS Z");
            try {
                Date endDate = sdf.parse(time);
                // If either string fails to parse, the catch below only logs the error, and
                // tvPeriodValidity keeps whatever text it already had.
                Date nowDate = sdf.parse(this.nowTime);
                //距离邀请时间已过的秒数
                int second = (int) ((nowDate.getTime() - endDate.getTime()) / 1000);
                //180天有效期剩余的整天数
                int day = 180 - second / 60 / 60 / 24;

                // Once the window is used up, the result is zero or negative and 0 is shown. For
                // example, 190 elapsed days gives -10, which displays as 0.
                if (day > 0) {
                    holder.tvPeriodValidity.setText(MessageFormat.format(
                            "{0}{1}", day, context.getString(R.string.day)));
                } else {
                    holder.tvPeriodValidity.setText(MessageFormat.format(
                            "{0}{1}", 0, context.getString(R.string.day)));
                }

            } catch (ParseException e) {
                e.printStackTrace();
            }


        } else {
            //没有邀请时间，设置180天有效期
            holder.tvPeriodValidity.setText(MessageFormat.format(
                    "{0}{1}", 180, context.getString(R.string.day)));
        }

        // The bonus is followed by a literal yuan character, and MessageFormat applies
        // default-locale number formatting to it.
        holder.tvEarnings.setText(MessageFormat.format("{0}元", inviter.getTotal_bonus()));


        return convertView;
    }

    private class ViewHolder {
        SimpleDraweeView sdPhoto;
        TextView tvName;
        TextView tvPeriodValidity;
        TextView tvEarnings;

    }
}
