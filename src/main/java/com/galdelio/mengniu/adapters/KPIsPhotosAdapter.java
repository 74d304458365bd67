/*
 * Shows up to three photo thumbnails in a RecyclerView, each cell a quarter of the screen wide.
 * Photo keys are turned into thumbnail URLs by FileUriUtil at that same width and loaded into a
 * SimpleDraweeView. Clicking a cell reports it to the listener, records it as currentPosition,
 * then rebinds the old and the new cell.
 */
package com.galdelio.mengniu.adapters;

import android.content.Context;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.galdelio.common.util.ScreenUtil;
import com.galdelio.mengniu.R;
import com.galdelio.sszq.common.utils.FileUriUtil;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.List;

public class KPIsPhotosAdapter extends RecyclerView.Adapter {

    private Context context;
    private List<String> photoList;
    private OnItemClickListener onItemClickListener;
    private int currentPosition;
    private int screenWidth;

    public KPIsPhotosAdapter(Context context, List<String> photoList) {
        this.context = context;
        this.photoList = photoList;
        screenWidth = ScreenUtil.getScreenWidth(context);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(context);
        final ItemViewHolder holder = new ItemViewHolder(inflater.inflate(R.layout.item_kpi_photo, parent, false));
        // Clicks are wired only when a listener exists at holder creation, so
        // setOnItemClickListener must come before the first layout.
        if (onItemClickListener != null) {
            holder.itemView.setOnClickListener(v -> {
                onItemClickListener.onClick(holder.itemView, holder.getLayoutPosition());
                // The old position is kept so that both the previously and the newly selected
                // cells are rebound.
                int oldPosition = currentPosition;
                currentPosition = holder.getLayoutPosition();
                notifyItemChanged(oldPosition);
                notifyItemChanged(currentPosition);
            });
        }
        return holder;
    }


    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ItemViewHolder vh = (ItemViewHolder) holder;
        String photoKey = photoList.get(position);
        // The thumbnail width matches the cell width of screenWidth / 4.
        String uriStr = FileUriUtil.getQiNiuThumbnailUrl(photoKey, screenWidth / 4);
        Uri uri = Uri.parse(uriStr);
        vh.sdView.setImageURI(uri);
    }

    @Override
    public int getItemCount() {
        if (photoList == null) {
            return 0;
        } else {
            // Caps the list at three cells; keys beyond the third are never bound.
            if (photoList.size() > 3) {
                return 3;
            } else {
                return photoList.size();
            }
        }
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        onItemClickListener = listener;
    }

    private class ItemViewHolder extends RecyclerView.ViewHolder {
        SimpleDraweeView sdView;

        public ItemViewHolder(View itemView) {
            super(itemView);
            // Overrides the width in the layout params produced by inflating against the parent,
            // so each cell is a quarter of the screen wide.
            ViewGroup.LayoutParams params = itemView.getLayoutParams();
            params.width = ScreenUtil.getScreenWidth(context) / 4;
            itemView.setLayoutParams(params);
            sdView = (SimpleDraweeView) itemView.findViewById(R.id.sdView);
        }
    }

    public interface OnItemClickListener {
        void onClick(View view, int position);
    }
}
