/*
 * Export view of a CmsArticle that adds a categoryId_result string. The static factory copies the
 * bean properties and then sets that field.
 */
package com.mimevan.framework.middletier.model;

import com.mimevan.framework.middletier.base.IExportable;

import org.springframework.beans.BeanUtils;

public class CmsArticleResult extends CmsArticle  implements IExportable{
	
	private String categoryId_result;

	public String getCategoryId_result() {
		return categoryId_result;
	}

	public void setCategoryId_result(String categoryId_result) {
		this.categoryId_result = categoryId_result;
	}

	/**
	 * Returns a new instance, and the source article is left unchanged.
	 */
	public static CmsArticleResult toCmsArticleResult(CmsArticle source, String categoryId_result) {
		CmsArticleResult result = new CmsArticleResult();
		BeanUtils.copyProperties(source, result);
		result.setCategoryId_result(categoryId_result);
		return result;
	}
	
}
