/*
 * Reads and stores AdvItem rows through Spring Data, which builds the implementation from this
 * interface. Besides the inherited CRUD and Specification queries, it adds one lookup that lists
 * the items of an ad place filtered by a status code.
 */
package com.mimevan.framework.middletier.dao;

import com.mimevan.framework.middletier.model.AdvItem;

import java.util.List;

import org.springframework.data.jpa.repository.JpaSpecificationExecutor;
import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.CrudRepository;
import org.springframework.data.repository.query.Param;
import org.springframework.data.rest.core.annotation.RepositoryRestResource;
import org.springframework.stereotype.Repository;

/**
 * AdvItem entity repository
 *
 */
@Repository
@RepositoryRestResource(exported = false)
public interface AdvItemDao extends CrudRepository<AdvItem, Long>, JpaSpecificationExecutor<AdvItem> {
	/**
	 * Items come back in ascending seq order. An unknown place or status gives an empty list
	 * rather than null.
	 */
	@Query("FROM AdvItem t WHERE t.advPlaceId=:advPlaceId AND t.status=:status ORDER BY seq asc")
	List<AdvItem> getListByAdvPlaceId(@Param("advPlaceId") Long advPlaceId, @Param("status") int status);
}
