/*
 * Binds per-poi KPI cells to a RecyclerView. Colours come from the kpi_colors array, resolved to
 * resource ids once in the constructor. Each non-empty KPI takes the colour at its position among
 * the non-empty KPIs, keyed by title, value and sub_title joined. updateUnEmptyKPIList must run
 * after poiKpiList is filled and before binding, so those keys can be found. Flags on each PoiKPI
 * decide whether its title and divider show.
 */
package com.galdelio.mengniu.adapters;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galdelio.mengniu.R;
import com.galdelio.mengniu.entities.PoiKPI;

import java.util.ArrayList;
import java.util.List;

public class KPIsAdapter extends RecyclerView.Adapter {
    private Context context;
    private List<PoiKPI> poiKpiList;
    /**
     * Keys are title+value+sub_title concatenated, and indexOf returns the first match, so KPIs
     * with identical text share one colour.
     */
    private List<String> unEmptyKPIList;
    private TypedArray taColors;
    private int[] colorResIds;
    private OnItemClickListener onItemClickListener;

    public KPIsAdapter(Context context, List<PoiKPI> poiKpiList) {
        this.context = context;
        this.poiKpiList = poiKpiList;
        unEmptyKPIList = new ArrayList<>();
        taColors = context.getResources().obtainTypedArray(R.array.kpi_colors);
        colorResIds = new int[taColors.length()];
        for (int i = 0; i < colorResIds.length; i++) {
            colorResIds[i] = taColors.getResourceId(i, 0);
        }
        // Resource ids are copied out before recycle, because the TypedArray cannot be read
        // afterwards.
        taColors.recycle();
    }

    /**
     * Walks poiKpiList in order and appends to the existing list, so list order sets each
     * non-empty KPI's colour slot.
     */
    public void updateUnEmptyKPIList() {
        for (PoiKPI poiKpi :
                poiKpiList) {
            if (!poiKpi.isEmpty) {
                unEmptyKPIList.add(poiKpi.title + poiKpi.value + poiKpi.sub_title);
            }
        }
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        onItemClickListener = listener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(context);
        final ViewHolder holder = new ViewHolder(inflater.inflate(R.layout.item_kpi, parent, false));
        // The listener is read when holders are created, so it must be set before the list first
        // lays out; the position is read at click time so it follows item moves.
        if (onItemClickListener != null) {
            holder.itemView.setOnClickListener(v -> onItemClickListener.onClick(holder.itemView, holder.getLayoutPosition()));
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ViewHolder viewHolder = (ViewHolder) holder;
        PoiKPI poiKpi = poiKpiList.get(position);
        // Empty cells blank every text, so a recycled holder shows nothing from its previous item.
        if (poiKpi.isEmpty) {
            viewHolder.tvTitle.setText("");
            viewHolder.tvValue.setText("");
            viewHolder.tvUnit.setText("");
            viewHolder.tvKey.setText("");
        } else {
            // colour cycles over the six entries of kpi_colors
            int index = unEmptyKPIList.indexOf(poiKpi.title + poiKpi.value + poiKpi.sub_title) % 6;
            // Value and unit share the colour; for example, the eighth non-empty key (index 7)
            // wraps to colour slot 1.
            viewHolder.tvValue.setTextColor(ContextCompat.getColor(context, colorResIds[index]));
            viewHolder.tvUnit.setTextColor(ContextCompat.getColor(context, colorResIds[index]));
            viewHolder.tvValue.setText(poiKpi.value);
            viewHolder.tvUnit.setText(poiKpi.unit);
            viewHolder.tvKey.setText(poiKpi.sub_title);
            // The title is shown only where it differs from the previous cell's title, so
            // consecutive KPIs under one title show it once.
            if (position != 0) {
                PoiKPI lastPoiKPI = poiKpiList.get(position - 1);
                if (lastPoiKPI.title.equals(poiKpi.title)) {
                    viewHolder.tvTitle.setText("");
                } else {
                    viewHolder.tvTitle.setText(poiKpi.title);
                }
            } else {
                viewHolder.tvTitle.setText(poiKpi.title);
            }
        }
        // Both flags apply to empty and non-empty cells alike; GONE removes the title's space,
        // while INVISIBLE keeps the divider's space.
        if (poiKpi.isFirstThree) {
            viewHolder.tvTitle.setVisibility(View.VISIBLE);
        } else {
            viewHolder.tvTitle.setVisibility(View.GONE);
        }

        if (poiKpi.isLastThree) {
            viewHolder.divider.setVisibility(View.VISIBLE);
        } else {
            viewHolder.divider.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public int getItemCount() {
        return poiKpiList != null ? poiKpiList.size() : 0;
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        TextView tvTitle;
        TextView tvValue;
        TextView tvUnit;
        TextView tvKey;
        View divider;

        private ViewHolder(View itemView) {
            super(itemView);
            tvTitle = (TextView) itemView.findViewById(R.id.tvTitle);
            tvValue = (TextView) itemView.findViewById(R.id.tvValue);
            tvUnit = (TextView) itemView.findViewById(R.id.tvUnit);
            tvKey = (TextView) itemView.findViewById(R.id.tvKey);
            divider = itemView.findViewById(R.id.divider);
        }
    }

    public interface OnItemClickListener {
        void onClick(View view, int position);
    }
}
