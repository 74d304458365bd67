/*
 * Renders one question's answer options as list rows: a text label for every option and, for the
 * picture_single and picture_multi types, an image as well. The option list is read from the
 * question once at construction. Selection comes from each Branch's isSelected flag and is only
 * painted here. Label taps are posted to the supplied Handler with the row position and row view,
 * while image taps open a large preview. setStartRedo changes how selected options are painted and
 * redraws every row.
 */
package com.galdelio.sszq.common.adapters.question;

import android.app.Activity;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galdelio.common.util.ScreenUtil;
import com.galdelio.sszq.common.R;
import com.galdelio.sszq.common.entities.Branch;
import com.galdelio.sszq.common.entities.Question;
import com.galdelio.sszq.common.utils.FileUriUtil;
import com.galdelio.sszq.common.widgets.SSZQDialogView;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.List;

/**
 * 问题的Branch选项适配器
 */
public class BranchAdapter extends BaseAdapter {
    private Activity activity;
    private Question question;
    private List<Branch> branches;
    /**
     * Must be non-null, since getView calls equals on it; only "redo" changes how selected options
     * look.
     */
    private String questionStatus;
    private boolean isStartRedo;
    /**
     * May be null; label taps then do nothing.
     */
    private Handler handler;

    public BranchAdapter(Activity activity, Question question, String questionStatus, boolean isStartRedo, Handler handler) {
        this.activity = activity;
        this.question = question;
        this.branches = question.getBranches();
        this.questionStatus = questionStatus;
        this.isStartRedo = isStartRedo;
        this.handler = handler;
    }

    public void setStartRedo(boolean isStartRedo) {
        this.isStartRedo = isStartRedo;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return branches != null ? branches.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return branches != null ? branches.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0.
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        final Branch branch = branches.get(position);
        if (convertView == null) {
            convertView = LayoutInflater.from(activity).inflate(R.layout.item_branch, null);
            holder = new ViewHolder();
            holder.tvBranchName = (TextView) convertView.findViewById(R.id.tvBranchName);
            // Listeners are attached once at inflation and stay with a recycled view. They
            // therefore read position and photo from the view tags, which are refreshed on every
            // bind, instead of capturing them.
            holder.tvBranchName.setOnClickListener(new ViewHolderClickListener(convertView, holder) {
                @Override
                public void onClick(View v, View contentView, ViewHolder holder) {
                    if (handler != null) {
                        Message message = handler.obtainMessage();
                        // Message code 999, with the label's position tag in arg1 and the row view
                        // in obj.
                        message.what = 999;
                        message.arg1 = (int) holder.tvBranchName.getTag();
                        message.obj = contentView;
                        handler.sendMessage(message);
                    }
                }
            });
            holder.sdView = (SimpleDraweeView) convertView.findViewById(R.id.sdView);

            // Checked only on inflation, so reused views keep this image visibility and label
            // layout; that matches because one adapter serves one question.
            if (question.getType().equals("picture_single") || question.getType().equals("picture_multi")) {
                holder.sdView.setVisibility(View.VISIBLE);
                holder.sdView.setOnClickListener(new ViewHolderClickListener(convertView, holder) {
                    @Override
                    public void onClick(View v, View contentView, ViewHolder holder) {
                        // Image taps do nothing once the question no longer needs an answer.
                        if (!question.isNeedAnswer()) {
                            return;
                        }
                        String displayPhoto = (String) holder.sdView.getTag();
                        SSZQDialogView.showBigImageDialog(activity, null, displayPhoto, null);
                    }
                });
                // The label is fixed at 60dp high, and a negative top margin of the same size
                // pulls it up by its full height to overlap what lies above it.
                int height = ScreenUtil.dp2px(activity, 60);
                LinearLayout.LayoutParams textParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, height);
                textParams.setMargins(0, -height, 0, 0);
                holder.tvBranchName.setLayoutParams(textParams);
            } else {
                holder.sdView.setVisibility(View.GONE);
            }

            holder.tvBranchName.setTag(position);
            holder.sdView.setTag(branch.getDisplay_photo());
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
            holder.tvBranchName.setTag(position);
            holder.sdView.setTag(branch.getDisplay_photo());
        }

        // Under 10 characters uses the medium size, 10 to 19 uses xxmedium, and 20 or more uses
        // small; a 15-character label gets xxmedium.
        if (branch.getDisplay_value().length() < 10) {
            holder.tvBranchName.setTextSize(TypedValue.COMPLEX_UNIT_PX, activity.getResources().getDimension(R.dimen.app_text_size_medium));
        } else if (branch.getDisplay_value().length() < 20) {
            holder.tvBranchName.setTextSize(TypedValue.COMPLEX_UNIT_PX, activity.getResources().getDimension(R.dimen.app_text_size_xxmedium));
        } else {
            holder.tvBranchName.setTextSize(TypedValue.COMPLEX_UNIT_PX, activity.getResources().getDimension(R.dimen.app_text_size_small));
        }
        holder.tvBranchName.setText(branch.getDisplay_value());

        // Only picture questions load an image, from a thumbnail URL built from the option's photo
        // key.
        if (holder.sdView.getVisibility() == View.VISIBLE) {
            Uri uri = Uri.parse(FileUriUtil.getQiNiuThumbnailUrl(branch.getDisplay_photo()));
            holder.sdView.setImageURI(uri);
        }

        if (branch.isSelected()) {
            // While the status is "redo" and the redo has not started, a selected option gets a
            // black-bordered white background instead of yellow.
            if (questionStatus.equals("redo") && !isStartRedo) {
                holder.tvBranchName.setBackgroundResource(R.drawable.radius_45dp_col_click_white_border_black);
            } else {
                holder.tvBranchName.setBackgroundResource(R.drawable.radius_45dp_col_yellow_border_black);
            }
        } else {
            holder.tvBranchName.setBackgroundResource(R.drawable.radius_45dp_col_white_border_gray);
        }

        return convertView;
    }

    private class ViewHolder {
        public TextView tvBranchName;
        public SimpleDraweeView sdView;
    }

    /**
     * Hands the row view and holder captured at inflation to subclasses along with the clicked
     * view.
     */
    private abstract class ViewHolderClickListener implements View.OnClickListener {
        View contentView;
        ViewHolder holder;

        public ViewHolderClickListener(View contentView, ViewHolder holder) {
            this.contentView = contentView;
            this.holder = holder;
        }

        @Override
        public void onClick(View v) {
            onClick(v, contentView, holder);
        }

        public abstract void onClick(View v, View contentView, ViewHolder holder);
    }

}
