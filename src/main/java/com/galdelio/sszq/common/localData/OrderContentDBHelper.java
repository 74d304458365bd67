/*
 * Reads, deletes and resets order contents and their rows in LitePal through a lazily created
 * singleton.
 */
package com.galdelio.sszq.common.localData;

import com.galdelio.sszq.common.entities.OrderContent;
import com.galdelio.sszq.common.entities.OrderRow;

import org.litepal.crud.DataSupport;

public class OrderContentDBHelper {
    private static volatile OrderContentDBHelper instance;
    public static OrderContentDBHelper getInstance() {
        if (instance == null) {
            synchronized (OrderContentDBHelper.class) {
                if (instance == null) {
                    instance = new OrderContentDBHelper();
                }
            }
        }
        return instance;
    }
    private OrderContentDBHelper(){

    }

    OrderContent getOrderContent(long id, boolean isGetRows) {
        // isGetRows is passed as LitePal's eager flag, so the rows are loaded only when it is
        // true.
        return DataSupport.find(OrderContent.class, id, isGetRows);
    }

    /**
     * Null or unsaved contents are skipped; the rows are removed by their ordercontent_id key
     * before the content itself.
     */
    void deleteOrderContent(OrderContent orderContent) {
        if(orderContent == null || !orderContent.isSaved()) {
            return;
        }
        if(orderContent.getRows().size() > 0) {
            DataSupport.deleteAll(OrderRow.class, "ordercontent_id=?", orderContent.getId()+"");

        }
        DataSupport.delete(OrderContent.class, orderContent.getId());
    }

    /**
     * Resets the total to 0.0, deletes the stored signature, clears the remark and sets count to
     * zero on both stored and loaded rows, then saves and returns the same object.
     */
    public OrderContent clearOrderContentTemplateWithOrderTask(String activityId, OrderContent orderContent) {
        orderContent.setTotal_price(0.0);
        if(orderContent.getOrder_signature() != null) {
            orderContent.getOrder_signature().delete();
            orderContent.setOrder_signature(null);
        }
        orderContent.setOrder_salesman_remark(null);
        OrderRow updateRow = new OrderRow();
        // A plain setCount(0) is a default value that LitePal leaves out of updates, so
        // setToDefault is what makes updateAll write count on every row of the activity.
        updateRow.setToDefault("count");
        updateRow.updateAll("activity_id = ?", activityId);
        for(OrderRow row : orderContent.getRows()) {
            row.setCount(0);
        }
        orderContent.save();
        return orderContent;
    }
}
