/*
 * Reads user-to-role link rows, chiefly to list the links of one role.
 */
package com.mimevan.framework.middletier.dao;

import com.mimevan.framework.middletier.model.ScurityUserRole;

import java.io.Serializable;
import java.util.List;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.jpa.repository.Query;
import org.springframework.data.rest.core.annotation.RepositoryRestResource;
import org.springframework.stereotype.Repository;

/**
 * Extending JpaRepository adds findAll with sorting, batch deletes and flush on top of CRUD.
 */
@Repository
@RepositoryRestResource(exported = false)
public interface ScurityUserRoleDao extends JpaRepository<ScurityUserRole, Serializable> {

	/**
	 * Returns every user link for that role.
	 */
	@Query("from ScurityUserRole t where t.roleId = ?1")
	List<ScurityUserRole> getByRoleId(int roleId);

}
