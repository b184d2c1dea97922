/*
 * Reads Config rows by numeric type or by code, and can fetch just the value column of a config by
 * its code.
 */
package com.mimevan.framework.middletier.dao;

import com.mimevan.framework.middletier.model.Config;

import java.util.List;

import org.springframework.data.jpa.repository.JpaSpecificationExecutor;
import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.CrudRepository;
import org.springframework.data.rest.core.annotation.RepositoryRestResource;
import org.springframework.stereotype.Repository;

@Repository
@RepositoryRestResource(exported = false)
public interface ConfigDao extends CrudRepository<Config, Long>, JpaSpecificationExecutor<Config> {

	/**
	 * Positional ?1 binds the method's first argument. Both list queries return an empty list when
	 * nothing matches.
	 */
	@Query("from Config where type=?1")
	List<Config> getConfigByType(Integer type);

	@Query("from Config where code=?1")
	List<Config> getConfigByCode(String code);

	/**
	 * Returns only the value column. It gives null when no row has the code and fails if several
	 * rows share it.
	 */
	@Query("select t.value from Config t where t.code=?1")
	String getNamesByCode(String code);
	
}
