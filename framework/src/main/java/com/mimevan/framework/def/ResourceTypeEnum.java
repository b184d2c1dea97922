/*
 * Resource kinds (text, image, file) with Chinese labels and the integer values 1 to 3. They can
 * be looked up from a value and exported as a DataSource registered under ResourceType.
 */
package com.mimevan.framework.def;

import com.mimevan.framework.model.DataSource;
import com.mimevan.framework.model.DataSourceOption;

public enum ResourceTypeEnum {
    TEXT("文本",1),
    IMAGE("图片",2),
    FILE("文件",3);
    private final String name;
    private final int value;

    public final static String Name = "ResourceType";

    ResourceTypeEnum(String name, int value) {
        this.name = name;
        this.value = value;
    }

    public String getName() {
        return name;
    }

    public int getValue() {
        return value;
    }

    /**
     * Returns the constant whose value matches, so 2 gives IMAGE, while 0, 4 or any other value
     * outside 1 to 3 gives null.
     */
    public static ResourceTypeEnum parse(int value) {
        for (ResourceTypeEnum item : ResourceTypeEnum.values()) {
            if (item.getValue() == value) {
                return item;
            }
        }

        return null;
    }
    /**
     * Adds one option per constant in declaration order, fills a value-to-label map, then calls
     * init with Name once both are complete.
     */
    public static DataSource toDataSource() {
        DataSource ds = new DataSource();
        for (ResourceTypeEnum item : ResourceTypeEnum.values()) {
            ds.getList().add(new DataSourceOption(item.getName(), item.getValue()));
            ds.getMap().put(item.getValue(), item.getName());
        }

        ds.init(ResourceTypeEnum.Name);
        return ds;
    }
}
