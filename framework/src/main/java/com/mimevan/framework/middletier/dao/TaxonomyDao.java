/*
 * Looks up Taxonomy nodes in a tree linked by parentId, always filtered by status. It can find a
 * root by code, a child by code under its parent, the roots, or the children of a parent.
 */
package com.mimevan.framework.middletier.dao;

import com.mimevan.framework.middletier.model.Taxonomy;

import java.util.List;

import org.springframework.data.jpa.repository.JpaSpecificationExecutor;
import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.CrudRepository;
import org.springframework.data.repository.query.Param;
import org.springframework.data.rest.core.annotation.RepositoryRestResource;
import org.springframework.stereotype.Repository;

/**
 * Taxonomy entity repository
 *
 */
@Repository
@RepositoryRestResource(exported = false)
public interface TaxonomyDao extends CrudRepository<Taxonomy, Long>, JpaSpecificationExecutor<Taxonomy> {
	@Query("FROM Taxonomy t WHERE t.code=:code AND t.parentId is null AND t.status=:status")
	Taxonomy getRootCode(@Param("code") String code, @Param("status") int status);

	/**
	 * In SQL, parentId=:parentId never matches a null parentId, so roots must be fetched with
	 * getRootCode, and a null argument returns nothing.
	 */
	@Query("FROM Taxonomy t WHERE t.code=:code AND t.parentId=:parentId AND t.status=:status")
	Taxonomy getByCodeParentId(@Param("code") String code, @Param("parentId") Long parentId, @Param("status") int status);

	/**
	 * Both list queries order by seq descending, highest seq first. An empty tree or an unknown
	 * parent gives an empty list.
	 */
	@Query("FROM Taxonomy t WHERE t.parentId is null AND t.status=:status ORDER BY seq DESC")
	List<Taxonomy> getRootList(@Param("status") int status);

	@Query("FROM Taxonomy t WHERE t.parentId=:parentId AND t.status=:status ORDER BY seq DESC")
	List<Taxonomy> getListByParentId(@Param("parentId") Long parentId, @Param("status") int status);
}
