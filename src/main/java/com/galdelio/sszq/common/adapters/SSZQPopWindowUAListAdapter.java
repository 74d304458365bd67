/*
 * Binds a list of UserActivity entries to list rows. Each row shows a styled title, a
 * bonus-or-points reward, a restriction line, and an icon with a countdown to the planned stop
 * date. getView inflates or reuses a row and caches its child views in a ViewHolder. It then
 * passes the entry to setViewHolderDataWithActivity, which fills the reward, picks the restriction
 * branch by the activity type, and ends with setStatusOrTime. Subclasses supply
 * setRestrictionWithNormal for offline activities.
 */
package com.galdelio.sszq.common.adapters;

import android.content.Context;
import android.graphics.Color;
import android.net.Uri;
import android.support.v4.content.ContextCompat;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.galdelio.common.util.NumberUtil;
import com.galdelio.common.util.ScreenUtil;
import com.galdelio.common.util.StringUtil;
import com.galdelio.sszq.common.R;
import com.galdelio.sszq.common.SSZQBaseApplication;
import com.galdelio.sszq.common.entities.UserActivity;
import com.galdelio.sszq.common.utils.FileUriUtil;
import com.galdelio.sszq.common.utils.TimeUtil;
import com.facebook.drawee.view.SimpleDraweeView;

import java.text.MessageFormat;
import java.util.List;

public abstract class SSZQPopWindowUAListAdapter extends BaseAdapter {
	/**
	 * Both fields are protected, so subclass code in setRestrictionWithNormal can reach the
	 * context and the list.
	 */
	protected Context context;
	protected List<UserActivity> userActivityList;

	public SSZQPopWindowUAListAdapter(Context context, List<UserActivity> userActivityList) {
		this.context = context;
		this.userActivityList = userActivityList;
	}

	@Override
	public int getCount() {
		return null != userActivityList ? userActivityList.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return null != userActivityList ? userActivityList.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return 1;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		UserActivity userActivity = userActivityList.get(position);
		ViewHolder holder = null;
		if (convertView == null) {
			// The row is inflated with no parent. The holder is stored as the view's tag, so a
			// reused row keeps its looked-up children instead of searching the layout again.
			convertView = LayoutInflater.from(context).inflate(R.layout.item_normal_ua, null);
			holder = new ViewHolder();
			holder.ivIcon = (SimpleDraweeView) convertView.findViewById(R.id.ivNavigationIcon);
			holder.tvName = (TextView) convertView.findViewById(R.id.tvUAName);
			holder.tvRestriction = (TextView) convertView.findViewById(R.id.tvRestriction);
			holder.tvRewardAmount = (TextView) convertView.findViewById(R.id.tvRewardAmount);
			holder.tvRewardUnit = (TextView) convertView.findViewById(R.id.tvRewardUnit);
			holder.tvStatus = (TextView) convertView.findViewById(R.id.tvStatus);
			holder.ivRestrictionIcon = (ImageView) convertView.findViewById(R.id.ivRestrictionIcon);
			holder.tvDistance = (TextView) convertView.findViewById(R.id.tvDistance);
			holder.tvPoiName = (TextView) convertView.findViewById(R.id.tvPoiName);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		if (null != userActivity) {
			setViewHolderDataWithActivity(userActivity, holder);
		}

		return convertView;
	}

	/**
	 * Title text between [[ and ]] is restyled by StringUtil.changeStrStyle in red at 16sp,
	 * converted to pixels. Bonus takes priority over points: bonus 5 with points 100 shows the
	 * bonus in red with the bonus unit, and bonus 0 with points 100 shows the points in blue. If
	 * there is neither, the reward is hidden with INVISIBLE, so its space stays. Types other than
	 * "offline" and "online" leave the restriction views unchanged.
	 */
	private void setViewHolderDataWithActivity(UserActivity userActivity, ViewHolder holder) {
		// 设置活动名称
		SpannableStringBuilder style = StringUtil.changeStrStyle(userActivity.getTitle(), "[[", "]]", Color.RED,
				ScreenUtil.sp2px(context, 16), false, true);

		holder.tvName.setText(style);

		// 设置奖励
		if (userActivity.getBonus() > 0.0) {
			holder.tvRewardAmount.setTextColor(ContextCompat.getColor(context, R.color.red));
			holder.tvRewardUnit.setTextColor(ContextCompat.getColor(context, R.color.red));
			holder.tvRewardAmount.setText(NumberUtil.doubleTrans(userActivity.getBonus()));
			holder.tvRewardUnit.setText(context.getString(R.string.bonus_unit));
			holder.tvRewardAmount.setVisibility(View.VISIBLE);
			holder.tvRewardUnit.setVisibility(View.VISIBLE);
		} else if (userActivity.getPoints() > 0.0) {
			holder.tvRewardAmount.setTextColor(ContextCompat.getColor(context, R.color.blue));
			holder.tvRewardUnit.setTextColor(ContextCompat.getColor(context, R.color.blue));
			holder.tvRewardAmount.setText(NumberUtil.doubleTrans(userActivity.getPoints()));
			holder.tvRewardUnit.setText(context.getString(R.string.point_unit2));
			holder.tvRewardAmount.setVisibility(View.VISIBLE);
			holder.tvRewardUnit.setVisibility(View.VISIBLE);
		} else {
			holder.tvRewardAmount.setVisibility(View.INVISIBLE);
			holder.tvRewardUnit.setVisibility(View.INVISIBLE);
		}

		// 设置限制条件和POI名称
		if (userActivity.getType().equals("offline")) {
			setRestrictionWithNormal(userActivity, holder);
		} else if (userActivity.getType().equals("online")) {
			setRestrictionWithSurvey(userActivity, holder);
		}

		// 设置图标和到期时间
		setStatusOrTime(userActivity, holder);

	}

	/**
	 * The distance view is hidden. While the status is "opening", the grabbed count is shown with
	 * the online icon; otherwise both restriction views are removed with GONE. The POI name slot
	 * always shows the online label.
	 */
	private void setRestrictionWithSurvey(UserActivity userActivity, ViewHolder holder) {
		// 设置限制
		holder.tvDistance.setVisibility(View.GONE);
		if (userActivity.getStatus().equals("opening")) {// 已开启。显示抢单数
			holder.tvRestriction.setText(context.getString(R.string.grab_survey_number, userActivity.getGrabbed_count()));
			holder.ivRestrictionIcon.setBackgroundResource(R.drawable.ic_online);
			holder.tvRestriction.setVisibility(View.VISIBLE);
			holder.ivRestrictionIcon.setVisibility(View.VISIBLE);
		} else {// 未开启。不显示限制图标和限制
			holder.tvRestriction.setVisibility(View.GONE);
			holder.ivRestrictionIcon.setVisibility(View.GONE);
		}

		holder.tvPoiName.setText(context.getString(R.string.ua_online));
	}

	/**
	 * Called only for activities whose type is "offline". This class sets none of the restriction,
	 * distance or POI views in that case, so the override owns them.
	 */
	protected abstract void setRestrictionWithNormal(UserActivity userActivity, ViewHolder holder);

	private void setStatusOrTime(UserActivity userActivity, ViewHolder holder){
		// FileUriUtil turns the logo key into a file URL, which the icon view loads.
		Uri uri = Uri.parse(FileUriUtil.getQiNiuFileUrl(userActivity.getPublish_group_logo()));
		holder.ivIcon.setImageURI(uri);// 设置图标

		if (TextUtils.isEmpty(userActivity.getTask_plan_stop_date())) {
			holder.tvStatus.setVisibility(View.GONE);
		} else {
			holder.tvStatus.setVisibility(View.VISIBLE);
			long stopTime = TimeUtil.UTCTimeToTimeMillis(userActivity.getTask_plan_stop_date());
			// Seconds left until the stop time, measured against the application's stored server
			// time, not the device clock.
			int diff = (int) ((stopTime - SSZQBaseApplication.serverTime) / 1000);
			// Whole hours left, floored, with a minimum of 1. For example, 1800 s or a past stop
			// date gives 1, 7199 s gives 1, and 90000 s gives 25.
			int time = diff > 3600 ? diff / 3600 : 1;
			// Above 24 hours the text switches to whole days: 25 hours shows 1 day, while exactly
			// 24 hours still shows 24 hours.
			if (time > 24) {
				holder.tvStatus.setText(MessageFormat.format("{0}{1}", String.valueOf(time / 24),
                        context.getString(R.string.day)));
			} else {
				holder.tvStatus.setText(
						MessageFormat.format("{0}{1}", time, context.getString(R.string.hour)));
			}
			// Counts of 96 hours or more (more than 3 whole days) get the white background;
			// anything shorter is marked red.
			if (time / 24 > 3) {
				holder.tvStatus.setBackgroundResource(R.drawable.radius_45dp_col_white_border_black);
			} else {
				holder.tvStatus.setBackgroundResource(R.drawable.radius_45dp_col_red_border_black);
			}
		}
	}

	/**
	 * Caches a row's child views. The fields are public so subclasses can set them in
	 * setRestrictionWithNormal.
	 */
	public class ViewHolder {
		public SimpleDraweeView ivIcon;
		public TextView tvName;
		public TextView tvRestriction;
		public TextView tvRewardAmount;
		public TextView tvRewardUnit;
		public TextView tvStatus;
		public ImageView ivRestrictionIcon;
		public TextView tvDistance;
		public TextView tvPoiName;

		protected ViewHolder() {
		}
	}
}
