/*
 * Spring MVC view that renders an export model into a single .xls sheet named "export", served as
 * the attachment export.xls. The model must hold a List<String> of header titles under "columns"
 * and a List<List<String>> of row values under "data". The header goes in the first row, and each
 * data entry becomes one row below it.
 */
package com.mimevan.framework.coreservice.export;

import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.springframework.web.servlet.view.document.AbstractXlsView;

/**
 * An .xls of the model's "columns" as the header row, then one row per entry of "data".
 */
public class ContentExcelView extends AbstractXlsView {

    @Override
    @SuppressWarnings("unchecked")
    protected void buildExcelDocument(Map<String, Object> model, Workbook workbook, HttpServletRequest request,
            HttpServletResponse response) {
        response.setHeader("Content-Disposition", "attachment; filename=export.xls");
        Sheet sheet = workbook.createSheet("export");
        // Both model entries must be present: a missing "columns" or "data" throws
        // NullPointerException, and wrong element types fail with ClassCastException.
        List<String> columns = (List<String>) model.get("columns");
        Row header = sheet.createRow(0);
        for (int i = 0; i < columns.size(); i++) {
            header.createCell(i).setCellValue(columns.get(i));
        }
        // Data rows start directly below the header. A row may hold more or fewer cells than the
        // header has titles.
        int rowNum = 1;
        for (List<String> data : (List<List<String>>) model.get("data")) {
            Row row = sheet.createRow(rowNum++);
            for (int i = 0; i < data.size(); i++) {
                row.createCell(i).setCellValue(data.get(i));
            }
        }
    }
}
