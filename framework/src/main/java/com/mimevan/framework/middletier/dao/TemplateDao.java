package com.mimevan.framework.middletier.dao;

import com.mimevan.framework.middletier.model.Template;

import java.util.List;

import org.springframework.data.jpa.repository.JpaSpecificationExecutor;
import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.CrudRepository;
import org.springframework.data.repository.query.Param;
import org.springframework.data.rest.core.annotation.RepositoryRestResource;
import org.springframework.stereotype.Repository;

@Repository
@RepositoryRestResource(exported=false)
public interface TemplateDao extends CrudRepository<Template, Long>, JpaSpecificationExecutor<Template>{
	
	/**
	 * Returns a single Template, or null when no row has both this code and this status.
	 */
	@Query("FROM Template t WHERE t.code=:code AND t.status=:status")
	Template getByCode(@Param("code") String code, @Param("status")int status);

	/**
	 * Returns every Template with the given status, or an empty list when none has it.
	 */
	@Query("FROM Template t WHERE t.status=:status")
	List<Template> getAll(@Param("status")int status);
}
