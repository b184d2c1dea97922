package com.mimevan.framework.coreservice.export;

import com.google.common.collect.Lists;
import com.mimevan.framework.model.SearchCondition;

import java.util.List;

/**
 * An export request, bound from request parameters: the search to export, the file type, the column
 * titles and the keys of toExportMap that fill them, e.g.
 * {@code exportType=EXCEL&columns=名称,编码&columnCodes=name,code&index=0&size=100}.
 */
public class ExportCondition extends SearchCondition {

    public enum ExportType {
        EXCEL, PDF
    }

    /**
     * Defaults are Excel and empty column lists, so a request without these parameters exports no
     * columns.
     */
    private ExportType exportType = ExportType.EXCEL;
    private List<String> columns = Lists.newArrayList();
    private List<String> columnCodes = Lists.newArrayList();

    public ExportType getExportType() {
        return exportType;
    }

    public void setExportType(ExportType exportType) {
        this.exportType = exportType;
    }

    public List<String> getColumns() {
        return columns;
    }

    public void setColumns(List<String> columns) {
        this.columns = columns;
    }

    public List<String> getColumnCodes() {
        return columnCodes;
    }

    public void setColumnCodes(List<String> columnCodes) {
        this.columnCodes = columnCodes;
    }

    /**
     * Returns this same object, not a copy, so paging and filter fields set here are the ones
     * searched.
     */
    public SearchCondition toSearchCondition() {
        return this;
    }
}
