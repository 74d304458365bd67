package com.galdelio.sszq.common.constants;

// 应用版本相关
public final class ProjectPageNames {
    // 普通版
    public static final String APP_PACKET_NAME = "com.galdelio.shunshouzhuanqian";
    // 普通版(马甲)
    public static final String APP_EN_PACKET_NAME = "com.galdelio.shunshouzhuanqian_en";
    // 散户版
    public static final String APP_PRO_PACKET_NAME = "com.galdelio.shunshouzhuanqian_pro";
    // 散户版(马甲)
    public static final String APP_EN_PRO_PACKET_NAME = "com.galdelio.shunshouzhuanqian_en_pro";
    // 定制客户普通版
    public static final String APP_MENGNIU_PACKET_NAME = "com.galdelio.mengniu";
    // 定制客户经销商版
    public static final String APP_MENGNIU_DEALER_PACKET_NAME = "com.galdelio.mengniu_dealer";
}
