/*
 * Fills and deletes price contents through a lazily created singleton, using PriceRowDBHelper for
 * the rows and ColumnDefineDBHelper for the column definitions. The loaders take an already loaded
 * PriceContent and fill it in by activity and question id.
 */
package com.galdelio.sszq.common.localData;

import com.galdelio.sszq.common.entities.ColumnDefine;
import com.galdelio.sszq.common.entities.PriceContent;

import org.litepal.crud.DataSupport;

public class PriceContentDBHelper {
    private static volatile PriceContentDBHelper instance;
    public static PriceContentDBHelper getInstance() {
        if (instance == null) {
            synchronized (PriceContentDBHelper.class) {
                if (instance == null) {
                    instance = new PriceContentDBHelper();
                }
            }
        }
        return instance;
    }
    private PriceContentDBHelper(){

    }

    /**
     * Fills the given object in place and returns it; null in gives null out. The column
     * definitions are always reloaded, and the rows only when isGetRows is true.
     */
    PriceContent getPriceContent(PriceContent priceContent, String activityId, String questionId, boolean isGetRows) {
        if(priceContent == null) {
            return null;
        }
        if(isGetRows) {
            priceContent.setRows(PriceRowDBHelper.getInstance().getPriceRows(activityId, questionId));

        }
        priceContent.setColumn_defines(ColumnDefineDBHelper.getInstance().getColumnDefines(activityId, questionId));
        return priceContent;
    }

    /**
     * Null or unsaved contents are skipped. Column definitions are removed by their
     * pricecontent_id key and rows through PriceRowDBHelper, both before the content itself is
     * deleted.
     */
    synchronized void deletePriceContent(PriceContent priceContent) {
        if(priceContent == null || !priceContent.isSaved()) {
            return;
        }
        if(priceContent.getColumn_defines().size() > 0) {
            DataSupport.deleteAll(ColumnDefine.class, "pricecontent_id=?", priceContent.getId()+"");
        }
        if(priceContent.getRows().size() > 0) {
            PriceRowDBHelper.getInstance().deletePriceRows(priceContent.getRows());
        }
        priceContent.delete();
    }

    // 获得存放的答案值
    PriceContent getPriceContentAnswer(PriceContent priceContent, String activityId, String questionId) {
        if(priceContent == null) {
            return null;
        }
        // Only the rows are replaced, with the stored answer rows; the column definitions are left
        // as they were.
        priceContent.setRows(PriceRowDBHelper.getInstance().getPriceRowsAnswer(activityId, questionId));
        return priceContent;
    }
}
