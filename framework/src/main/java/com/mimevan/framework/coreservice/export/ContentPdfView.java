/*
 * Spring MVC view that renders the same "columns" and "data" model as the Excel view into a PDF
 * table, served as export.pdf. Cells fill the table left to right and wrap to a new row after each
 * header-width count. Each data entry therefore lines up only if it holds exactly as many values
 * as there are columns.
 */
package com.mimevan.framework.coreservice.export;

import com.lowagie.text.Document;
import com.lowagie.text.DocumentException;
import com.lowagie.text.pdf.PdfPTable;
import com.lowagie.text.pdf.PdfWriter;

import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.web.servlet.view.document.AbstractPdfView;

/**
 * A PDF table of the model's "columns" as the header, then one row per entry of "data".
 */
public class ContentPdfView extends AbstractPdfView {

    @Override
    @SuppressWarnings("unchecked")
    protected void buildPdfDocument(Map<String, Object> model, Document document, PdfWriter writer,
            HttpServletRequest request, HttpServletResponse response) throws DocumentException {
        response.setHeader("Content-Disposition", "attachment; filename=export.pdf");
        List<String> columns = (List<String>) model.get("columns");
        // PdfPTable needs at least one column, so an empty columns list still gives a one-column
        // table.
        PdfPTable table = new PdfPTable(Math.max(1, columns.size()));
        // Marks the first row as the header, which is repeated at the top of each page when the
        // table spans pages.
        table.setHeaderRows(1);
        for (String column : columns) {
            table.addCell(column);
        }
        for (List<String> data : (List<List<String>>) model.get("data")) {
            for (String cell : data) {
                table.addCell(cell == null ? "" : cell);
            }
        }
        document.add(table);
    }
}
