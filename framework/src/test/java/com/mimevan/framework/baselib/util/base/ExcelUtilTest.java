/*
 * Checks that ExcelUtil.readExcelFile reads both the .xls and .xlsx formats from a given start row
 * and closes the file afterwards. write builds the same sheet in either format: a title row, then
 * a row with a text, a number and a formatted date. It then saves the workbook to a temp file.
 */
package com.mimevan.framework.baselib.util.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import com.google.common.collect.Lists;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Calendar;
import java.util.List;

import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.CellStyle;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.junit.Test;

public class ExcelUtilTest {

    private File write(org.apache.poi.ss.usermodel.Workbook wb, String suffix) throws Exception {
        Sheet sheet = wb.createSheet("s");
        sheet.createRow(0).createCell(0).setCellValue("标题");
        Row row = sheet.createRow(1);
        row.createCell(0).setCellValue("张三");
        row.createCell(1).setCellValue(12);
        Calendar c = Calendar.getInstance();
        c.set(2017, Calendar.MARCH, 4, 5, 6, 7);
        // Milliseconds are zeroed so the cell holds exactly 2017-03-04 05:06:07.
        c.set(Calendar.MILLISECOND, 0);
        Cell date = row.createCell(2);
        CellStyle style = wb.createCellStyle();
        style.setDataFormat(wb.getCreationHelper().createDataFormat().getFormat("yyyy-mm-dd hh:mm:ss"));
        date.setCellStyle(style);
        date.setCellValue(c.getTime());
        File file = File.createTempFile("excel", suffix);
        file.deleteOnExit();
        try (FileOutputStream out = new FileOutputStream(file)) {
            wb.write(out);
        }
        return file;
    }

    @Test
    public void readsXlsAndXlsxFromStartRow() throws Exception {
        File xlsFile = write(new HSSFWorkbook(), ".xls");
        // Start row 1 skips the title row, leaving one data row.
        List<List<String>> xls = new ExcelUtil().readExcelFile(xlsFile, 1);
        assertEquals(1, xls.size());
        assertEquals(Lists.newArrayList("张三", "12", "2017-03-04 05:06:07"), xls.get(0));

        File xlsxFile = write(new XSSFWorkbook(), ".xlsx");
        List<List<String>> xlsx = new ExcelUtil().readExcelFile(xlsxFile, 1);
        assertEquals(1, xlsx.size());
        // The number 12 is read as "12" from .xls but as "12.0" from .xlsx, so the two formats
        // render numbers differently.
        assertEquals(Lists.newArrayList("张三", "12.0", "2017-03-04 05:06:07"), xlsx.get(0));
        // On Linux each entry in /proc/self/fd links to a file this process has open. No entry
        // resolving to either workbook shows that reading closed them.
        for (File fd : new File("/proc/self/fd").listFiles()) {
            assertNotEquals(xlsFile.getCanonicalPath(), fd.getCanonicalPath());
            assertNotEquals(xlsxFile.getCanonicalPath(), fd.getCanonicalPath());
        }
    }
}
