/*
 * Fills Excel templates and reads Excel files into beans with JXLS, working on file paths and
 * reporting success as a boolean. exportExcel renders the template at inputPath into outPath using
 * the values in context; importExcel builds a reader from an XML mapping file and fills the given
 * beans map from the workbook.
 */
package com.mimevan.framework.coreservice;

import com.mimevan.framework.baselib.util.base.FsUtils;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Map;

import org.jxls.common.Context;
import org.jxls.reader.ReaderBuilder;
import org.jxls.reader.XLSReadStatus;
import org.jxls.reader.XLSReader;
import org.jxls.util.JxlsHelper;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;

@Service
public class ExcelService {
    private static Logger log = LoggerFactory.getLogger(ExcelService.class);

    public boolean exportExcel(String inputPath, String outPath, Context context) {
        try (InputStream input = new FileInputStream(inputPath)) {
            // Any existing output file is removed before it is rewritten; this runs only once the
            // template has opened, so a missing template leaves the old output untouched.
            FsUtils.fileDel(outPath);
            try (OutputStream output = new FileOutputStream(outPath)) {
                JxlsHelper.getInstance().processTemplate(input, output, context);
            }
            return true;
        } catch (IOException e) {
            // IOException becomes false without logging; runtime exceptions from JXLS propagate to
            // the caller.
            return false;
        }
    }

    public boolean importExcel(String xmlConfigPath, String inputPath, Map beans) {
        try (InputStream isXml = new FileInputStream(xmlConfigPath);) {
            XLSReader mainReader = ReaderBuilder.buildFromXML(isXml);
            try (InputStream is = new FileInputStream(inputPath)) {
                XLSReadStatus readStatus = mainReader.read(is, beans);
                // The result is JXLS's own read status; any exception while loading the mapping or
                // reading the workbook is logged and turned into false.
                return readStatus.isStatusOK();
            }
        } catch (Exception e) {
            log.error("importExcel", e);
        }
        return false;
    }
}
