/*
 * Round-trips spreadsheets through ExcelService. A helper writes a one-sheet workbook with a
 * header row and one data row. Given placeholders, the helper also attaches jx cell comments so
 * the file serves as a JXLS template, which exportExcel fills from a Context holding two Item
 * beans. Given plain values, the helper makes input for importExcel, which follows an XML mapping
 * to turn rows into Item beans appended to the list in the beans map. Both directions also check
 * that a missing template or mapping path gives false rather than an exception.
 */
package com.mimevan.framework.coreservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.google.common.base.Charsets;
import com.google.common.collect.Lists;
import com.google.common.io.Files;
import com.mimevan.framework.TestApplication;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.poi.ss.usermodel.ClientAnchor;
import org.apache.poi.ss.usermodel.Comment;
import org.apache.poi.ss.usermodel.Drawing;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.jxls.common.Context;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.test.context.junit4.SpringRunner;

@RunWith(SpringRunner.class)
@SpringBootTest(classes = TestApplication.class)
public class ExcelServiceTest {

    /**
     * Bean read by the template expressions and filled by the import mapping; the public
     * no-argument constructor and setters let the reader create it from its class name and set
     * name and count.
     */
    public static class Item {
        private String name;
        private Integer count;

        public Item() {
        }

        public Item(String name, Integer count) {
            this.name = name;
            this.count = count;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public Integer getCount() {
            return count;
        }

        public void setCount(Integer count) {
            this.count = count;
        }
    }

    @Autowired
    private ExcelService excelService;

    /**
     * Attaches a comment spanning two rows and two columns from the given cell; JXLS reads its
     * commands from such comments, and the cell must already exist or getCell returns null.
     */
    private static void comment(Workbook wb, Sheet sheet, Row row, int col, String text) {
        Drawing drawing = sheet.createDrawingPatriarch();
        ClientAnchor anchor = wb.getCreationHelper().createClientAnchor();
        anchor.setRow1(row.getRowNum());
        anchor.setCol1(col);
        anchor.setRow2(row.getRowNum() + 2);
        anchor.setCol2(col + 2);
        Comment comment = drawing.createCellComment(anchor);
        comment.setString(wb.getCreationHelper().createRichTextString(text));
        row.getCell(col).setCellComment(comment);
    }

    /**
     * Only values starting with ${ get commands: the area on A1 covers A1:B2, and the each on A2
     * repeats row 2 once per element of items, bound as item.
     */
    private static File workbook(String a2, String b2) throws Exception {
        Workbook wb = new XSSFWorkbook();
        Sheet sheet = wb.createSheet("Sheet1");
        Row head = sheet.createRow(0);
        head.createCell(0).setCellValue("名称");
        head.createCell(1).setCellValue("数量");
        Row row = sheet.createRow(1);
        row.createCell(0).setCellValue(a2);
        row.createCell(1).setCellValue(b2);
        if (a2.startsWith("${")) {
            comment(wb, sheet, head, 0, "jx:area(lastCell=\"B2\")");
            comment(wb, sheet, row, 0, "jx:each(items=\"items\" var=\"item\" lastCell=\"B2\")");
        }
        File file = File.createTempFile("excel", ".xlsx");
        file.deleteOnExit();
        try (FileOutputStream out = new FileOutputStream(file)) {
            wb.write(out);
        }
        return file;
    }

    @Test
    public void exportsThroughATemplateAndImportsThroughAMapping() throws Exception {
        File template = workbook("${item.name}", "${item.count}");
        File out = File.createTempFile("export", ".xlsx");
        out.deleteOnExit();
        Context context = new Context();
        context.putVar("items", Lists.newArrayList(new Item("苹果", 3), new Item("梨", 5)));
        assertTrue(excelService.exportExcel(template.getPath(), out.getPath(), context));
        // The two items expand the template row into rows 2 and 3, so row index 1 holds the first
        // item and index 2 the second, whose count must be written as a number.
        try (Workbook wb = new XSSFWorkbook(new FileInputStream(out))) {
            Sheet sheet = wb.getSheetAt(0);
            assertEquals("苹果", sheet.getRow(1).getCell(0).getStringCellValue());
            assertEquals(5, (int) sheet.getRow(2).getCell(1).getNumericCellValue());
        }
        assertFalse(excelService.exportExcel(template.getPath() + ".missing", out.getPath(), context));

        File mapping = File.createTempFile("mapping", ".xml");
        mapping.deleteOnExit();
        // The mapping reads row 0 as a fixed section, then loops from row 1, creating an Item of
        // varType per row and filling name and count from columns 0 and 1; the loop stops at the
        // first row whose first cell is empty.
        Files.write("<workbook><worksheet name=\"Sheet1\">"
                + "<section startRow=\"0\" endRow=\"0\"/>"
                + "<loop startRow=\"1\" endRow=\"1\" items=\"items\" var=\"item\" varType=\"" + Item.class.getName() + "\">"
                + "<section startRow=\"1\" endRow=\"1\"><mapping row=\"1\" col=\"0\">item.name</mapping>"
                + "<mapping row=\"1\" col=\"1\">item.count</mapping></section>"
                + "<loopbreakcondition><rowcheck offset=\"0\"><cellcheck offset=\"0\"></cellcheck></rowcheck></loopbreakcondition>"
                + "</loop></worksheet></workbook>", mapping, Charsets.UTF_8);
        List<Item> items = Lists.newArrayList();
        Map<String, Object> beans = new HashMap<>();
        beans.put("items", items);
        // The input has one data row, so exactly one Item is appended, and its text cell "7" must
        // arrive as Integer 7.
        assertTrue(excelService.importExcel(mapping.getPath(), workbook("香蕉", "7").getPath(), beans));
        assertEquals(1, items.size());
        assertEquals("香蕉", items.get(0).getName());
        assertEquals(Integer.valueOf(7), items.get(0).getCount());
        assertFalse(excelService.importExcel(mapping.getPath() + ".missing", out.getPath(), beans));
    }
}
