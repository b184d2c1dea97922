/*
 * Declares two beans of the generic entity API, one per CMS type. Each bean stores its service and
 * the entity's class into fields of BaseBizApi. The outer class only groups them. The test reaches
 * them as /api/cmsCategory and /api/cmsArticle.
 */
package com.mimevan.example;

import com.mimevan.framework.coreapi.BaseBizApi;
import com.mimevan.framework.coreapi.BizApi;
import com.mimevan.framework.middletier.model.CmsArticle;
import com.mimevan.framework.middletier.model.CmsArticleResult;
import com.mimevan.framework.middletier.model.CmsCategory;
import com.mimevan.framework.middletier.model.CmsCategoryResult;
import com.mimevan.framework.middletier.service.CmsArticleService;
import com.mimevan.framework.middletier.service.CmsCategoryService;

import org.springframework.stereotype.Component;

/**
 * The generic entity API over the CMS: BizApiManager finds these by name (cmsCategory, cmsArticle).
 */
public class CmsApis {

	@BizApi
	@Component("cmsCategoryApi")
	public static class CmsCategoryApi extends BaseBizApi<CmsCategory, CmsCategoryResult, CmsCategoryService> {
		/**
		 * The service is injected through the constructor. type must name the same class as the
		 * first generic argument.
		 */
		public CmsCategoryApi(CmsCategoryService service) {
			this.service = service;
			this.type = CmsCategory.class;
		}
	}

	@BizApi
	@Component("cmsArticleApi")
	public static class CmsArticleApi extends BaseBizApi<CmsArticle, CmsArticleResult, CmsArticleService> {
		/**
		 * Same wiring as the category API, for articles.
		 */
		public CmsArticleApi(CmsArticleService service) {
			this.service = service;
			this.type = CmsArticle.class;
		}
	}
}
