/*
 * Reads roles by status and rewrites a role's name, remark and last update time in one statement.
 * The interface-level @Transactional joins the caller's transaction or starts one, which the
 * modifying update needs.
 */
package com.mimevan.framework.middletier.dao;

import com.mimevan.framework.middletier.model.ScurityRole;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.jpa.repository.Modifying;
import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.query.Param;
import org.springframework.data.rest.core.annotation.RepositoryRestResource;
import org.springframework.stereotype.Repository;
import org.springframework.transaction.annotation.Transactional;

/**
 * Bulk updates such as updateRoleInfo bypass the persistence context, so a ScurityRole loaded
 * earlier in the same transaction keeps its old name and remark until it is reloaded.
 */
@Repository
@Transactional
@RepositoryRestResource(exported = false)
public interface ScurityRoleDao extends JpaRepository<ScurityRole, Serializable>{
   
	
	/**
	 * 按角色id更新角色名称、备注和最后更新时间
	 */
	@Modifying
	@Query("update ScurityRole r set r.roleName=:roleName,r.remark=:remark,r.lastUpdateTime=:lastTime where r.roleId=:id")
	public void updateRoleInfo(@Param(value="id")Integer id,@Param(value="roleName")String roleName,
			@Param(value="remark")String remark,@Param(value="lastTime") Date date);


	/**
	 * Returns only roles whose status equals the argument, with no ordering.
	 */
	@Query(value="from ScurityRole t where t.status = :status")
	List<ScurityRole> getAll(@Param("status") int status);

}
