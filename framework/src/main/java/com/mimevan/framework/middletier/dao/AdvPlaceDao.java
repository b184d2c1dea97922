/*
 * Finds AdvPlace rows by code, or lists all of them, each time filtered by a status code. The id
 * of a place found here is what AdvItemDao.getListByAdvPlaceId takes to list that place's items.
 */
package com.mimevan.framework.middletier.dao;

import com.mimevan.framework.middletier.model.AdvPlace;

import java.util.List;

import org.springframework.data.jpa.repository.JpaSpecificationExecutor;
import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.CrudRepository;
import org.springframework.data.repository.query.Param;
import org.springframework.data.rest.core.annotation.RepositoryRestResource;
import org.springframework.stereotype.Repository;

/**
 * AdvPlace entity repository
 *
 */
@Repository
@RepositoryRestResource(exported = false)
public interface AdvPlaceDao extends CrudRepository<AdvPlace, Long>, JpaSpecificationExecutor<AdvPlace> {
	/**
	 * Single-result query: it returns null for an unknown code or for a place with another status,
	 * and it fails rather than picking one when two places match.
	 */
	@Query("FROM AdvPlace t WHERE t.code=:code AND t.status=:status")
	AdvPlace getByCode(@Param("code") String code, @Param("status") int status);

	/**
	 * Returns every place with the status, in no set order.
	 */
	@Query("FROM AdvPlace t WHERE t.status=:status")
	List<AdvPlace> getAll(@Param("status") int status);
}
