/*
 * Export view of a CmsCategory that adds a parentId_result string. The static factory copies the
 * bean properties and then sets that field.
 */
package com.mimevan.framework.middletier.model;

import com.mimevan.framework.middletier.base.IExportable;

import org.springframework.beans.BeanUtils;

public class CmsCategoryResult extends CmsCategory  implements IExportable{
	
	private String parentId_result;

	public String getParentId_result() {
		return parentId_result;
	}

	public void setParentId_result(String parentId_result) {
		this.parentId_result = parentId_result;
	}
	
	/**
	 * Returns a new instance, and the source category is left unchanged.
	 */
	public static CmsCategoryResult toCmsCategoryResult(CmsCategory source, String parentId_result) {
		CmsCategoryResult result = new CmsCategoryResult();
		BeanUtils.copyProperties(source, result);
		result.setParentId_result(parentId_result);
		return result;
	}
	
}
