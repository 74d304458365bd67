/*
 * Shows one row per activity that still has files to upload: its icon, its name, its file count
 * and total size, and either a waiting label or an upload percentage with a progress bar. Rows are
 * recycled through a ViewHolder kept in each view's tag, and the list is held by reference, not
 * copied.
 */
package com.galdelio.sszq.common.adapters;

import android.content.Context;
import android.net.Uri;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.galdelio.common.util.NumberUtil;
import com.galdelio.sszq.common.R;
import com.galdelio.sszq.common.entities.UnUploadFileUA;
import com.galdelio.sszq.common.utils.FileUriUtil;
import com.facebook.drawee.view.SimpleDraweeView;

import java.text.MessageFormat;
import java.util.List;

public class UnUploadUAFileAdapter extends BaseAdapter{
    private Context context;
    private LayoutInflater inflater;
    private List<UnUploadFileUA> list;

    public UnUploadUAFileAdapter(Context context, List<UnUploadFileUA> list){
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.list = list;
    }


    @Override
    public int getCount() {
        // A null list counts as empty.
        return list != null ? list.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return list != null ? list.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A position past the end returns no view instead of throwing from list.get.
        if(position >= list.size()){
            return null;
        }

        UnUploadFileUA unUploadFileUA = list.get(position);
        ViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_un_upload_ua, null);
            holder = new ViewHolder();
            holder.sdView = (SimpleDraweeView) convertView.findViewById(R.id.sdIcon);
            holder.tvUAName = (TextView) convertView.findViewById(R.id.tvFirst);
            holder.tvUAFileInfo = (TextView) convertView.findViewById(R.id.tvUAFileInfo);
            holder.tvStatus = (TextView) convertView.findViewById(R.id.tvStatus);
            holder.progressBar = (ProgressBar) convertView.findViewById(R.id.progressBar);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        String iconAddress = FileUriUtil.getQiNiuFileUrl(unUploadFileUA.getActivity_icon());
        Uri uri = Uri.parse(iconAddress);
        holder.sdView.setImageURI(uri);

        // The POI name is used when present; otherwise the activity name is shown.
        if(unUploadFileUA.getPoi_name() != null){
            holder.tvUAName.setText(unUploadFileUA.getPoi_name());
        } else {
            holder.tvUAName.setText(unUploadFileUA.getActivity_name());
        }

        // 1: waiting for upload, 2: uploading
        switch (unUploadFileUA.getType()){
            // A type other than 1 or 2 leaves tvStatus as the recycled row had it.
            case 1:
                holder.tvStatus.setTextColor(ContextCompat.getColor(context, R.color.text_middle_gray));
                holder.tvStatus.setText(R.string.waiting_upload);
                break;
            case 2:
                holder.tvStatus.setTextColor(ContextCompat.getColor(context, R.color.blue));
                // Multiplying before dividing keeps integer precision: 3 of 8 files gives 300 / 8
                // = 37, shown as 37%. file_number must be nonzero here, because integer division
                // by zero throws.
                int percent = unUploadFileUA.getUploaded_number() * 100 / unUploadFileUA.getFile_number();
                holder.tvStatus.setText(MessageFormat.format("{0}%", percent));
                break;
        }

        // The bar counts files, not bytes: its maximum is the file count and its progress is the
        // uploaded count.
        holder.progressBar.setProgress(unUploadFileUA.getUploaded_number());
        holder.progressBar.setMax(unUploadFileUA.getFile_number());
        // The string resource takes the file count and the byte size as formatted by
        // NumberUtil.FormatByteSize.
        holder.tvUAFileInfo.setText(context.getString(R.string.un_upload_file_ua_info, unUploadFileUA.getFile_number(), NumberUtil.FormatByteSize(unUploadFileUA.getFiles_size())));

        return convertView;
    }

    private class ViewHolder{
        SimpleDraweeView sdView;
        TextView tvUAName;
        TextView tvStatus;
        TextView tvUAFileInfo;
        ProgressBar progressBar;
    }
}
