/*
 * Shows a RecyclerView list of order rows where rows flagged as titles render as category headers
 * and all other rows as goods cards. getItemViewType picks the layout from each row's isTitle
 * flag. onCreateViewHolder inflates that layout and, for goods cards only, wires a click that
 * reports the card's layout position to the listener set through setOnItemClickListener.
 * onBindViewHolder fills a card from its row: it loads a picture from a local file under
 * picFileAddress when one exists, otherwise a remote thumbnail, and shows the full name as text
 * when the row has no image. The constructor stores the caller's list reference rather than a
 * copy.
 */
package com.galdelio.sszq.common.adapters.question;

import android.content.Context;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galdelio.sszq.common.R;
import com.galdelio.sszq.common.entities.OrderRow;
import com.galdelio.sszq.common.utils.FileUriUtil;
import com.facebook.drawee.view.SimpleDraweeView;

import java.io.File;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * 商品列表的Adapter
 */

public class OrderGoodsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * CLASSIFY marks header rows and DETAIL marks goods rows. Both are returned by getItemViewType
     * and switched on when holders are created and bound.
     */
    public final static int CLASSIFY = 0;
    public final static int DETAIL = 1;
    private Context context;
    private OnItemClickListener onItemClickListener;
    /**
     * The constructor replaces this empty list with its argument. getItemCount treats a null list
     * as empty.
     */
    private List<OrderRow> itemList = new ArrayList<>();
    /**
     * Directory that is prepended to each row's goods_image name to look for a locally stored
     * picture.
     */
    private String picFileAddress;

    public OrderGoodsAdapter(Context context, List<OrderRow> itemList, String picFileAddress) {
        this.context = context;
        this.itemList = itemList;
        this.picFileAddress = picFileAddress;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater mInflater = LayoutInflater.from(context);
        switch (viewType) {
            case CLASSIFY:
                return new GoodsClassifyViewHolder(mInflater.inflate(
                        R.layout.item_goods_classify, parent, false));
            case DETAIL:
                // Only goods cards get a click listener, so header rows are not clickable.
                final GoodsDetailViewHolder detailHolder = new GoodsDetailViewHolder(mInflater.inflate(
                        R.layout.item_goods_detail, parent, false));
                detailHolder.itemView.setOnClickListener(view -> {
                    if (onItemClickListener != null) {
                        // The listener is looked up at click time, so it can be set after holders
                        // exist. getLayoutPosition reports the holder's current place rather than
                        // where it was when created.
                        onItemClickListener.onClick(detailHolder.itemView, detailHolder.getLayoutPosition());
                    }
                });
                return detailHolder;
        }
        return null;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        switch (holder.getItemViewType()) {
            case CLASSIFY:
                GoodsClassifyViewHolder classifyHolder = (GoodsClassifyViewHolder) holder;
                // The header text is the first entry of the row's filter types, so a title row
                // needs at least one entry.
                classifyHolder.tvClassify.setText(itemList.get(position).getFilter_types().get(0));
                break;
            case DETAIL:
                GoodsDetailViewHolder detailHolder = (GoodsDetailViewHolder) holder;
                OrderRow row = itemList.get(position);
                // With no image, the full name is shown in place of the picture. The tag is
                // cleared so that a later image row bound to this recycled holder always reloads.
                if (TextUtils.isEmpty(row.getGoods_image())) {
                    detailHolder.tvFullName.setText(row.getGoods_name());
                    detailHolder.tvFullName.setVisibility(View.VISIBLE);
                    detailHolder.sdView.setVisibility(View.GONE);
                    detailHolder.sdView.setTag(null);
                } else if (detailHolder.sdView.getTag() == null ||
                        !detailHolder.sdView.getTag().equals(row.getGoods_image())) {
                    // The tag holds the image name last loaded, and the picture is reloaded only
                    // when that name changes. For example, picFileAddress "/pics" and image
                    // "a.jpg" check the file "/pics/a.jpg".
                    File file = new File(picFileAddress + "/" + row.getGoods_image());
                    Uri uri;
                    // A local file is preferred. Otherwise the thumbnail URL comes from
                    // FileUriUtil with the argument 100.
                    if (file.exists()) {
                        uri = Uri.parse("file://" + file.getAbsolutePath());
                    } else {
                        String uriStr = FileUriUtil.getQiNiuThumbnailUrl(row.getGoods_image(),100);
                        uri = Uri.parse(uriStr);
                    }
                    detailHolder.sdView.setImageURI(uri);
                    // The tag is stored after loading so that rebinding the same row skips the
                    // reload.
                    detailHolder.sdView.setTag(row.getGoods_image());
                    detailHolder.tvFullName.setVisibility(View.GONE);
                    detailHolder.sdView.setVisibility(View.VISIBLE);
                }
                // Spec and unit are joined with a slash, so spec "500g" and unit "bag" give
                // "500g/bag". Without a unit, only the spec is shown.
                if (!TextUtils.isEmpty(row.getGoods_unit())) {
                    detailHolder.tvSpec.setText(MessageFormat.format("{0}/{1}",
                            row.getGoods_spec(), row.getGoods_unit()));
                } else {
                    detailHolder.tvSpec.setText(row.getGoods_spec());
                }
                detailHolder.tvBriefName.setText(row.getGoods_name_brief());
                // A positive count is shown on yellow. Zero or a negative count shows a blank on a
                // transparent background, which also clears yellow left on a recycled holder.
                // MessageFormat groups digits by locale, so 1234 may read "1,234".
                if (row.getCount() > 0) {
                    detailHolder.tvCount.setText(MessageFormat.format("{0}", row.getCount()));
                    detailHolder.tvCount.setBackgroundResource(R.color.yellow);
                } else {
                    detailHolder.tvCount.setText(" ");
                    detailHolder.tvCount.setBackgroundResource(R.color.transparent);
                }
                break;
        }
    }

    @Override
    public int getItemCount() {
        return itemList != null ? itemList.size() : 0;
    }

    @Override
    public int getItemViewType(int position) {
        // The row's isTitle flag alone decides the view type, and position must lie within the
        // list.
        if (itemList.get(position).isTitle) {
            return CLASSIFY;
        } else {
            return DETAIL;
        }
    }

    private class GoodsClassifyViewHolder extends RecyclerView.ViewHolder {
        TextView tvClassify;

        GoodsClassifyViewHolder(View itemView) {
            super(itemView);
            tvClassify = itemView.findViewById(R.id.tvClassify);
        }
    }

    private class GoodsDetailViewHolder extends RecyclerView.ViewHolder {
        SimpleDraweeView sdView;
        TextView tvFullName, tvSpec, tvBriefName, tvCount;

        GoodsDetailViewHolder(View itemView) {
            super(itemView);
            sdView = itemView.findViewById(R.id.sdView);
            tvFullName = itemView.findViewById(R.id.tvFullName);
            tvSpec = itemView.findViewById(R.id.tvSpec);
            tvBriefName = itemView.findViewById(R.id.tvBriefName);
            tvCount = itemView.findViewById(R.id.tvCount);
        }
    }

    /**
     * The listener is read at click time, so it may be replaced at any point.
     */
    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    public interface OnItemClickListener {
        void onClick(View view, int position);
    }
}
