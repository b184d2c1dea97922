/*
 * Sex values 1 male, 2 female and 3 unknown with Chinese labels; BaseDataSourceManager registers
 * this enum's DataSource under Name.
 */
package com.mimevan.framework.def;

import com.mimevan.framework.model.DataSource;
import com.mimevan.framework.model.DataSourceOption;

public enum SexEnum {
    MALE("男", 1),FEMALE("女", 2), UNKNOWN("未知", 3);
    private final String name;
    private final int value;

    public final static String Name = "Sex";

    SexEnum(String name, int value) {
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
     * parse(3) yields UNKNOWN, but 0 or any other unlisted value yields null rather than UNKNOWN,
     * so callers must handle null.
     */
    public static SexEnum parse(int value) {
        for (SexEnum item : SexEnum.values()) {
            if (item.getValue() == value) {
                return item;
            }
        }

        return null;
    }

    /**
     * Builds one option per constant plus a value-to-label map, then finishes with init under the
     * key Sex.
     */
    public static DataSource toDataSource() {
        DataSource ds = new DataSource();
        for (SexEnum item : SexEnum.values()) {
            ds.getList().add(new DataSourceOption(item.getName(), item.getValue()));
            ds.getMap().put(item.getValue(), item.getName());
        }

        ds.init(SexEnum.Name);
        return ds;
    }
}
