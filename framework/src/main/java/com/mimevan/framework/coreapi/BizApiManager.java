/*
 * Finds every Spring bean annotated with @BizApi at startup and indexes it under a short lowercase
 * key. It then routes each generic CRUD, search or export call to the bean whose key matches the
 * entity name. The map is filled once in init() and only read afterwards. An unknown entity raises
 * IllegalArgumentException before any bean is called.
 */
package com.mimevan.framework.coreapi;

import com.google.common.base.Preconditions;
import com.google.common.collect.Maps;
import com.mimevan.framework.coreservice.export.ExportCondition;
import com.mimevan.framework.model.ApiOutput;
import com.mimevan.framework.model.SearchCondition;

import java.util.Map;

import javax.annotation.PostConstruct;
import javax.servlet.http.HttpServletRequest;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.ApplicationContext;
import org.springframework.stereotype.Service;
import org.springframework.web.servlet.ModelAndView;

@Service
public class BizApiManager {

	@Autowired
	private ApplicationContext context;

	protected Map<String, IBizApi> map = Maps.newHashMap();;

	@PostConstruct
	protected void init() {
		for (Map.Entry<String, Object> entry : context.getBeansWithAnnotation(BizApi.class).entrySet()) {
			String key = entry.getKey();
			// A trailing "Api" is dropped from the bean name, so bean "orderApi" or "OrderApi"
			// gets the key "order". When two beans reduce to the same key, the one put last
			// replaces the other.
			key = (key.endsWith("Api")) ? key.substring(0, key.length() - 3) : key;
			@SuppressWarnings("unchecked")
			IBizApi val = (IBizApi) entry.getValue();
			map.put(key.toLowerCase(), val);
		}
	}

	public ApiOutput search(HttpServletRequest request, SearchCondition sc, String entity) {
		// Lowercasing matches the key rule used in init(), so "Order" and "ORDER" both reach the
		// "order" bean. A null entity throws NullPointerException here.
		entity = entity.toLowerCase();
		Preconditions.checkArgument(map.containsKey(entity), "无对象");
		return map.get(entity).search(request, sc);
	}

	public ApiOutput create(String data, String entity) {
		entity = entity.toLowerCase();
		Preconditions.checkArgument(map.containsKey(entity), "无对象");
		return map.get(entity).create(data);
	}

	public ApiOutput read(HttpServletRequest request, String entity, String id) {
		entity = entity.toLowerCase();
		Preconditions.checkArgument(map.containsKey(entity), "无对象");
		return map.get(entity).read(id);
	}

	public ApiOutput update(String data, String entity, String id) {
		entity = entity.toLowerCase();
		Preconditions.checkArgument(map.containsKey(entity), "无对象");
		return map.get(entity).update(id, data);
	}

	public ApiOutput delete(HttpServletRequest request, String entity, String id) {
		entity = entity.toLowerCase();
		Preconditions.checkArgument(map.containsKey(entity), "无对象");
		return map.get(entity).delete(id);
	}

	public ModelAndView export(HttpServletRequest request, ExportCondition ec, String entity) {
		entity = entity.toLowerCase();
		Preconditions.checkArgument(map.containsKey(entity), "无对象");
		return map.get(entity).export(request, ec);
	}

}
