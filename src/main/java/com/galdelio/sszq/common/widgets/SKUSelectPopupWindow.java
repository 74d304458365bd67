/*
 * Shows a full-width popup listing `PriceRow` entries so the caller can pick an SKU price row. The
 * constructor inflates the layout, gives `rowList` to a `SearchGoodsAdapter`, appends a divider
 * footer and installs the tap and touch handlers. `setData` sizes the popup by row count, refills
 * `rowList` and notifies the adapter, unwrapping the header/footer wrapper the `ListView` may
 * report. A tap sends `what` 1, `arg1` = position and `obj` = the row to the caller's `Handler`
 * and leaves the popup open. Releasing a touch above `llPop`, or touching outside the window,
 * closes it; `dismiss` is skipped while the activity is finishing.
 */
package com.galdelio.sszq.common.widgets;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.galdelio.common.util.ScreenUtil;
import com.galdelio.sszq.common.R;
import com.galdelio.sszq.common.adapters.question.SearchGoodsAdapter;
import com.galdelio.sszq.common.entities.PriceRow;

import java.util.ArrayList;
import java.util.List;

/**
 * sku价格条目选择框加载列表
 * sku选择popwindow
 */

public class SKUSelectPopupWindow extends PopupWindow {

    /**
     * Used both for the screen height in `setData` and for the finishing check in `dismiss`.
     */
    private Activity parentActivity;

    private View popView;
    private List<PriceRow> rowList;
    private ListView lvSKU;

    @SuppressLint("ClickableViewAccessibility")
    public SKUSelectPopupWindow(final Activity context, final Handler handler) {
        super();

        this.parentActivity = context;
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // If no inflater service is available the constructor returns early, with no content view
        // set and with `popView`, `rowList` and `lvSKU` left null.
        if (inflater == null) {
            return;
        }

        // 获取popwindow布局
        popView = inflater.inflate(R.layout.pop_select_sku, null);
        popView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);

        // 设置列表数据
        rowList = new ArrayList<>();
        lvSKU = (ListView) popView.findViewById(R.id.lvSKU);
        SearchGoodsAdapter adapter = new SearchGoodsAdapter(context, rowList);
        lvSKU.setAdapter(adapter);
        // The footer divider sits at position `rowList.size()`, so the bounds check ignores taps
        // on it; for example, with 3 rows, positions 0–2 send a message and position 3 does
        // nothing.
        lvSKU.setOnItemClickListener((parent, view, position, id) -> {
            if (handler == null || position >= rowList.size()) {
                return;
            }
            Message msg = handler.obtainMessage();
            msg.what = 1;
            msg.arg1 = position;
            msg.obj = rowList.get(position);
            handler.sendMessage(msg);
        });
        // Inflated with `lvSKU` as the parent only for layout parameters (attach is false);
        // `addFooterView` then puts it after the last row.
        View dividerView = LayoutInflater.from(context).inflate(R.layout.divider, lvSKU, false);
        lvSKU.addFooterView(dividerView);

        // 点击弹出内容上方区域时关闭
        popView.setOnTouchListener((v, event) -> {
            // Same rule as the question popup: only an `ACTION_UP` whose y lies above the top of
            // `llPop` dismisses, and every touch on `popView` is consumed.
            int height = popView.findViewById(R.id.llPop).getTop();
            int y=(int) event.getY();
            if(event.getAction()== MotionEvent.ACTION_UP){
                if(y<height){
                    dismiss();
                }
            }
            return true;
        });
        // 设置弹出窗体的View
        this.setContentView(popView);
        // 设置弹出窗体的宽
        this.setWidth(WindowManager.LayoutParams.MATCH_PARENT);
        // 设置弹出窗体的高
        this.setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
        // 设置弹出窗体可点击
        this.setBackgroundDrawable(new ColorDrawable(0));
        // Together with the non-null background, this makes a touch outside the popup window
        // dismiss it.
        this.setOutsideTouchable(true);
        this.setFocusable(true);
        this.setTouchable(true);

        // 设置弹出窗体动画效果
        this.setAnimationStyle(R.style.surveys_popup_window_animation);
        update();
    }

    /**
     * More than 5 rows caps the height at half the screen; for example, 6 rows on a 1920 px tall
     * screen give 960 px, while 5 or fewer wrap their content. Height changes take effect at the
     * next show or update.
     */
    public void setData(List<PriceRow> rowList) {
        if (rowList.size() > 5) {
            setHeight(ScreenUtil.getScreenHeight(parentActivity) / 2);
        } else {
            setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
        }
        this.rowList.clear();
        this.rowList.addAll(rowList);
        // Because a footer was added, `getAdapter` can return a `HeaderViewListAdapter`, so the
        // inner adapter is unwrapped before `notifyDataSetChanged`.
        ListAdapter listAdapter = lvSKU.getAdapter();
        if (listAdapter instanceof HeaderViewListAdapter) {
            listAdapter = ((HeaderViewListAdapter) listAdapter).getWrappedAdapter();
        }
        if (listAdapter instanceof BaseAdapter) {
            ((BaseAdapter) listAdapter).notifyDataSetChanged();
        }
    }

    @Override
    public void dismiss() {
        if (parentActivity != null && !parentActivity.isFinishing()) {
            super.dismiss();
        }
    }
}
