/*
 * Event object that pairs an int action code, such as the four constants, with the TaskPoi it
 * concerns. Neither field is checked, so any int and a null TaskPoi are accepted.
 */
package com.galdelio.sszq.common.entities.eventBus;

import com.galdelio.sszq.common.entities.TaskPoi;

/**
 * 订单任务事件
 * 
 */
public class OrderTaskEvent {
    //认领门店
    public static final int CLAIM_SHOP = 0x001;
    //下单
    public static final int PLACE_ORDER = 0x002;
    //其他门店
    public static final int OTHER_SHOP = 0x003;
    //跳转到认领门店界面
    public static final int TO_CLAIM_SHOP_PAGE = 0x004;

    //事件类型
    private int eventType;
    //poi
    private TaskPoi taskPoi;

    /**
     * Leaves eventType at 0, which matches none of the constants, and taskPoi null until the
     * setters run.
     */
    public OrderTaskEvent() {
    }

    public OrderTaskEvent(int eventType, TaskPoi taskPoi) {
        this.eventType = eventType;
        this.taskPoi = taskPoi;
    }

    public int getEventType() {
        return eventType;
    }

    public void setEventType(int eventType) {
        this.eventType = eventType;
    }

    public TaskPoi getTaskPoi() {
        return taskPoi;
    }

    public void setTaskPoi(TaskPoi taskPoi) {
        this.taskPoi = taskPoi;
    }
}
