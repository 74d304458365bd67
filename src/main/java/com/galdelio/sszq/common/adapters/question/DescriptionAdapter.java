/*
 * Lists a question's description media. Every item, picture or video, shows the image at its
 * imgUrl in a Fresco SimpleDraweeView, and only videos get the play overlay. Rows are reused
 * through a ViewHolder kept on the tag.
 */
package com.galdelio.sszq.common.adapters.question;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.galdelio.sszq.common.R;
import com.galdelio.sszq.common.entities.ImgOrVideoDescriptionModel;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.List;

/**
 * 题目描述图片/视频适配器
 * Type 1 is a picture, type 2 a video shown by its cover image with a play mark.
 */
public class DescriptionAdapter extends BaseAdapter {
    private Context context;
    private List<ImgOrVideoDescriptionModel> modelList;

    public DescriptionAdapter(Context context, List<ImgOrVideoDescriptionModel> modelList) {
        this.context = context;
        this.modelList = modelList;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, and getItem then returns null.
        return modelList != null ? modelList.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return modelList != null ? modelList.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        ImgOrVideoDescriptionModel model = modelList.get(position);
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_description, parent, false);
            holder = new ViewHolder();
            holder.sdView = (SimpleDraweeView) convertView.findViewById(R.id.sdView);
            holder.ivPlay = (ImageView) convertView.findViewById(R.id.ivPlay);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // A single image call serves both types; the drawee fetches and shows the URI itself.
        holder.sdView.setImageURI(model.getImgUrl());
        // Any type other than 2, including an unknown value, hides the play mark; both branches
        // set it because rows are recycled.
        if (model.getType() == 2) {
            holder.ivPlay.setVisibility(View.VISIBLE);
        } else {
            holder.ivPlay.setVisibility(View.GONE);
        }
        return convertView;
    }

    /**
     * Holds the image view and the play mark for each row.
     */
    private class ViewHolder {
        SimpleDraweeView sdView;
        ImageView ivPlay;
    }
}
