/*
 * Turns rows into an Excel or PDF download. It builds a Spring MVC model with a "columns" header
 * list and a "data" list of string rows, then pairs that model with a ContentExcelView or a
 * ContentPdfView. One overload projects IExportable objects onto the requested columns; the other
 * takes ready-made rows and always chooses Excel.
 */
package com.mimevan.framework.coreservice.export;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.mimevan.framework.middletier.base.IExportable;

import java.util.List;
import java.util.Map;

import javax.annotation.PostConstruct;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;
import org.springframework.web.servlet.ModelAndView;

@Service
public class ExportService {
    private static Logger log = LoggerFactory.getLogger(ExportService.class);

    @PostConstruct
    private void init(){
    }

    public ModelAndView export(ExportCondition ec, List<? extends IExportable> list) {
        log.info(String.format("export file. type : [%s]", ec.getExportType()));
        Map<String,Object> model = Maps.newHashMap();
        model.put("columns", ec.getColumns());
        List<List<String>> data = Lists.newArrayList();
        // Each item becomes one row whose cells follow getColumnCodes order, and a code missing
        // from the export map gives a null cell: codes [name, age] with map {name=A} give [A,
        // null].
        for(IExportable ai : list){
            Map<String,String> exportMap = ai.toExportMap();
            List<String> obj = Lists.newArrayList();
            for(String id : ec.getColumnCodes()){
                obj.add(exportMap.get(id));
            }
            data.add(obj);
        }
        model.put("data", data);

        // EXCEL picks the Excel view and every other type falls through to PDF; a null type throws
        // NullPointerException from the enum switch.
        switch (ec.getExportType()) {
            case EXCEL:
                return new ModelAndView(new ContentExcelView(), model);
            default:
                return new ModelAndView(new ContentPdfView(), model);
        }
    }

    public ModelAndView export(List<String> columns, List<List<String>> data) {
        log.info(String.format("export file. type : [%s]", "EXCEL"));
        Map<String,Object> model = Maps.newHashMap();
        model.put("columns", columns);
        model.put("data", data);
        return new ModelAndView(new ContentExcelView(), model);
    }
}
