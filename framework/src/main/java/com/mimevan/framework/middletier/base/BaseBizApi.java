/*
 * Generic CRUD and export handlers that parse the request input, delegate to an IService and wrap
 * each result or failure in an ApiOutput. Read, update and delete all load the entity by id first
 * and answer NOT_EXIST when it is absent. Export runs the same service search and hands the page
 * content to ExportService.
 */
package com.mimevan.framework.middletier.base;

import com.mimevan.framework.baselib.util.base.JSONUtils;
import com.mimevan.framework.coreservice.export.ExportCondition;
import com.mimevan.framework.coreservice.export.ExportService;
import com.mimevan.framework.model.ApiCodeEnum;
import com.mimevan.framework.model.ApiOutput;
import com.mimevan.framework.model.SearchCondition;

import javax.servlet.http.HttpServletRequest;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.domain.Page;
import org.springframework.web.servlet.ModelAndView;

public abstract class BaseBizApi<T extends IModel, SearchT extends IExportable,ServiceT extends IService<T,SearchT>> {

    @Autowired
    ExportService exportService;

    /**
     * Neither service nor type is assigned here, so a subclass must set them before any handler
     * runs: every method uses service, and create needs type to deserialize.
     */
    protected ServiceT service;
    protected Class<T> type;

    public ApiOutput search(HttpServletRequest request, SearchCondition sc) {
        return new ApiOutput(service.search(sc));
    }

    public ApiOutput create(String data) {
    	T obj = JSONUtils.fromJson(data, type);
        // A null parse result is answered with PARAM_ERROR before the service is called.
        if (obj == null)
            return new ApiOutput(ApiCodeEnum.PARAM_ERROR);
        
        T result = service.create(obj);
        // A null from service.create is reported as EXIST, so services signal duplicates this way.
        if (result == null)
            return new ApiOutput(ApiCodeEnum.EXIST);
        else
            return new ApiOutput(result);
    }

    public ApiOutput read(String id) {
        T obj = service.read(id);
        if (obj != null)
            return new ApiOutput(obj);
        else
            return new ApiOutput(ApiCodeEnum.NOT_EXIST);
    }

    public ApiOutput update(String id, String data) {
        T obj = service.read(id);
        if (obj != null) {
            // Applies the parsed JSON object to the loaded entity through IModel.update and then
            // saves it, so the stored state is the base the changes are applied to.
            obj.update(JSONUtils.parse(data));
            return new ApiOutput(service.update(obj));
        }
        else
            return new ApiOutput(ApiCodeEnum.NOT_EXIST);
    }

    public ApiOutput delete(String id) {
        T obj = service.read(id);
        if (obj != null)
            return new ApiOutput(service.delete(obj));
        else
            return new ApiOutput(ApiCodeEnum.NOT_EXIST);

    }

    public ModelAndView export(HttpServletRequest request, ExportCondition ec) {
        // Only this page's content is exported, so the rows written are limited to the page that
        // the converted condition selects.
        Page<SearchT> airPage =service.search(ec.toSearchCondition());
        return exportService.export(ec,airPage.getContent());
    }

}
