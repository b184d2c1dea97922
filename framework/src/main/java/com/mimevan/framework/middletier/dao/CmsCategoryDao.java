/*
 * Looks up CmsCategory rows as a tree linked by parentId, always filtered by status. It can find a
 * root by code, a child by code under a parent, the children of one parent, the roots, or every
 * category.
 */
package com.mimevan.framework.middletier.dao;

import com.mimevan.framework.middletier.model.CmsCategory;

import java.util.List;

import org.springframework.data.jpa.repository.JpaSpecificationExecutor;
import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.CrudRepository;
import org.springframework.data.repository.query.Param;
import org.springframework.data.rest.core.annotation.RepositoryRestResource;
import org.springframework.stereotype.Repository;

/**
 * CmsCategory entity repository
 *
 */
@Repository
@RepositoryRestResource(exported = false)
public interface CmsCategoryDao extends CrudRepository<CmsCategory, Long>, JpaSpecificationExecutor<CmsCategory> {
	/**
	 * Root codes are matched only where parentId is null, so the same code can also exist under a
	 * parent without clashing here. Several roots with that code and status make this
	 * single-result call fail.
	 */
	@Query("FROM CmsCategory t WHERE t.code=:code AND t.parentId is null AND t.status=:status")
	CmsCategory getRootCode(@Param("code") String code, @Param("status") int status);

	@Query("FROM CmsCategory t WHERE t.code=:code AND t.parentId=:parentId AND t.status=:status")
	CmsCategory getByCodeParentId(@Param("code") String code, @Param("parentId") Long parentId, @Param("status") int status);

	/**
	 * Lists come back by seq descending, highest seq first; the root and full lists below use the
	 * same order.
	 */
	@Query("FROM CmsCategory t WHERE t.parentId=:parentId AND t.status=:status ORDER BY seq DESC")
	List<CmsCategory> getListByParentId(@Param("parentId") Long parentId, @Param("status") int status);

	@Query("FROM CmsCategory t WHERE t.parentId is null AND t.status=:status ORDER BY seq DESC")
	List<CmsCategory> getRootList(@Param("status") int status);

	@Query("FROM CmsCategory t WHERE t.status=:status ORDER BY seq DESC")
	List<CmsCategory> getAll(@Param("status") int status);
}
