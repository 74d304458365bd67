/*
 * Shows a list of image keys as pictures loaded through Fresco, each from a FileUriUtil thumbnail
 * URL with a square resize of picWidth. The two-argument constructor sizes pictures to a quarter
 * of the screen width and uses the item_photo layout. The four-argument constructor takes both the
 * size and a layout id. A click reports the holder's layout position to the ClickListener set with
 * setOnItemListener.
 */
package com.galdelio.sszq.common.adapters.question;

import android.content.Context;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.galdelio.common.util.ScreenUtil;
import com.galdelio.sszq.common.R;
import com.galdelio.sszq.common.utils.FileUriUtil;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;

import java.util.List;

/**
 * 图片Adapter,适用于RecyclerView
 */

public class PhotosAdapter extends RecyclerView.Adapter {
    private Context context;
    private List<String> list;
    private ClickListener listener;
    private int picWidth;
    /**
     * The value -1 selects item_photo. Any custom layout must contain a SimpleDraweeView with id
     * sdView, because the ViewHolder looks it up.
     */
    private int layoutId = -1;

    public PhotosAdapter(Context context, List<String> list) {
        this.context = context;
        this.list = list;
        // For example, a 1080 px wide screen gives pictures 270 px wide.
        picWidth = ScreenUtil.getScreenWidth(context) / 4;
    }

    public PhotosAdapter(Context context, List<String> list, int picWidth, int layoutId) {
        this.context = context;
        this.list = list;
        this.picWidth = picWidth;
        this.layoutId = layoutId;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater mInflater = LayoutInflater.from(context);
        final ViewHolder mHolder;
        if (layoutId != -1) {
            mHolder = new ViewHolder(mInflater.inflate(layoutId, parent, false));
        } else {
            mHolder = new ViewHolder(mInflater.inflate(R.layout.item_photo, parent, false));
        }
        mHolder.itemView.setLongClickable(true);
        mHolder.itemView.setOnClickListener(v -> {
            // The listener is read at click time, so setting it after holders are created still
            // takes effect.
            if (listener != null)
                listener.click(mHolder.getLayoutPosition());
        });
        return mHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ViewHolder mHolder = (ViewHolder) holder;
        String key = list.get(position);
        String url = FileUriUtil.getQiNiuThumbnailUrl(key, picWidth);
        // The tag remembers the key loaded into this view. A new request is built only when the
        // key changes, so rebinding the same key does not restart the load.
        if (mHolder.sdView.getTag() == null || !mHolder.sdView.getTag().equals(key)) {
            Uri uri = Uri.parse(url);
            mHolder.sdView.setTag(key);
            // ResizeOptions asks Fresco to decode the image near picWidth by picWidth, which
            // limits memory for large sources.
            ImageRequest request = ImageRequestBuilder
                    .newBuilderWithSource(uri)
                    .setResizeOptions(new ResizeOptions(picWidth, picWidth))
                    .build();
            // Passing the old controller lets Fresco reuse it for this view instead of starting
            // from scratch.
            DraweeController controller = Fresco.newDraweeControllerBuilder()
                    .setOldController(mHolder.sdView.getController())
                    .setImageRequest(request)
                    .build();
            mHolder.sdView.setController(controller);
        }
    }

    @Override
    public long getItemId(int position) {
        // Ids are plain positions, so an item's id changes when items before it are added or
        // removed.
        return position;
    }

    @Override
    public int getItemCount() {
        return list != null ? list.size() : 0;
    }

    private class ViewHolder extends RecyclerView.ViewHolder {
        SimpleDraweeView sdView;

        public ViewHolder(View itemView) {
            super(itemView);
            sdView = itemView.findViewById(R.id.sdView);
        }
    }

    public void setOnItemListener(ClickListener listener) {
        this.listener = listener;
    }

    public interface ClickListener {
        void click(int position);
    }
}
