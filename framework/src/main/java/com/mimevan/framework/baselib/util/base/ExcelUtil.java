/*
 * Reads the first sheet of an Excel file into a list of rows of cell text, skipping a given number
 * of leading rows. readExcelFile first tries the legacy binary format through JExcelApi. If that
 * yields no workbook, it reopens the file with POI as the XML-based format, and a null result
 * there fails the precondition check with a NullPointerException. Both readers turn date cells
 * into "yyyy-MM-dd HH:mm:ss" text. The binary reader pads every row to the sheet's column count,
 * while the XML reader stops each row at its own last cell.
 */
package com.mimevan.framework.baselib.util.base;

import com.google.common.base.Preconditions;
import com.google.common.io.Closeables;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import jxl.CellType;
import jxl.DateCell;
import jxl.Sheet;
import jxl.Workbook;
import jxl.read.biff.BiffException;

import org.apache.poi.hssf.usermodel.HSSFDateUtil;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.xssf.usermodel.XSSFSheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.joda.time.DateTime;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * @Description 读入excel文件解析
 */

public class ExcelUtil {

    private static final Logger logger = LoggerFactory.getLogger(ExcelUtil.class);

    /**
     * @param excelFile excel文件
     * @return List <List < String>> 
     */
    public List<List<String>> readExcelFile(File excelFile, int startRow) {

        Workbook workbook = null;
        XSSFWorkbook xlsxWorkbook = null;
        List<List<String>> list = null;
        // Null here means the file could not be opened or is not a binary workbook, and either
        // case gets a second try as the XML format.
        workbook = getExcelWorkbook97(excelFile);
        if (null == workbook) {
            xlsxWorkbook = getExcelWorkbook2007(excelFile);
            // Throws NullPointerException with this message when neither format could be read.
            Preconditions.checkNotNull(xlsxWorkbook, "excel2007 workbook is not exist or null");
            list = getWorkBookContent2007(xlsxWorkbook, startRow);
            logger.info("readFile(File) 2007 - List<List<String>> list={}", list.size());
            return list;
        }
        list = getWorkBookContent97(workbook, startRow);
        // Closed only after every cell's text has been copied into the list.
        workbook.close();
        logger.info("readFile(File) 97 - List<List<String>> list={}", list.size());
        return list;
    }

    /**
     * @param xlsxWorkbook
     * @return List <List<String>> 
     */
    private List<List<String>> getWorkBookContent2007(XSSFWorkbook xlsxWorkbook, int startRow) {
        List<List<String>> list = new ArrayList<List<String>>();
        XSSFSheet sheet = xlsxWorkbook.getSheetAt(0);
        int i = 0;
        // The POI row iterator yields only rows that exist in the file, so blank rows are skipped
        // and startRow counts existing rows, not sheet row indexes.
        for (Row row : sheet) {
            // Rows before startRow are counted and dropped, so startRow 1 skips one header row.
            if (i < startRow) {
                i++;
                continue;
            }
            i++;
            List<String> rowList = new ArrayList<String>();

            // getLastCellNum is one past the last cell index (cells A to C give 3); it is -1 for a
            // row with no cells, which therefore becomes an empty list.
            for (int cn = 0; cn < row.getLastCellNum(); cn++) {
                // Missing cells come back blank instead of null, giving "" and keeping later
                // columns in position.
                Cell cell = row.getCell(cn, Row.CREATE_NULL_AS_BLANK);
                String str = "";
                // Formula, blank and error cells match no case and stay as the empty string.
                switch (cell.getCellType()) {
                    case Cell.CELL_TYPE_STRING:
                        str = cell.getStringCellValue();
                        break;
                    case Cell.CELL_TYPE_NUMERIC:
                        // Date-formatted numbers become local-time text; other numbers use the
                        // double's string form, so 42 gives "42.0".
                        if (HSSFDateUtil.isCellDateFormatted(cell)) {
                            Date d = cell.getDateCellValue();
                            DateTime dateTime = new DateTime(d);
                            str = dateTime.toString("yyyy-MM-dd HH:mm:ss");
                        } else {
                            str = cell.getNumericCellValue() + "";
                        }
                        break;
                    case Cell.CELL_TYPE_BOOLEAN:
                        str = cell.getBooleanCellValue() + "";
                        break;
                }
                logger.debug("excel 2007 cell content ={}", str);
                rowList.add(str);
            }
            list.add(rowList);
        }
        return list;
    }

    /**
     * @param workbook
     * @return List<List<String>> 
     */
    private List<List<String>> getWorkBookContent97(Workbook workbook, int startRow) {
        Sheet sheet = workbook.getSheet(0);
        Preconditions.checkNotNull(sheet, "work sheet is null");
        List<List<String>> list = new ArrayList<List<String>>();
        // getRows and getColumns give the sheet's full extent, so every row is padded to the
        // widest column count.
        int rows = sheet.getRows();
        logger.info("getWorkBookContent(Workbook, int) - int rows={}", rows);
        int cols = sheet.getColumns();
        logger.info("getWorkBookContent(Workbook, int) - int cols={}", cols);
        List<String> rowList = null;
        // Starts at row index startRow directly, so, unlike the XML reader, empty rows in between
        // are kept as rows of empty strings.
        for (int i = startRow; i < rows; i++) {
            rowList = new ArrayList<String>();
            for (int j = 0; j < cols; j++) {
                String content = "";
                // Date cells use the same pattern as the XML reader, so both formats give matching
                // text; other types use JExcelApi's displayed contents.
                if (sheet.getCell(j, i).getType() == CellType.DATE) {
                    DateCell dc = (DateCell) sheet.getCell(j, i);
                    DateTime dateTime = new DateTime(dc.getDate());
                    content = dateTime.toString("yyyy-MM-dd HH:mm:ss");
                } else {
                    content = sheet.getCell(j, i).getContents();
                }
                logger.debug("getWorkBookContent(Workbook, int) - String content={}", content);
                rowList.add(content);
            }
            list.add(rowList);
        }
        return list;
    }

    /**
     * @param excelFile
     * @return Workbook
     */
    private Workbook getExcelWorkbook97(File excelFile) {
        // Both exceptions are swallowed so the caller falls back to the XML parser; the stream is
        // closed either way, as the workbook is read whole.
        Workbook workbook = null;
        InputStream is = null;
        try {
            is = new FileInputStream(excelFile);
            // A file that is not in the binary format throws BiffException here, which leaves
            // workbook null.
            workbook = Workbook.getWorkbook(is);
        } catch (BiffException e) {
            // try 2007
        } catch (IOException e) {
            // try 2007
        } finally {
            Closeables.closeQuietly(is);
        }
        return workbook;
    }

    /**
     * @param excelFile
     * @return XSSFWorkbook
     */
    private XSSFWorkbook getExcelWorkbook2007(File excelFile) {
        FileInputStream fis = null;
        XSSFWorkbook workbook = null;
        try {
            fis = new FileInputStream(excelFile);
            // Any read failure is logged and null is returned, which readExcelFile turns into the
            // precondition failure.
            workbook = new XSSFWorkbook(fis);
        } catch (FileNotFoundException e) {
            logger.warn("FileNotFoundException-{}", e);
        } catch (IOException e) {
            logger.warn("FileNotFoundException-{}", e);
        } finally {
            Closeables.closeQuietly(fis);
        }
        return workbook;
    }
}
