/*
 * Generic CRUD, search and export API for one model type that delegates storage to a typed
 * IService. Create, read, update and delete return an ApiOutput holding either the result object
 * or a status code: PARAM_ERROR, EXIST or NOT_EXIST. Update and delete first look up the record,
 * so a missing id never reaches the service. Export runs the service search and passes the page
 * content to the injected ExportService.
 */
package com.mimevan.framework.coreapi;

import com.mimevan.framework.baselib.util.base.JSONUtils;
import com.mimevan.framework.coreservice.export.ExportCondition;
import com.mimevan.framework.coreservice.export.ExportService;
import com.mimevan.framework.middletier.base.IExportable;
import com.mimevan.framework.middletier.base.IModel;
import com.mimevan.framework.middletier.base.IService;
import com.mimevan.framework.model.ApiCodeEnum;
import com.mimevan.framework.model.ApiOutput;
import com.mimevan.framework.model.SearchCondition;

import javax.servlet.http.HttpServletRequest;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.domain.Page;
import org.springframework.web.servlet.ModelAndView;

public abstract class BaseBizApi<T extends IModel, SearchT extends IExportable, ServiceT extends IService<T, SearchT>> implements IBizApi {

    /**
     * service and type are not injected here; a subclass must set both before use. type is what
     * create(String) deserializes into.
     */
    protected ServiceT service;
    protected Class<T> type;

    @Autowired
    ExportService exportService;

    /**
     * The request is not used here; the condition goes straight to the service and its result is
     * wrapped as data.
     */
    public ApiOutput search(HttpServletRequest request, SearchCondition sc) {
        return new ApiOutput(service.search(sc));
    }

    // if failed -> exist info
    // if succeed -> new created obj
    public ApiOutput create(T obj) {
        if (obj == null) {
            return new ApiOutput(ApiCodeEnum.PARAM_ERROR);
        }

        T result = service.create(obj);

        // The service signals an existing record by returning null, which becomes EXIST rather
        // than an error.
        if (result == null) {
            return new ApiOutput(ApiCodeEnum.EXIST);
        } else {
            return new ApiOutput(result);
        }
    }

    public ApiOutput create(String data) {
        // If the JSON gives no object, create(T) returns PARAM_ERROR.
        T obj = JSONUtils.fromJson(data, type);
        return create(obj);
    }

    // no record -> return not exist info
    public ApiOutput read(String id) {
        T obj = service.read(id);

        if (obj != null) {
            return new ApiOutput(obj);
        } else {
            return new ApiOutput(ApiCodeEnum.NOT_EXIST);
        }
    }

    // no record -> return not exist info
    public ApiOutput update(String id, String data) {
        T obj = service.read(id);
        if (obj != null) {
            // The JSON is applied onto the stored object through IModel.update, so only fields
            // handled there change before the service saves it.
            obj.update(JSONUtils.parse(data));
            return new ApiOutput(service.update(obj));
        } else {
            return new ApiOutput(ApiCodeEnum.NOT_EXIST);
        }
    }

    // NOT_EXIST -> return not exist info
    public ApiOutput delete(String id) {
        T obj = service.read(id);

        if (obj != null) {
            return new ApiOutput(service.delete(obj));
        } else {
            return new ApiOutput(ApiCodeEnum.NOT_EXIST);
        }
    }

    public ModelAndView export(HttpServletRequest request, ExportCondition ec) {
        // Only getContent() of the returned page is exported, so the page settings in the
        // converted condition limit the rows.
        Page<SearchT> airPage = service.search(ec.toSearchCondition());
        return exportService.export(ec,airPage.getContent());
    }

}
