/*
 * Export view of an AdvItem that carries one extra string, advPlaceId_result, beside the copied
 * bean properties. The static factory copies every matching property from an AdvItem and then sets
 * the extra field. toExportMap flattens the result into string pairs.
 */
package com.mimevan.framework.middletier.model;

import com.google.common.collect.Maps;
import com.mimevan.framework.baselib.util.base.DateUtils;
import com.mimevan.framework.middletier.base.IExportable;

import java.util.Map;

import org.springframework.beans.BeanUtils;

public class AdvItemResult extends AdvItem implements IExportable{
	
	/**
	 * Extra value carried with the copied ad item; it is set only through the factory or the
	 * setter.
	 */
	private String advPlaceId_result;

	public String getAdvPlaceId_result() {
		return advPlaceId_result;
	}

	public void setAdvPlaceId_result(String advPlaceId_result) {
		this.advPlaceId_result = advPlaceId_result;
	}
	
	/**
	 * BeanUtils copies the readable source properties onto the new instance before the extra field
	 * is set, so each call builds an independent result object.
	 */
	public static AdvItemResult toAdvItemResult(AdvItem source, String advPlaceId_result) {
		AdvItemResult result = new AdvItemResult();
		BeanUtils.copyProperties(source, result);
		result.setAdvPlaceId_result(advPlaceId_result);
		return result;
	}

	@Override
	public Map<String, String> toExportMap() {
		Map<String, String> map = Maps.newHashMap();
		// getAdvPlaceId() must be non-null here because toString is called on it directly. The
		// other values go into the map unchanged, so the map can hold null values.
		map.put("advPlaceId", this.getAdvPlaceId().toString());
		map.put("name", this.getName());
		map.put("url", this.getUrl());
		map.put("pic", this.getPic());
		map.put("seq", String.valueOf(this.getSeq()));
		map.put("createtime", DateUtils.toDateTimeString(this.getCreatetime()));
		map.put("begintime", DateUtils.toDateTimeString(this.getBegintime()));
		map.put("endtime", DateUtils.toDateTimeString(this.getEndtime()));
		map.put("advPlaceId_result", this.getAdvPlaceId_result());
		return map;
	}
	
	
}
