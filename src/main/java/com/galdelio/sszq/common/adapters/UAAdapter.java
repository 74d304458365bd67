/*
 * Binds a list of UserActivity records to rows of R.layout.item_ua and recycles row views through
 * a ViewHolder kept in each view's tag. getView inflates or reuses a row and shows or hides the
 * selection icon from the shared isShowSelect flag. It then calls setViewHolderDataWithActivity,
 * which fills the reward fields, picks one of three layouts by activity type and finishes with
 * setStatusOrTime. setStatusOrTime draws the icon, the selection image and a status or countdown
 * badge measured against SSZQBaseApplication.serverTime. updateView reruns only that last step on
 * a row that is already bound, so a caller can refresh remaining times without rebinding the text
 * fields.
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
import android.widget.ImageView;
import android.widget.TextView;

import com.galdelio.common.util.NumberUtil;
import com.galdelio.sszq.common.R;
import com.galdelio.sszq.common.SSZQBaseApplication;
import com.galdelio.sszq.common.entities.Poi;
import com.galdelio.sszq.common.entities.UserActivity;
import com.galdelio.sszq.common.utils.FileUriUtil;
import com.galdelio.sszq.common.utils.SharedPreferencesUtil;
import com.galdelio.sszq.common.utils.TimeUtil;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.SimpleDraweeView;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.MessageFormat;
import java.util.List;
import java.util.Locale;

public class UAAdapter extends BaseAdapter{
    /**
     * The list is held by reference, not copied, so changes made to it appear after
     * notifyDataSetChanged; it is protected so subclasses can read it.
     */
    protected List<UserActivity> userActivityList;
    protected Context context;

    /**
     * When true, every row shows its ivSelect image; it is changed only through setIsShow.
     */
    private boolean isShowSelect;

    public UAAdapter(Context context, List<UserActivity> userActivityList){
        this.context = context;
        this.userActivityList = userActivityList;
    }


    @Override
    public int getCount() {
        // A null list counts as empty, so the list view shows no rows instead of failing.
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
        // Unlike getCount, this reads the list without a null check; getView is only asked for
        // positions below getCount, so a null list never reaches it.
        UserActivity userActivity = userActivityList.get(position);

        ViewHolder viewHolder;
        // Child views are looked up once per inflated row and the holder is stored in the tag, so
        // a recycled row skips every findViewById call.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_ua, null);
            viewHolder = new ViewHolder();
            viewHolder.sdIcon = (SimpleDraweeView) convertView.findViewById(R.id.ivNavigationIcon);
            viewHolder.tvRewardAmount = (TextView)convertView.findViewById(R.id.tvRewardAmount);
            viewHolder.tvRewardUnit = (TextView)convertView.findViewById(R.id.tvRewardUnit);
            viewHolder.tvFirst = (TextView) convertView.findViewById(R.id.tvFirst);
            viewHolder.tvStatus = (TextView) convertView.findViewById(R.id.tvStatus);
            viewHolder.tvSecond = (TextView) convertView.findViewById(R.id.tvSecond);
            viewHolder.tvAddress = (TextView)convertView.findViewById(R.id.tvAddress);
            viewHolder.tvLast = (TextView) convertView.findViewById(R.id.tvLast);
            viewHolder.ivSelect = (ImageView)convertView.findViewById(R.id.ivSelect);
            viewHolder.viewLine = convertView.findViewById(R.id.viewLine);

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // Visibility is set on every bind because a recycled row may still carry the state from
        // the other mode.
        if(isShowSelect)
            viewHolder.ivSelect.setVisibility(View.VISIBLE);
        else
            viewHolder.ivSelect.setVisibility(View.GONE);

        // A null entry leaves the recycled row's previous content in place.
        if (userActivity != null) {
            setViewHolderDataWithActivity(userActivity, viewHolder);
        }

        return convertView;
    }

    /**
     * notifyDataSetChanged makes every visible row rebind and pick up the new ivSelect visibility.
     */
    public void setIsShow(boolean isShow){
        this.isShowSelect = isShow;
        this.notifyDataSetChanged();
    }

    private void setViewHolderDataWithActivity(UserActivity userActivity, ViewHolder holder){
        // The package-name check comes first, so in that one package the reward stays hidden even
        // when bonus or points are set. Otherwise bonus wins over points: bonus 5 with points 100
        // shows 5 in red with the bonus unit. INVISIBLE rather than GONE keeps the space, so the
        // row layout does not shift.
        if(SSZQBaseApplication.currentPackage.equals("com.galdelio.shunshouzhuanqian_pro")){
            holder.tvRewardAmount.setVisibility(View.INVISIBLE);
            holder.tvRewardUnit.setVisibility(View.INVISIBLE);
        } else if (userActivity.getBonus() > 0) {
            holder.tvRewardAmount.setVisibility(View.VISIBLE);
            holder.tvRewardUnit.setVisibility(View.VISIBLE);
            holder.tvRewardAmount.setTextColor(ContextCompat.getColor(context, R.color.red));
            holder.tvRewardUnit.setTextColor(ContextCompat.getColor(context, R.color.red));
            holder.tvRewardAmount.setText(NumberUtil.doubleTrans(userActivity.getBonus()));
            holder.tvRewardUnit.setText(context.getString(R.string.bonus_unit));
        } else if (userActivity.getPoints() > 0) {
            holder.tvRewardAmount.setVisibility(View.VISIBLE);
            holder.tvRewardUnit.setVisibility(View.VISIBLE);
            holder.tvRewardAmount.setTextColor(ContextCompat.getColor(context, R.color.blue));
            holder.tvRewardUnit.setTextColor(ContextCompat.getColor(context, R.color.blue));

            holder.tvRewardAmount.setText(NumberUtil.doubleTrans(userActivity.getPoints()));
            holder.tvRewardUnit.setText(context.getString(R.string.point_unit2));
        } else {
            holder.tvRewardAmount.setVisibility(View.INVISIBLE);
            holder.tvRewardUnit.setVisibility(View.INVISIBLE);
        }

        // An offline activity with a POI gets the address layout, and one without a POI gets the
        // title-only layout; an online activity gets the questionnaire layout. Any other type gets
        // fixed placeholder text with 0 and the meter unit. Every branch sets the visibility of
        // tvAddress, viewLine and tvLast itself, because a recycled row may have been hidden by
        // another branch.
        if ("offline".equals(userActivity.getType())) {//线下
            Poi poi = userActivity.getPoi();
            if(poi == null){
                setRestrictionWithOrderTask(userActivity, holder);
            } else {
                setRestrictionWithNormal(userActivity, holder);
            }
        }else if ("online".equals(userActivity.getType())) {//线上
            setRestrictionWithSurvey(userActivity, holder);
        }else {//其他情况
            holder.tvAddress.setVisibility(View.VISIBLE);
            holder.viewLine.setVisibility(View.VISIBLE);
            holder.tvLast.setVisibility(View.VISIBLE);
            holder.tvSecond.setText(String.format("0%s", context.getString(R.string.m)));
            holder.tvAddress.setText(context.getString(R.string.you_now_address));
            holder.tvFirst.setText(context.getString(R.string.freshman_ua));
            holder.tvLast.setText(context.getString(R.string.my_base));
        }

        // This is called for every type, so the icon, badge and selection image are refreshed
        // whichever layout branch ran.
        setStatusOrTime(userActivity, holder);
    }

    /**
     * In the title-only layout the address is hidden but keeps its space, the divider and last
     * line are removed, and tvSecond is cleared so a distance left on a recycled row does not
     * remain.
     */
    private void setRestrictionWithOrderTask(UserActivity userActivity, ViewHolder holder){
        holder.tvAddress.setVisibility(View.INVISIBLE);
        holder.viewLine.setVisibility(View.GONE);
        holder.tvLast.setVisibility(View.GONE);

        holder.tvFirst.setText(userActivity.getTitle());
        holder.tvSecond.setText("");
    }

    private void setRestrictionWithNormal(UserActivity userActivity, ViewHolder holder){
        holder.tvAddress.setVisibility(View.VISIBLE);
        holder.viewLine.setVisibility(View.VISIBLE);
        holder.tvLast.setVisibility(View.VISIBLE);

        holder.tvAddress.setText(userActivity.getPoi().getAddress());
        String task_flag = userActivity.getTask_flag();
        // For a price survey the title leads and the POI name goes on the last line; for other
        // tasks the two swap places.
        if(task_flag != null && task_flag.equals("price_survey")){
            holder.tvFirst.setText(userActivity.getTitle());
            holder.tvLast.setText(userActivity.getPoi().getName());
        } else {
            holder.tvFirst.setText(userActivity.getPoi().getName());
            holder.tvLast.setText(userActivity.getTitle());
        }

        // tvSecond is cleared first, so without a saved location of exactly two values the row
        // shows no distance rather than a stale one.
        holder.tvSecond.setText("");
        List<Double> currentPosition = SharedPreferencesUtil.getLastLocation();
        if(currentPosition != null && currentPosition.size() == 2){
            // The saved location and the POI location are read as index 0 and 1 pairs in the same
            // order, and the result is treated as meters, with 1000 as the switch to kilometers.
            double distance = NumberUtil.getDistance(currentPosition.get(0), currentPosition.get(1),
                    userActivity.getPoi_location().get(0), userActivity.getPoi_location().get(1));

            String distanceStr;
            // Locale.US symbols force a dot as decimal separator, which Double.valueOf needs to
            // parse the string back; a comma-separator locale would make that parse throw. For
            // example, 1534.567 is over 1000, so 1.534567 formats to "1.53" and gets the km unit,
            // while 850.4 formats to "850.40" and gets the meter unit.
            DecimalFormat df = new DecimalFormat("#.00", new DecimalFormatSymbols(Locale.US));
            if(distance > 1000){
                distanceStr =  NumberUtil.doubleTrans(Double.valueOf(df.format(distance / 1000))) + context.getString(R.string.km);
            } else {
                distanceStr = NumberUtil.doubleTrans(Double.valueOf(df.format(distance))) + context.getString(R.string.m);
            }
            holder.tvSecond.setText(distanceStr);
        }
    }

    /**
     * The survey layout matches the title-only one but puts the questionnaire label in tvSecond.
     */
    private void setRestrictionWithSurvey(UserActivity userActivity, ViewHolder holder){
        holder.tvAddress.setVisibility(View.INVISIBLE);
        holder.viewLine.setVisibility(View.GONE);
        holder.tvLast.setVisibility(View.GONE);

        holder.tvFirst.setText(userActivity.getTitle());
        holder.tvSecond.setText(context.getString(R.string.questionnaire));
    }

    private void setStatusOrTime(UserActivity userActivity, ViewHolder holder){
        // A submitted activity whose files are still uploading shows an animated uploading image.
        // A fully uploaded one shows the group logo or the default company image, and every other
        // status shows the logo or nothing.
        if("submit".equals(userActivity.getStatus())){
            if(!userActivity.isUploadedAllFiles()){
                try {
                    Uri uri = Uri.parse("res://"+SSZQBaseApplication.currentPackage+"/" + R.mipmap.uploading_file);
                    DraweeController controller = Fresco.newDraweeControllerBuilder()
                            .setAutoPlayAnimations(true)
                            .setUri(uri)
                            .build();
                    holder.sdIcon.setController(controller);
                }catch (Exception e){
                    // A failure here is only logged, which leaves the recycled row's previous icon
                    // showing.
                    e.printStackTrace();
                }
            } else {
                Uri uri;
                // After a finished upload, a missing logo falls back to the default company image.
                // In other statuses the icon is cleared when no logo exists.
                if(!TextUtils.isEmpty(userActivity.getPublish_group_logo())){
                    uri = Uri.parse(FileUriUtil.getQiNiuFileUrl(userActivity.getPublish_group_logo()));
                }else{
                    uri = Uri.parse("res://" + SSZQBaseApplication.currentPackage + "/" + R.drawable.ic_default_company_img);
                }
                holder.sdIcon.setImageURI(uri);
            }
        } else {
            if(!TextUtils.isEmpty(userActivity.getPublish_group_logo())){
                Uri uri = Uri.parse(FileUriUtil.getQiNiuFileUrl(userActivity.getPublish_group_logo()));
                holder.sdIcon.setImageURI(uri);
            } else {
                // The cast selects the Uri overload, since SimpleDraweeView also has
                // setImageURI(String) and a bare null would be ambiguous; passing null clears a
                // logo left by a recycled row.
                holder.sdIcon.setImageURI((Uri) null);
            }
        }

        // The badge is shown by default and hidden only for an opening activity with no stop date.
        holder.tvStatus.setVisibility(View.VISIBLE);
        // Paid takes precedence over recycled, and both take precedence over the per-status
        // badges.
        if(userActivity.isPaid()){
            holder.tvStatus.setText(context.getString(R.string.paid));
            holder.tvStatus.setBackgroundResource(R.drawable.radius_45dp_col_green_border_black);
        } else if(userActivity.is_recycle()){
            holder.tvStatus.setText(context.getString(R.string.timeout));
            holder.tvStatus.setBackgroundResource(R.drawable.radius_45dp_col_click_white_border_black);
        } else {
            int dayInt = 0, minuteInt = 0, intervalSecond = 0;
            // Statuses not listed here leave the text and background from whatever the recycled
            // view showed before.
            switch (userActivity.getStatus()){
                case "opening":
                    if(TextUtils.isEmpty(userActivity.getTask_plan_stop_date())){
                        holder.tvStatus.setVisibility(View.GONE);
                    } else {
                        holder.tvStatus.setVisibility(View.VISIBLE);

                        long endTime = TimeUtil.UTCTimeToTimeMillis(userActivity.getTask_plan_stop_date());
                        // Remaining time is measured against SSZQBaseApplication.serverTime, not
                        // the device clock, and truncated to whole seconds below.
                        long interval = endTime - SSZQBaseApplication.serverTime;

                        intervalSecond = (int) (interval/1000);
                        // Hours round down, and anything up to one hour, including a stop date
                        // that has already passed, counts as 1 hour. For example, 90000 s gives
                        // 25, which is over 24 and so shows 1 day (25 / 24); 7200 s shows 2 hours.
                        if(intervalSecond > 3600) {
                            minuteInt = intervalSecond / 3600;
                        } else {
                            minuteInt = 1;//不足1小时的显示为 1小时
                        }

                        if(minuteInt > 24){
                            dayInt = minuteInt / 24;
                            holder.tvStatus.setText(MessageFormat.format("{0}{1}", dayInt, context.getString(R.string.day)));
                        }else{
                            holder.tvStatus.setText(MessageFormat.format("{0}{1}", minuteInt, context.getString(R.string.hour)));
                        }

                        // Only more than 3 days gets the white badge (4 days, for example); 3 days
                        // or fewer, and every hour count, gets the red one.
                        if (dayInt > 3) {
                            holder.tvStatus.setBackgroundResource(R.drawable.radius_45dp_col_white_border_black);
                        } else {
                            holder.tvStatus.setBackgroundResource(R.drawable.radius_45dp_col_red_border_black);
                        }
                    }
                    break;
                case "timeout":
                    holder.tvStatus.setText(context.getString(R.string.timeout));
                    holder.tvStatus.setBackgroundResource(R.drawable.radius_45dp_col_click_white_border_black);
                    break;
                case "answering":
                    // Tracing the branches: 5400 s left gives hours 1 and minutes 30, but only "1
                    // hour" is shown; 3000 s gives 50 minutes in red; 45 s gives 0 minutes, so the
                    // seconds branch shows 45; 0 or less shows timeout. Exactly 3600 s is not over
                    // 3600, so it shows 60 minutes.
                    long endTime = TimeUtil.UTCTimeToTimeMillis(userActivity.getEnd_time());
                    long interval = endTime - SSZQBaseApplication.serverTime;

                    intervalSecond = (int) (interval/1000);
                    int hours = 0;
                    int minutes = 0;
                    int secondsTmp = intervalSecond % 3600;
                    if(intervalSecond > 3600){
                        hours = intervalSecond / 3600;
                        if(secondsTmp != 0){
                            minutes = secondsTmp > 60 ? secondsTmp / 60 : 0;
                        }
                    } else {
                        minutes = intervalSecond / 60;
                    }

                    if(hours > 0){
                        holder.tvStatus.setText(MessageFormat.format("{0}{1}", hours, context.getString(R.string.hour)));
                        holder.tvStatus.setBackgroundResource(R.drawable.radius_45dp_col_white_border_black);
                    } else if(minutes > 0) {
                        holder.tvStatus.setText(MessageFormat.format("{0}{1}", minutes, context.getString(R.string.minute)));
                        holder.tvStatus.setBackgroundResource(R.drawable.radius_45dp_col_red_border_black);
                    } else if(intervalSecond > 0) {
                        holder.tvStatus.setText(MessageFormat.format("{0}{1}", intervalSecond, context.getString(R.string.second)));
                        holder.tvStatus.setBackgroundResource(R.drawable.radius_45dp_col_red_border_black);
                    } else {
                        holder.tvStatus.setText(context.getString(R.string.timeout));
                        holder.tvStatus.setBackgroundResource(R.drawable.radius_45dp_col_click_white_border_black);
                    }

                    break;
                case "submit":
                    // Upload state is checked first; the badge reflects order payment, arrival or
                    // the finished/auditing text only after all files are uploaded.
                    if(!userActivity.isUploadedAllFiles()){
                        holder.tvStatus.setText(context.getString(R.string.status_uploading));
                        holder.tvStatus.setBackgroundResource(R.drawable.radius_45dp_col_blue_border_black);
                    } else {
                        // For order tasks, payment outranks arrival, so a paid order shows the
                        // paid text even when arrival is also set.
                        if("order".equals(userActivity.getTask_flag())){
                            if(userActivity.isOrder_is_pay()){
                                holder.tvStatus.setText(context.getString(R.string.order_is_pay));
                                holder.tvStatus.setBackgroundResource(R.drawable.radius_45dp_col_blue_border_black);
                            } else if(userActivity.isOrder_is_arrival()){
                                holder.tvStatus.setText(context.getString(R.string.order_is_arrival));
                                holder.tvStatus.setBackgroundResource(R.drawable.radius_45dp_col_blue_border_black);
                            } else {
                                holder.tvStatus.setText(context.getString(R.string.order_un_arrival));
                                holder.tvStatus.setBackgroundResource(R.drawable.radius_45dp_col_click_white_border_black);
                            }
                        } else if(SSZQBaseApplication.currentPackage.equals("com.galdelio.mengniu") || SSZQBaseApplication.currentPackage.equals("com.galdelio.shunshouzhuanqian_pro")){
                            holder.tvStatus.setText(context.getString(R.string.table_finish));
                            holder.tvStatus.setBackgroundResource(R.drawable.radius_45dp_col_green_border_black);
                        } else {
                            holder.tvStatus.setText(context.getString(R.string.auditing));
                            holder.tvStatus.setBackgroundResource(R.drawable.radius_45dp_col_click_white_border_black);
                        }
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
                case "redo":
                    holder.tvStatus.setText(context.getString(R.string.redo));
                    holder.tvStatus.setBackgroundResource(R.drawable.radius_45dp_col_yellow_border_black);
                    break;
            }
        }

        // 1: selected, 2: unselected, 3: disabled
        switch (userActivity.selectType) {
            // A selectType other than 1, 2 or 3 leaves the recycled row's ivSelect background
            // unchanged.
            case 1:
                holder.ivSelect.setBackgroundResource(R.drawable.bt_select_2);
                break;
            case 2:
                holder.ivSelect.setBackgroundResource(R.drawable.bt_select_1);
                break;
            case 3:
                holder.ivSelect.setBackgroundResource(R.drawable.bt_select_disable);
                break;
        }
    }

    /**
     * The position must index the same list the row was bound from. A view whose tag holds no
     * holder was never bound by getView and is skipped.
     */
    public void updateView(View itemView, int position) {
        UserActivity userActivity = userActivityList.get(position);
        ViewHolder viewHolder = (ViewHolder) itemView.getTag();
        if (viewHolder == null) return;

        setStatusOrTime(userActivity, viewHolder);
    }

    /**
     * Caches one row's child views; it lives in the row view's tag and is reused each time that
     * view is rebound.
     */
    protected class ViewHolder {
        public SimpleDraweeView sdIcon;
        public TextView tvRewardAmount;
        public TextView tvRewardUnit;
        public TextView tvStatus;
        public TextView tvFirst;
        public TextView tvSecond;
        public TextView tvLast;
        public TextView tvAddress;
        public View viewLine;
        public ImageView ivSelect;
    }
}
