package com.mimevan.framework.def;

/**
 * Record status: VALID rows are live, DELETE rows are soft-deleted.
 */
public enum StatusEnum {
    /**
     * Has no Name or toDataSource, so BaseDataSourceManager never registers it.
     */
    VALID("有效", 1), DELETE("删除", 0);
    private final String name;
    private final int value;

    StatusEnum(String name, int value) {
        this.name = name;
        this.value = value;
    }

    public String getName() {
        return name;
    }

    public int getValue() {
        return value;
    }
}
