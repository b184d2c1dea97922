/*
 * Gives Feedback persistence only through the inherited CRUD and Specification methods; it adds no
 * queries of its own.
 */
package com.mimevan.framework.middletier.dao;

import com.mimevan.framework.middletier.model.Feedback;

import org.springframework.data.jpa.repository.JpaSpecificationExecutor;
import org.springframework.data.repository.CrudRepository;
import org.springframework.data.rest.core.annotation.RepositoryRestResource;
import org.springframework.stereotype.Repository;

/**
 * exported = false keeps Spring Data REST from publishing this repository as an HTTP resource.
 */
@Repository
@RepositoryRestResource(exported = false)
public interface FeedbackDao extends CrudRepository<Feedback, Long>, JpaSpecificationExecutor<Feedback> {

}
