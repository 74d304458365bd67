/*
 * Fills a grid whose first cell is an action button (take photo, pick photo or scan code, chosen
 * by operationType) and whose other cells show the list's items, so position p maps to list item
 * p-1. The button cell shows the allowed count range, plus a must-take marker while fewer than
 * minCount items exist. Photo cells load a local file when it exists under picFileAddress,
 * otherwise a remote thumbnail. When itemWidth is non-zero, that thumbnail is requested and
 * decoded at that width. Scan-code cells show only a scanned icon.
 */
package com.galdelio.sszq.common.adapters.question;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galdelio.sszq.common.R;
import com.galdelio.sszq.common.entities.TakePhotoObject;
import com.galdelio.sszq.common.utils.FileUriUtil;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.backends.pipeline.PipelineDraweeControllerBuilder;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;

import java.io.File;
import java.text.MessageFormat;
import java.util.List;

/**
 * 功能列表适配器
 */
public class OperationAdapter<T> extends BaseAdapter {
    /**
     * Values for operationType; the switches below handle only these three.
     */
    public static final int PICK_PHOTO = 1;
    public static final int TAKE_PHOTO = 0;
    public static final int SCAN_CODE = 2;

    private Context context;
    private List<T> list;
    private String picFileAddress;
    private int minCount;
    private int maxCount;
    private int operationType;
    /**
     * Zero means no fixed size, so images load at the default thumbnail size; a positive width
     * also sets the URL size and the decode size.
     */
    private int itemWidth = 0;

    /**
     * Leaves itemWidth at 0.
     */
    public OperationAdapter(Context context, String picFileAddress, List<T> list, int operationType, int minCount, int maxCount) {

        this.context = context;
        this.picFileAddress = picFileAddress;
        this.list = list;
        this.operationType = operationType;
        this.minCount = minCount;
        this.maxCount = maxCount;
    }

    public OperationAdapter(Context context, String picFileAddress, List<T> list, int operationType, int minCount, int maxCount, int itemWidth) {

        this.context = context;
        this.picFileAddress = picFileAddress;
        this.list = list;
        this.operationType = operationType;
        this.minCount = minCount;
        this.maxCount = maxCount;
        this.itemWidth = itemWidth;
    }

    @Override
    public int getCount() {
        // One extra cell for the action button; a null list gives 0 cells, so not even the button
        // appears.
        return list != null ? list.size() + 1 : 0;
    }

    @Override
    public Object getItem(int position) {
        // position 0 is the operation button, list items start at position 1
        return position != 0 ? list.get(position - 1) : null;
    }

    @Override
    public long getItemId(int position) {
        // Item id equals position, including 0 for the button.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_operation, null);
            holder = new ViewHolder();
            holder.rlParent = (RelativeLayout) convertView.findViewById(R.id.rlMain);
            holder.sdView = (SimpleDraweeView) convertView.findViewById(R.id.sdView);
            holder.ivIcon = (ImageView) convertView.findViewById(R.id.ivIcon);
            holder.ivMustTake = (ImageView) convertView.findViewById(R.id.ivMustTake);
            holder.tvCount = (TextView) convertView.findViewById(R.id.tvCount);
            holder.tvOperation = (TextView) convertView.findViewById(R.id.tvOperation);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Each branch sets every child's visibility explicitly because a recycled view may have
        // been a button cell or an item cell before.
        if (position == 0) {
            holder.sdView.setVisibility(View.INVISIBLE);
            holder.ivIcon.setVisibility(View.VISIBLE);
            holder.tvCount.setVisibility(View.VISIBLE);
            holder.tvOperation.setVisibility(View.VISIBLE);

            switch (operationType) {
                case TAKE_PHOTO:
                    holder.ivIcon.setBackgroundResource(R.drawable.bt_take_photo);
                    holder.tvOperation.setText(R.string.take_photo);
                    break;
                case PICK_PHOTO:
                    holder.ivIcon.setBackgroundResource(R.drawable.bt_picker_photo);
                    holder.tvOperation.setText(R.string.pick_photo);
                    break;
                case SCAN_CODE:
                    holder.ivIcon.setBackgroundResource(R.drawable.bt_scan_code);
                    holder.tvOperation.setText(R.string.scan_code);
                    holder.rlParent.setBackgroundResource(R.drawable.radius_25dp_col_white_border_gray);
                    break;
            }

            // For example, with minCount 2 and one item the marker shows; at two items it hides.
            if (list.size() < minCount) {
                holder.ivMustTake.setVisibility(View.VISIBLE);
            } else {
                holder.ivMustTake.setVisibility(View.GONE);
            }

            // With minCount 1 and maxCount 5 this reads "1-5".
            holder.tvCount.setText(MessageFormat.format("{0}-{1}", minCount, maxCount));
        } else {
            holder.tvCount.setVisibility(View.GONE);
            holder.sdView.setVisibility(View.VISIBLE);
            holder.ivIcon.setVisibility(View.GONE);
            holder.tvOperation.setVisibility(View.GONE);
            holder.ivMustTake.setVisibility(View.GONE);
            String key = null;
            Uri uri;
            String uriStr;

            switch (operationType) {
                case TAKE_PHOTO:
                case PICK_PHOTO:
                    // Items may be TakePhotoObject, whose key is used, or String, used as the key
                    // itself; any other type leaves key null.
                    T t = list.get(position - 1);
                    if (t instanceof TakePhotoObject) {
                        key = ((TakePhotoObject) list.get(position - 1)).getKey();
                    } else if (t instanceof String) {
                        key = (String) t;
                    }
                    File f = new File(picFileAddress + "/" + key);
                    if (f.exists()) {
                        uri = Uri.parse("file://" + f.getAbsolutePath());
                    } else {
                        if (itemWidth == 0) {
                            uriStr = FileUriUtil.getQiNiuThumbnailUrl(key);
                        } else {
                            uriStr = FileUriUtil.getQiNiuThumbnailUrl(key, itemWidth);
                        }
                        uri = Uri.parse(uriStr);
                    }

                    // With a fixed width, setConfig decodes at itemWidth square; otherwise the URI
                    // is set directly on the view.
                    if (itemWidth == 0) {
                        holder.sdView.setImageURI(uri);
                    } else {
                        setConfig(uri, holder.sdView, itemWidth);
                    }

                    break;
                // Scanned items show only a scanned icon on a yellow background; no image is
                // loaded.
                case SCAN_CODE:
                    holder.ivIcon.setVisibility(View.VISIBLE);
                    holder.ivIcon.setBackgroundResource(R.drawable.bt_scaned);
                    holder.rlParent.setBackgroundResource(R.drawable.radius_25dp_col_yellow);
                    break;
            }
        }

        return convertView;
    }

    /**
     * Builds a Fresco request that decodes the image at no more than width by width pixels and
     * reuses the view's current controller, keeping decoded bitmaps near cell size.
     */
    private void setConfig(Uri uri, SimpleDraweeView sdView, int width) {
        ImageRequest request = ImageRequestBuilder.newBuilderWithSource(uri)
                .setResizeOptions(new ResizeOptions(width, width))
                .build();
        PipelineDraweeControllerBuilder controllerBuilder = Fresco.newDraweeControllerBuilder()
                .setOldController(sdView.getController())
                .setImageRequest(request);

        sdView.setController(controllerBuilder.build());
    }

    private class ViewHolder {
        public RelativeLayout rlParent;
        public SimpleDraweeView sdView;
        public ImageView ivIcon;
        public ImageView ivMustTake;
        public TextView tvCount;
        public TextView tvOperation;
    }

}
