/*
 * Lookup contract for named option lists, value id lists, enum strings and value labels;
 * BaseDataSourceManager returns null for names it does not handle.
 */
package com.mimevan.framework.middletier.base;

import com.mimevan.framework.model.DataSourceOption;

import java.util.List;
import java.util.Map;

public interface IDataSourceManager {
    List<DataSourceOption> getFullList(String name);
    List<DataSourceOption> getList(String name, Map<String, String> requestParamMap);

    List<Long> getValue(String name,String value);

    String getDataSourceString(String name);
    String getValueName(String name, String value);
}
