/*
 * Displays a RecyclerView grid of UploadFile images read from local disk and marks the selected
 * ones with a check icon. Clicks and long clicks are forwarded by position to a ClickListener set
 * through setOnItemListener. Selection is only read from each UploadFile's isSelected field, so
 * the caller changes it and then rebinds. Images are decoded at a quarter of the screen width to
 * limit memory.
 */
package com.galdelio.sszq.common.adapters.question;

import android.content.Context;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.galdelio.common.util.ScreenUtil;
import com.galdelio.sszq.common.R;
import com.galdelio.sszq.common.entities.UploadFile;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.backends.pipeline.PipelineDraweeControllerBuilder;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;

import java.io.File;
import java.util.List;

public class ChoicePhotoAdapter extends RecyclerView.Adapter {

    private Context context;
    private List<UploadFile> list;
    private int picWidth;
    private ClickListener listener;

    public ChoicePhotoAdapter(Context context, List<UploadFile> list) {
        this.context = context;
        this.list = list;
        // Decode size for thumbnails: on a 1080-pixel-wide screen this is 270, so each image is
        // resized to at most 270 by 270.
        picWidth = ScreenUtil.getScreenWidth(context) / 4;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater mInflater = LayoutInflater.from(context);
        ViewHolder mHolder = new ViewHolder(mInflater.inflate(
                R.layout.item_choice_photo, parent, false));
        mHolder.itemView.setLongClickable(true);
        // The position is read from the holder when the click happens, not captured at creation,
        // because the holder is reused for other positions.
        mHolder.itemView.setOnClickListener(v -> {
            if (listener != null) {
                listener.click(mHolder.getLayoutPosition());
            }
        });
        // Returning true consumes the long click so a normal click is not also delivered. Without
        // a listener it returns false, and the normal click still fires.
        mHolder.itemView.setOnLongClickListener(v -> {
            if (listener != null) {
                listener.longClick(mHolder.getLayoutPosition());
                return true;
            }
            return false;
        });
        return mHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ViewHolder mHolder = (ViewHolder) holder;
        UploadFile uploadFile = list.get(position);

        File f = new File(uploadFile.getFile_dir() + "/" + uploadFile.getFile_key());
        // The view's tag holds the file key it currently shows. Rebinding the same file, for
        // example after only its selection changed, therefore skips reloading the image.
        if (mHolder.sdView.getTag() == null || !mHolder.sdView.getTag().equals(uploadFile.getFile_key())) {
            // Only files present on disk are loaded; a missing file clears the view and its tag.
            if (f.exists()) { // 相册的图片
                Uri uri = Uri.parse("file://" + f.getAbsolutePath());
                mHolder.sdView.setTag(uploadFile.getFile_key());
                ImageRequest request =
                        ImageRequestBuilder.newBuilderWithSource(uri)
                                .setResizeOptions(new ResizeOptions(picWidth, picWidth))
                                .build();
                // Passing the old controller lets the builder reuse it instead of creating a new
                // one on every bind.
                PipelineDraweeControllerBuilder controllerBuilder =
                        Fresco.newDraweeControllerBuilder()
                                .setOldController(mHolder.sdView.getController())
                                .setImageRequest(request);
                mHolder.sdView.setController(controllerBuilder.build());
            } else {
                mHolder.sdView.setTag(null);
                mHolder.sdView.setController(null);
            }
        }

        // Selection is applied on every bind, even when the image load above was skipped.
        if (uploadFile.isSelected) {
            mHolder.ivSelected.setVisibility(View.VISIBLE);
        } else {
            mHolder.ivSelected.setVisibility(View.GONE);
        }

    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemCount() {
        return list != null ? list.size() : 0;
    }

    public void setOnItemListener(ClickListener listener) {
        this.listener = listener;
    }

    public interface ClickListener {
        void click(int position);

        void longClick(int position);
    }

    private class ViewHolder extends RecyclerView.ViewHolder {
        SimpleDraweeView sdView;
        ImageView ivSelected;

        public ViewHolder(View itemView) {
            super(itemView);
            sdView = (SimpleDraweeView) itemView.findViewById(R.id.sdView);
            ivSelected = (ImageView) itemView.findViewById(R.id.ivSelected);
        }
    }

}
