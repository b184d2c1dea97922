/*
 * Defines the payment channels, each with a display label and a numeric code. toDataSource fills a
 * DataSource with a label/code option list in declaration order and a code-to-label map, then
 * calls init with the constant Name.
 */
package com.mimevan.framework.def;

import com.mimevan.framework.model.DataSource;
import com.mimevan.framework.model.DataSourceOption;

/**
 * Channels an order can be paid through.
 */
public enum PaymentChannelEnum {
    /**
     * Codes 1 to 3 must stay unique, because a duplicate would overwrite an earlier entry in the
     * DataSource map.
     */
    ALIPAY("支付宝", 1), WEIXIN("微信支付", 2), CASH("现金", 3);
    private final String name;
    private final int value;

    public final static String Name = "PaymentChannel";

    PaymentChannelEnum(String name, int value) {
        this.name = name;
        this.value = value;
    }

    public String getName() {
        return name;
    }

    public int getValue() {
        return value;
    }

    public static DataSource toDataSource() {
        DataSource ds = new DataSource();
        for (PaymentChannelEnum item : PaymentChannelEnum.values()) {
            ds.getList().add(new DataSourceOption(item.getName(), item.getValue()));
            ds.getMap().put(item.getValue(), item.getName());
        }

        // init runs only after both collections hold every channel.
        ds.init(PaymentChannelEnum.Name);
        return ds;
    }
}
