/*
 * Finds the PageUI record set up for an entity name and action pair.
 */
package com.mimevan.framework.middletier.dao;

import com.mimevan.framework.middletier.model.PageUI;

import org.springframework.data.jpa.repository.JpaSpecificationExecutor;
import org.springframework.data.repository.CrudRepository;
import org.springframework.data.rest.core.annotation.RepositoryRestResource;
import org.springframework.stereotype.Repository;

/**
 * PageUI entity repository
 *
 */
@Repository
@RepositoryRestResource(exported = false)
public interface PageUIDao extends CrudRepository<PageUI, Long>, JpaSpecificationExecutor<PageUI> {
	PageUI getByEntityAndAction(String entity, String action);
}
