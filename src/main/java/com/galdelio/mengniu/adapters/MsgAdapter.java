/*
 * Binds message items to list rows showing an unread marker, the shop's header photo, shop name,
 * sender, message text and a reformatted creation time. Each row's child views are cached in a
 * ViewHolder kept as the view tag, and every field is set again on each bind so a recycled row
 * shows only the current message.
 */
package com.galdelio.mengniu.adapters;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.galdelio.common.util.ScreenUtil;
import com.galdelio.mengniu.R;
import com.galdelio.mengniu.entities.MNMessage;
import com.galdelio.sszq.common.SSZQBaseApplication;
import com.galdelio.sszq.common.utils.FileUriUtil;
import com.galdelio.sszq.common.utils.TimeUtil;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.List;

public class MsgAdapter extends BaseAdapter {

    private Context context;
    private List<MNMessage> mnMessageList;

    public MsgAdapter(Context context, List<MNMessage> mnMessageList) {
        this.context = context;
        this.mnMessageList = mnMessageList;
    }

    @Override
    public int getCount() {
        return mnMessageList != null ? mnMessageList.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder mViewHolder;
        MNMessage msg = mnMessageList.get(position);
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_mn_msg, null);
            mViewHolder = new ViewHolder();
            mViewHolder.sdvShopHeadPhoto = convertView.findViewById(R.id.sdvShopHeadPhoto);
            mViewHolder.ivUnread = convertView.findViewById(R.id.ivUnread);
            mViewHolder.tvPoiName = convertView.findViewById(R.id.tvPoiName);
            mViewHolder.tvSendPerson = convertView.findViewById(R.id.tvSendPerson);
            mViewHolder.tvMsg = convertView.findViewById(R.id.tvMsg);
            mViewHolder.tvTime = convertView.findViewById(R.id.tvTime);
            convertView.setTag(mViewHolder);
        } else {
            mViewHolder = (ViewHolder) convertView.getTag();
        }
        // The unread marker is visible only while the message's read flag is false.
        if (msg.read) {
            mViewHolder.ivUnread.setVisibility(View.GONE);
        } else {
            mViewHolder.ivUnread.setVisibility(View.VISIBLE);
        }
        Uri uri;
        // Only the first header photo is used, requested as a thumbnail sized to 54 dp converted
        // to pixels for the current screen; an empty list falls back to a bundled image.
        if (msg.poi_header_photos.size() > 0) {
            String imgUri = msg.poi_header_photos.get(0);
            imgUri = FileUriUtil.getQiNiuThumbnailUrl(imgUri, ScreenUtil.dp2px(context, 54));
            uri = Uri.parse(imgUri);
        } else {
            // 默认店铺头像资源
            uri = Uri.parse("res://" + SSZQBaseApplication.currentPackage + "/" + R.mipmap.ic_default_shop_photo);
        }
        mViewHolder.sdvShopHeadPhoto.setImageURI(uri);
        mViewHolder.tvPoiName.setText(msg.poi_name);
        String sendPerson;
        // The sender shows the nickname when non-empty, otherwise the username.
        if (!TextUtils.isEmpty(msg.send_nickname)) {
            sendPerson = msg.send_nickname;
        } else {
            sendPerson = msg.send_username;
        }
        mViewHolder.tvSendPerson.setText(sendPerson);
        mViewHolder.tvMsg.setText(msg.message_text);
        String pattern = "yyyy.MM.dd HH:mm";
        // The creation time is parsed with this pattern, where the trailing Z is a quoted literal
        // rather than a zone field, and rewritten with the dotted pattern above for display.
        String FORMAT = "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'";
        String second = TimeUtil.convertDateStringFormat(msg.create_time, FORMAT, pattern);
        mViewHolder.tvTime.setText(second);
        return convertView;
    }

    private class ViewHolder {
        SimpleDraweeView sdvShopHeadPhoto;
        ImageView ivUnread;
        TextView tvPoiName, tvSendPerson, tvMsg, tvTime;
    }
}
