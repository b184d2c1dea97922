/*
 * Defines the buyer-facing order statuses, each with a display label and a numeric code.
 * toDataSource fills a DataSource with a list of label/code options in declaration order and a map
 * from code to label. It calls init with the constant Name only after both collections are filled.
 */
package com.mimevan.framework.def;

import com.mimevan.framework.model.DataSource;
import com.mimevan.framework.model.DataSourceOption;

/**
 * Order statuses as shown to the buyer.
 */
public enum OrderShowStatusEnum {
    /**
     * Codes run from 1 to 5 in declaration order. They must stay unique, because they key the
     * DataSource map and a duplicate would overwrite a label.
     */
    WAIT_PAY("待付款", 1), WAIT_SEND("待发货", 2), WAIT_RECEIVE("待收货", 3), FINISHED("已完成", 4), CANCELED("已取消", 5);
    private final String name;
    private final int value;

    public final static String Name = "OrderShowStatus";

    OrderShowStatusEnum(String name, int value) {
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
        for (OrderShowStatusEnum item : OrderShowStatusEnum.values()) {
            ds.getList().add(new DataSourceOption(item.getName(), item.getValue()));
            ds.getMap().put(item.getValue(), item.getName());
        }

        // init runs last, after every option has been added to both the list and the map.
        ds.init(OrderShowStatusEnum.Name);
        return ds;
    }
}
