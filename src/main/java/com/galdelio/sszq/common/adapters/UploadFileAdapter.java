/*
 * Lists individual files queued for upload; each row shows the activity name, a
 * committed-or-waiting status and a thumbnail. A picture is previewed from a local file found by
 * its key under the directory passed to the constructor, and an audio file gets a bundled icon.
 * Rows are recycled through a ViewHolder kept in each view's tag.
 */
package com.galdelio.sszq.common.adapters;

import android.content.Context;
import android.net.Uri;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.galdelio.sszq.common.R;
import com.galdelio.sszq.common.SSZQBaseApplication;
import com.galdelio.sszq.common.entities.UploadFile;
import com.facebook.drawee.view.SimpleDraweeView;

import java.io.File;
import java.util.List;

public class UploadFileAdapter extends BaseAdapter {
    private Context context;
    private LayoutInflater inflater;
    private List<UploadFile> uploadFileList;
    /**
     * The directory that holds picture files; each picture is looked for at this path plus "/"
     * plus its file key.
     */
    private String picFileAddress;

    public UploadFileAdapter(Context context, String picFileAddress, List<UploadFile> uploadFileList) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.uploadFileList = uploadFileList;
        this.picFileAddress = picFileAddress;
    }

    @Override
    public int getCount() {
        return uploadFileList != null ? uploadFileList.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return uploadFileList != null ? uploadFileList.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        UploadFile uploadFile = uploadFileList.get(position);
        ViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_ua_file, null);
            holder = new ViewHolder();
            holder.sdFile = (SimpleDraweeView) convertView.findViewById(R.id.sdFile);
            holder.tvFileName = (TextView) convertView.findViewById(R.id.tvFileName);
            holder.tvStatus = (TextView) convertView.findViewById(R.id.tvStatus);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        holder.tvFileName.setText(uploadFile.getActivity_name());

        // Any status other than "committed" is shown as waiting in gray.
        if(uploadFile.getStatus().equals("committed")){
            holder.tvStatus.setText(R.string.commit_upload);
            holder.tvStatus.setTextColor(ContextCompat.getColor(context, R.color.blue));
        } else {
            holder.tvStatus.setText(R.string.waiting_upload);
            holder.tvStatus.setTextColor(ContextCompat.getColor(context, R.color.text_middle_gray));
        }

        if (uploadFile.getType().equals("picture")) {
            File f = new File(picFileAddress + "/" + uploadFile.getFile_key());
            if(f.exists()){
                Uri uri = Uri.parse("file://" + f.getAbsolutePath());
                holder.sdFile.setImageURI(uri);
            } else {
                holder.sdFile.setImageURI((Uri) null);
            }

        } else if (uploadFile.getType().equals("audio")) {
            Uri uri = Uri.parse("res://" + SSZQBaseApplication.currentPackage + "/" + R.drawable.ic_audio);
            holder.sdFile.setImageURI(uri);
        }

        return convertView;
    }

    private class ViewHolder {
        SimpleDraweeView sdFile;
        TextView tvFileName;
        TextView tvStatus;
    }
}
