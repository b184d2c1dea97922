/*
 * Queries the role-to-resource link table: the link for one role and resource pair, the links of a
 * resource, or the links of a role.
 */
package com.mimevan.framework.middletier.dao;

import com.mimevan.framework.middletier.model.ScurityRoleResource;

import java.io.Serializable;
import java.util.List;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.jpa.repository.Query;
import org.springframework.data.rest.core.annotation.RepositoryRestResource;
import org.springframework.stereotype.Repository;

@Repository
@RepositoryRestResource(exported = false)
public interface ScurityRoleResourceDao extends JpaRepository<ScurityRoleResource, Serializable> {

	/**
	 * Returns null when the role lacks that resource, so callers can use it to test a grant. A
	 * duplicated pair makes the single-result call fail.
	 */
	@Query("select t from ScurityRoleResource t where t.roleId=?1 and t.resourceId=?2")
	ScurityRoleResource getRoleResById(Integer roleId, Integer resourceId);

	
	/**
	 * Returns link rows rather than roles, one row per role that holds the resource.
	 */
	@Query("select t from ScurityRoleResource t where t.resourceId=?1")
	List<ScurityRoleResource> getRoleByRes(Integer resourceId);

	@Query("from ScurityRoleResource t where t.roleId=?1 ")
	List<ScurityRoleResource> getByRoleId(int roleId );
}
