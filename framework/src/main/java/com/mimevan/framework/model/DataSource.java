package com.mimevan.framework.model;

import com.google.common.collect.Lists;
import com.mimevan.framework.baselib.util.base.JSONUtils;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * A named option list built from an enum: the options in order, and a value to name map.
 */
public class DataSource {
    private String name;
    private List<DataSourceOption> list = Lists.newArrayList();
    /**
     * Keyed by the value's text, so a value read from a request ("1") finds what an enum put (1).
     */
    private Map<Object, String> map = new LinkedHashMap<Object, String>() {
        @Override
        public String put(Object key, String value) {
            // String.valueOf makes 1 and "1" the same key. A later put with either replaces the
            // name but keeps the first position. Only put and get convert the key; containsKey and
            // remove compare the key as given.
            return super.put(String.valueOf(key), value);
        }

        @Override
        public String get(Object key) {
            return super.get(String.valueOf(key));
        }
    };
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
