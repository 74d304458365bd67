/*
 * Lists UploadFile entries as rows with a type icon, the activity name and a label naming the
 * question type followed by the question name. getView reuses rows through a ViewHolder kept in
 * the view's tag and sets every shown field on each call, so a recycled row keeps nothing from its
 * previous item.
 */
package com.galdelio.mengniu.adapters;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.galdelio.mengniu.R;
import com.galdelio.sszq.common.entities.UploadFile;

import java.util.List;

public class UploadFileFailedAdapter extends BaseAdapter {
    private LayoutInflater layoutInflater;
    private Context context;
    private List<UploadFile> uploadFiles;

    public UploadFileFailedAdapter(Context context, List<UploadFile> uploadFiles){
        this.context = context;
        layoutInflater = LayoutInflater.from(context);
        this.uploadFiles = uploadFiles;
    }

    @Override
    public int getCount() {
        // A null list counts as zero rows, so getView is never asked for one.
        return uploadFiles!=null?uploadFiles.size():0;
    }

    @Override
    public Object getItem(int position) {
        return uploadFiles!=null?uploadFiles.get(position):null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        UploadFile uploadFile = uploadFiles.get(position);
        // Build the row and holder only for a new view; a recycled view carries its holder as the
        // tag.
        if(convertView==null){
            convertView=layoutInflater.inflate(R.layout.item_upload_file_failed,null);
            viewHolder=new ViewHolder();
            viewHolder.ivIcon = (ImageView) convertView.findViewById(R.id.ivNavigationIcon);
            viewHolder.tvTaskName = (TextView) convertView.findViewById(R.id.tvTaskName);
            viewHolder.tvQuestionName = (TextView) convertView.findViewById(R.id.tvQuestionName);
            convertView.setTag(viewHolder);

        }else {
            viewHolder = (ViewHolder)convertView.getTag();
        }

        // getType must not be null here; "audio" gets the audio icon and any other type the image
        // icon.
        if(uploadFile.getType().equals("audio")){
            viewHolder.ivIcon.setBackgroundResource(R.drawable.ic_audio);
        }else {
            viewHolder.ivIcon.setBackgroundResource(R.drawable.ic_img);
        }
        // An empty name is set to "" rather than skipped so a recycled row drops the previous
        // item's text.
        if(!TextUtils.isEmpty(uploadFile.getActivity_name())){
            viewHolder.tvTaskName.setText(uploadFile.getActivity_name());
        }else {
            viewHolder.tvTaskName.setText("");
        }
        StringBuilder stringBuilder=new StringBuilder();
        // The type picks a localized label, then a space and the question name are appended; a
        // type missing from the switch adds no label, so the text starts with the space, as in "
        // Q1".
        if(!TextUtils.isEmpty(uploadFile.getQuestion_type())){
            switch (uploadFile.getQuestion_type()){
                case "single":
                    stringBuilder.append(context.getString(R.string.question_single));
                    break;
                case "multi":
                    stringBuilder.append(context.getString(R.string.question_multi));
                    break;
                case "picture_single":
                    stringBuilder.append(context.getString(R.string.question_picture_single));
                    break;
                case "picture_multi":
                    stringBuilder.append(context.getString(R.string.question_picture_multi));
                    break;
                case "blank":
                    stringBuilder.append(context.getString(R.string.question_blank));
                    break;
                case "number_blank":
                    stringBuilder.append(context.getString(R.string.question_number_blank));
                    break;
                case "operation":
                    stringBuilder.append(context.getString(R.string.question_operation));
                    break;
                case "table":
                    stringBuilder.append(context.getString(R.string.question_table));
                    break;
                case "audio":
                    stringBuilder.append(context.getString(R.string.question_record));
                    break;
                case "logic_single":
                    stringBuilder.append(context.getString(R.string.question_logic));
                    break;
            }
            stringBuilder.append(" "+uploadFile.getQuestion_name());
            viewHolder.tvQuestionName.setText(stringBuilder.toString());
        }else {
            // With no question type the row shows only the question name, or nothing.
            viewHolder.tvQuestionName.setText(TextUtils.isEmpty(uploadFile.getQuestion_name())?"":uploadFile.getQuestion_name());
        }
        stringBuilder.setLength(0);
        return convertView;
    }

    /**
     * Holds the icon and the two text views found once per inflated row.
     */
    private class ViewHolder{
        ImageView ivIcon;
        TextView tvTaskName,tvQuestionName;
    }
}
