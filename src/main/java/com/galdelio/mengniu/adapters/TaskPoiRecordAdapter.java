/*
 * Binds each PoiRecord to a row with the author's avatar, name and submit time, up to three photo
 * thumbnails, the nicknames of those who liked and unliked it, and its comments with colored
 * nicknames. Click handlers are attached when a holder is created, so setOnItemListener has to be
 * called before the RecyclerView creates its holders; holders made earlier get no handlers. One
 * StringBuilder is shared by the likes, unlikes and comments steps in onBindViewHolder and is
 * cleared after each use so the next step starts empty.
 */
package com.galdelio.mengniu.adapters;

import android.content.Context;
import android.net.Uri;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galdelio.mengniu.R;
import com.galdelio.mengniu.entities.PoiRecord;
import com.galdelio.sszq.common.SSZQBaseApplication;
import com.galdelio.sszq.common.entities.Comment;
import com.galdelio.sszq.common.entities.Evaluate;
import com.galdelio.sszq.common.utils.FileUriUtil;
import com.galdelio.sszq.common.utils.TimeUtil;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.List;

public class TaskPoiRecordAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context context;
    private List<PoiRecord> list;
    /**
     * Read only in onCreateViewHolder; null leaves rows and photos without click handlers.
     */
    private OnItemListener onItemListener;

    public TaskPoiRecordAdapter(Context context,List<PoiRecord> list){
        this.context = context;
        this.list = list;
    }
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(context);
        final ItemViewHolder holder = new ItemViewHolder(inflater.inflate(R.layout.item_ua_poi_record,parent,false));
        if(onItemListener!=null){
            // getLayoutPosition is read at click time rather than captured here, because the same
            // holder is bound to other positions later.
            holder.itemView.setOnClickListener(v -> {
                onItemListener.onClickItem(holder.getLayoutPosition());
            });
            // Photo indices 0, 1 and 2 match the slot and the index in preview_photos that filled
            // it.
            holder.sdPhoto0.setOnClickListener(v -> {
                onItemListener.onClickPhoto(0,holder.getLayoutPosition());
            });
            holder.sdPhoto1.setOnClickListener(v -> {
                onItemListener.onClickPhoto(1,holder.getLayoutPosition());
            });
            holder.sdPhoto2.setOnClickListener(v -> {
                onItemListener.onClickPhoto(2,holder.getLayoutPosition());
            });
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ItemViewHolder itemViewHolder = (ItemViewHolder) holder;
        PoiRecord poiRecord = list.get(position);

        Uri uri;
        if(poiRecord.user_head_photo!=null){
            uri = Uri.parse(poiRecord.user_head_photo);
        }else {
            uri = Uri.parse("res://"+SSZQBaseApplication.currentPackage+"/"+R.drawable.ic_default_avatar);
        }
        itemViewHolder.sdUserPhoto.setImageURI(uri);
        itemViewHolder.tvUserName.setText(poiRecord.user_nickname);
        if(poiRecord.submit_time!=null){
            // submit_time is parsed with a pattern that has milliseconds and a literal Z, and
            // shown to the minute; a null time clears any text left by a recycled row.
            itemViewHolder.tvTime.setText(TimeUtil.convertDateStringFormat(
                    poiRecord.submit_time,
                    "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'",
                    "yyyy-MM-dd HH:mm"
            ));
        }else {
            itemViewHolder.tvTime.setText("");
        }

        // At most three thumbnails are shown, each requested at size 150; photos past the third
        // are ignored, and unused slots are hidden so a recycled row does not keep old images.
        if(poiRecord.preview_photos==null||poiRecord.preview_photos.size()==0){
            itemViewHolder.llPhotos.setVisibility(View.GONE);
        }else {
            itemViewHolder.llPhotos.setVisibility(View.VISIBLE);
            itemViewHolder.sdPhoto0.setVisibility(View.VISIBLE);
            Uri uri0 = Uri.parse(FileUriUtil.getQiNiuThumbnailUrl(poiRecord.preview_photos.get(0),150));
            itemViewHolder.sdPhoto0.setImageURI(uri0);
            if(poiRecord.preview_photos.size()>1){
                itemViewHolder.sdPhoto1.setVisibility(View.VISIBLE);
                Uri uri1 = Uri.parse(FileUriUtil.getQiNiuThumbnailUrl(poiRecord.preview_photos.get(1),150));
                itemViewHolder.sdPhoto1.setImageURI(uri1);
            }else {
                itemViewHolder.sdPhoto1.setVisibility(View.GONE);
            }
            if(poiRecord.preview_photos.size()>2){
                itemViewHolder.sdPhoto2.setVisibility(View.VISIBLE);
                Uri uri2 = Uri.parse(FileUriUtil.getQiNiuThumbnailUrl(poiRecord.preview_photos.get(2),150));
                itemViewHolder.sdPhoto2.setImageURI(uri2);
            }else {
                itemViewHolder.sdPhoto2.setVisibility(View.GONE);
            }
        }
        StringBuilder sb = new StringBuilder();
        boolean isNeedShowDivider = false;

        //点赞
        if(poiRecord.likes!=null&&poiRecord.likes.size()>0) {
            itemViewHolder.divider.setVisibility(View.VISIBLE);
            for (Evaluate evaluate:poiRecord.likes){
                sb.append(evaluate.user_nickname).append(", ");
            }
            if(sb.length()>2) {
                isNeedShowDivider = true;
                itemViewHolder.tvLikes.setVisibility(View.VISIBLE);
                sb.deleteCharAt(sb.length() - 2);
                itemViewHolder.tvLikes.setText(sb.toString());
                sb.setLength(0);
            }
        }else {
            itemViewHolder.tvLikes.setVisibility(View.GONE);
        }

        //踩
        if(poiRecord.unlikes!=null&&poiRecord.unlikes.size()>0){
            for (Evaluate evaluate:poiRecord.unlikes){
                sb.append(evaluate.user_nickname).append(", ");
            }
            if(sb.length()>2) {
                isNeedShowDivider = true;
                itemViewHolder.tvUnlikes.setVisibility(View.VISIBLE);
                sb.deleteCharAt(sb.length() - 2);
                itemViewHolder.tvUnlikes.setText(sb.toString());
                sb.setLength(0);
            }
        }else {
            itemViewHolder.tvUnlikes.setVisibility(View.GONE);
        }

        // The evaluate block and divider show only if likes or unlikes produced text; this
        // overrides the divider visibility set in the likes step.
        if(isNeedShowDivider) {
            itemViewHolder.llEvaluate.setVisibility(View.VISIBLE);
            itemViewHolder.divider.setVisibility(View.VISIBLE);
        }else {
            itemViewHolder.llEvaluate.setVisibility(View.GONE);
            itemViewHolder.divider.setVisibility(View.GONE);
        }

        //评论
        if(poiRecord.comments!=null&&poiRecord.comments.size()>0){
            itemViewHolder.tvMessage.setVisibility(View.VISIBLE);
            for (Comment comment:poiRecord.comments){
                sb.append(String.format("%s：%s\n",comment.getUser_nickname(),comment.getContent()));
            }
            if(sb.length()>0) {
                sb.deleteCharAt(sb.length() - 1);

                SpannableStringBuilder style = new SpannableStringBuilder(sb.toString());
                int comment_start_index = 0;
                // comment_start_index is the start of each comment's line, so each nickname is
                // colored at the head of its own line. The index moves past each whole line, and
                // comments with empty nicknames are not colored. sb holds the same text as style,
                // so its offsets apply to the spans.
                for (Comment comment:poiRecord.comments){
                    int line_start_index = comment_start_index;
                    comment_start_index += String.format("%s：%s\n",comment.getUser_nickname(),comment.getContent()).length();
                    if(TextUtils.isEmpty(comment.getUser_nickname())) continue;

                    // Example: comments (Al, hi) and (Bo, yo) build two lines, "Al：hi" then
                    // "Bo：yo", so the colored spans cover offsets 0 to 2 and 6 to 8.
                    // SPAN_EXCLUSIVE_INCLUSIVE lets text inserted right after a nickname take its
                    // color.
                    style.setSpan(new ForegroundColorSpan(
                            ContextCompat.getColor(context,R.color.blue)),
                            line_start_index,
                            line_start_index+comment.getUser_nickname().length(),
                            Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                }

                itemViewHolder.tvMessage.setText(style);
                sb.setLength(0);
            }
        }else {
            // With no comments the divider is hidden too, whatever the likes and unlikes steps
            // decided.
            itemViewHolder.tvMessage.setVisibility(View.GONE);
            itemViewHolder.divider.setVisibility(View.GONE);
        }
    }

    @Override
    public int getItemCount() {
        // A null list counts as zero items.
        return list!=null?list.size():0;
    }

    public void setOnItemListener(OnItemListener onItemListener){
        this.onItemListener = onItemListener;
    }

    /**
     * Looks up every child view once, when the holder is built, so binding only sets content.
     */
    private class ItemViewHolder extends RecyclerView.ViewHolder{
        SimpleDraweeView sdUserPhoto,sdPhoto0,sdPhoto1,sdPhoto2;
        TextView tvUserName,tvTime,tvLikes,tvUnlikes,tvMessage;
        LinearLayout llPhotos;
        LinearLayout llEvaluate;
        View divider;

        ItemViewHolder(View itemView) {
            super(itemView);
            divider = itemView.findViewById(R.id.divider);
            sdUserPhoto = (SimpleDraweeView) itemView.findViewById(R.id.sdUserPhoto);
            sdPhoto0 = (SimpleDraweeView) itemView.findViewById(R.id.sdPhoto0);
            sdPhoto1 = (SimpleDraweeView) itemView.findViewById(R.id.sdPhoto1);
            sdPhoto2 = (SimpleDraweeView) itemView.findViewById(R.id.sdPhoto2);
            tvUserName = (TextView) itemView.findViewById(R.id.tvUserName);
            tvTime = (TextView) itemView.findViewById(R.id.tvTime);
            tvLikes = (TextView) itemView.findViewById(R.id.tvLikes);
            tvUnlikes = (TextView) itemView.findViewById(R.id.tvUnlikes);
            tvMessage = (TextView) itemView.findViewById(R.id.tvMessage);
            llPhotos = (LinearLayout) itemView.findViewById(R.id.llPhotos);
            llEvaluate = (LinearLayout) itemView.findViewById(R.id.llEvaluate);
        }
    }

    /**
     * Callbacks for a tap on the whole row or on one of the three photo slots; position is the
     * layout position at tap time.
     */
    public interface OnItemListener{
        void onClickItem(int position);
        void onClickPhoto(int index,int position);
    }
}
