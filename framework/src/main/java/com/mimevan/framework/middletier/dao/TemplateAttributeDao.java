/*
 * Reads TemplateAttribute rows by name, by owning template, or all of them, each time filtered by
 * a status code.
 */
package com.mimevan.framework.middletier.dao;

import com.mimevan.framework.middletier.model.TemplateAttribute;

import java.util.List;

import org.springframework.data.jpa.repository.JpaSpecificationExecutor;
import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.CrudRepository;
import org.springframework.data.repository.query.Param;
import org.springframework.data.rest.core.annotation.RepositoryRestResource;
import org.springframework.stereotype.Repository;

/**
 * TemplateAttribute entity repository
 *
 */
@Repository
@RepositoryRestResource(exported = false)
public interface TemplateAttributeDao extends CrudRepository<TemplateAttribute, Long>, JpaSpecificationExecutor<TemplateAttribute> {
	/**
	 * Single-result lookup by name: it returns null when no attribute matches and fails when two
	 * attributes with that status share the name.
	 */
	@Query("FROM TemplateAttribute t WHERE t.name=:name AND t.status=:status")
	TemplateAttribute getByName(@Param("name") String name, @Param("status") int status);
	
	/**
	 * Returns every attribute with the status across all templates, in no set order.
	 */
	@Query("FROM TemplateAttribute t WHERE t.status=:status")
	List<TemplateAttribute> getAll(@Param("status") int status);

	/**
	 * The attributes of one template with the status, unordered.
	 */
	@Query("FROM TemplateAttribute t WHERE t.templateId=:templateId AND t.status=:status")
	List<TemplateAttribute> getByTemplateId(@Param("templateId") Long templateId, @Param("status") int status);
}
