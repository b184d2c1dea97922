package com.mimevan.framework.model;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.mimevan.framework.baselib.util.base.JSONUtils;

import java.util.List;
import java.util.Map;

/**
 * A named option list built from an enum: the options in order, and a value to name map.
 */
public class DataSource {
    private String name;
    private List<DataSourceOption> list = Lists.newArrayList();
    private Map<Object, String> map = Maps.newLinkedHashMap();
    private String enumString;

    /**
     * Called once the options are added: names the list and renders the map as JSON.
     */
    public void init(String name) {
        this.name = name;
        this.enumString = JSONUtils.toJson(map);
    }

    public String getName() {
        return name;
    }

    public List<DataSourceOption> getList() {
        return list;
    }

    public Map<Object, String> getMap() {
        return map;
    }

    public String getEnumString() {
        return enumString;
    }
}
