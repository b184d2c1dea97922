package com.mimevan.framework.model;

/**
 * One option of a named list: its display name, its value and, in a tree, its depth.
 */
public class DataSourceOption {
    private String name;
    private Object value;
    private int level;

    /**
     * Level stays 0 when not given, as in a flat list.
     */
    public DataSourceOption(String name, Object value) {
        this.name = name;
        this.value = value;
    }

    public DataSourceOption(String name, Object value, int level) {
        this(name, value);
        this.level = level;
    }

    public String getName() {
        return name;
    }

    public Object getValue() {
        return value;
    }

    public int getLevel() {
        return level;
    }
}
