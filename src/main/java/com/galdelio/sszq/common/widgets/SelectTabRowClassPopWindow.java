/*
 * A full-width popup listing table row classes with their counts, headed by an "all" row that
 * carries the total. setData rebuilds the shared itemDataList, sizes the list and refreshes the
 * adapter. Tapping a row sends the row's name to the Handler as msg.obj and dismisses the popup. A
 * release above the llPop container also dismisses it. The owner calls onConfigurationChanged to
 * reapply the screen width after a change such as rotation.
 */
package com.galdelio.sszq.common.widgets;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.galdelio.common.util.ScreenUtil;
import com.galdelio.sszq.common.R;
import com.galdelio.sszq.common.adapters.question.TableClassAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 选择表格行分类的弹窗
 */
public class SelectTabRowClassPopWindow extends PopupWindow {
    private Context context;
    private Handler mHandler;
    private ListView lvClasses;
    private TableClassAdapter adapter;
    private List<TableClassAdapter.ItemData> itemDataList;
    View popView;

    @SuppressLint("ClickableViewAccessibility")
    public SelectTabRowClassPopWindow(Context context, Handler handler) {
        super(context);

        this.context = context;
        itemDataList = new ArrayList<>();
        mHandler = handler;

        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (inflater == null) {
            return;
        }

        popView = inflater.inflate(R.layout.pop_select_tab_row_class, null);
        lvClasses = (ListView) popView.findViewById(R.id.lvClasses);
        // The adapter holds this same itemDataList, so setData's in-place changes appear once
        // notifyDataSetChanged is called.
        adapter = new TableClassAdapter(context, itemDataList);
        lvClasses.setAdapter(adapter);
        lvClasses.setOnItemClickListener((parent, view, position, id) -> {
            // Picking the first row sends the localized "all" string as the class name.
            String selectClass = itemDataList.get(position).getName();

            // The message's what is left at 0. The handler passed to the constructor must be
            // non-null, because it is used here without a check.
            Message message = mHandler.obtainMessage();
            message.obj = selectClass;
            mHandler.sendMessage(message);

            dismiss();
        });

        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setContentView(popView);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setFocusable(true);
        setTouchable(true);
        setOutsideTouchable(true);

        // 点击列表上方的空白区域时关闭弹窗
        popView.setOnTouchListener((View v, MotionEvent event) -> {
            // Both values are relative to popView, so a touch is compared against the top edge of
            // the llPop container.
            int height = popView.findViewById(R.id.llPop).getTop();
            int y = (int) event.getY();

            if (event.getAction()==MotionEvent.ACTION_UP) {
                if (y < height) {
                    dismiss();
                }
            }
            // Returning true consumes every touch that reaches popView itself; touches on the list
            // rows go to the list first.
            return true;
        });
    }

    /**
     * 绑定数据
     */
    public void setData(List<String> classNameList, List<Integer> classNumberList) {
        // With null names, the list and its layout are left unchanged.
        if (classNameList == null) {
            return;
        }
        itemDataList.clear();
        TableClassAdapter.ItemData totalItemData = new TableClassAdapter.ItemData();
        totalItemData.setName(context.getString(R.string.all));
        int totalCount = 0;
        // The total is set only when counts are given. Each count is unboxed, so a null entry
        // throws a NullPointerException.
        if (classNumberList != null) {
            for (Integer item : classNumberList) {
                totalCount += item;
            }
            totalItemData.setCount(totalCount);
        }
        itemDataList.add(totalItemData);
        // Counts are read in parallel with the names by index, so classNumberList must be at least
        // as long as classNameList.
        for (int i = 0, len=classNameList.size(); i < len; ++i) {
            TableClassAdapter.ItemData itemData = new TableClassAdapter.ItemData(classNameList.get(i),
                    classNumberList==null ? 0 : classNumberList.get(i));
            itemDataList.add(itemData);
        }

        ViewGroup.LayoutParams layoutParams = lvClasses.getLayoutParams();
        // Each row is counted as 40 dp. For example, 1 total row plus 5 classes at density 3 gives
        // 720 px, which is kept on a 1920 px screen. With 12 rows the result is 1440 px, which is
        // capped at half the screen, 960 px.
        int height = (int) (itemDataList.size() * 40 * ScreenUtil.getScreenDensity(context));

        layoutParams.width = ScreenUtil.getScreenWidth(context);
        layoutParams.height =
                height > (ScreenUtil.getScreenHeight(context) / 2) ?
                        ScreenUtil.getScreenHeight(context) / 2 : height;
        lvClasses.setLayoutParams(layoutParams);

        adapter.notifyDataSetChanged();
    }

    /**
     * Only the width is updated here; the height computed in setData stays unchanged.
     */
    public void onConfigurationChanged() {
        ViewGroup.LayoutParams layoutParams = lvClasses.getLayoutParams();
        layoutParams.width = ScreenUtil.getScreenWidth(context);
        lvClasses.setLayoutParams(layoutParams);
    }
}
