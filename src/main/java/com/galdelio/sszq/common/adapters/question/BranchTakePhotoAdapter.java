/*
 * Shows a grid of photo thumbnails for a list of TakePhotoObject items. Each image comes from a
 * local file when one exists under the given folder, and otherwise from a remote thumbnail URL
 * built from the item's key. It reuses the item_operation layout and hides that layout's icon and
 * must-take marker, so every cell shows an image only.
 */
package com.galdelio.sszq.common.adapters.question;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.galdelio.sszq.common.R;
import com.galdelio.sszq.common.entities.TakePhotoObject;
import com.galdelio.sszq.common.utils.FileUriUtil;
import com.facebook.drawee.view.SimpleDraweeView;

import java.io.File;
import java.util.List;

/**
 * 问题的Branch拍照步骤适配器
 */
public class BranchTakePhotoAdapter extends BaseAdapter {

    private Context context;
    private List<TakePhotoObject> list;
    /**
     * Folder checked for a local copy of each photo before falling back to the remote thumbnail.
     */
    private String picFileAddress;

    public BranchTakePhotoAdapter(Context context, String picFileAddress, List<TakePhotoObject> list) {

        this.context = context;
        this.picFileAddress = picFileAddress;
        this.list = list;
    }

    @Override
    public int getCount() {
        return list != null ? list.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return list != null ? list.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        // All items report id 0.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_operation, null);
            holder = new ViewHolder();
            holder.sdView = (SimpleDraweeView) convertView.findViewById(R.id.sdView);
            holder.ivIcon = (ImageView) convertView.findViewById(R.id.ivIcon);
            holder.ivMustTake = (ImageView) convertView.findViewById(R.id.ivMustTake);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        TakePhotoObject object = list.get(position);
        File f = new File(picFileAddress + "/" + object.getKey());
        Uri uri;
        if (f.exists()) {
            uri = Uri.parse("file://" + f.getAbsolutePath());
        } else {
            uri = Uri.parse(FileUriUtil.getQiNiuThumbnailUrl(object.getKey()));
        }

        holder.sdView.setImageURI(uri);
        // The icon and must-take marker of the shared layout are hidden on every bind, so no cell
        // shows them.
        holder.ivIcon.setVisibility(View.GONE);
        holder.ivMustTake.setVisibility(View.GONE);
        return convertView;
    }

    private class ViewHolder {
        public SimpleDraweeView sdView;
        public ImageView ivIcon;
        public ImageView ivMustTake;
    }

}
