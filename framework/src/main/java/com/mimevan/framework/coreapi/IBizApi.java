/*
 * Contract that BizApiManager calls on each registered bean. Data and ids arrive as strings; every
 * operation returns an ApiOutput, except export, which returns a view.
 */
package com.mimevan.framework.coreapi;

import com.mimevan.framework.coreservice.export.ExportCondition;
import com.mimevan.framework.model.ApiOutput;
import com.mimevan.framework.model.SearchCondition;

import javax.servlet.http.HttpServletRequest;

import org.springframework.web.servlet.ModelAndView;

public interface IBizApi {

	ApiOutput search(HttpServletRequest request, SearchCondition sc);

	ApiOutput create(String data);

	ApiOutput read(String id);

	ApiOutput update(String id, String data);

	ApiOutput delete(String id);

	ModelAndView export(HttpServletRequest request, ExportCondition ec);

}
