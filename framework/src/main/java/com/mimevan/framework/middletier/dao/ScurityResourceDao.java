/*
 * Reads the ScurityResource tree, in which each resource points to its parent through fatherId and
 * is ordered among siblings by orderNumber. It also reports the highest order number under a
 * parent, so a new child can be placed after the existing ones.
 */
package com.mimevan.framework.middletier.dao;

import com.mimevan.framework.middletier.model.ScurityResource;

import java.io.Serializable;
import java.util.List;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.jpa.repository.Query;
import org.springframework.data.rest.core.annotation.RepositoryRestResource;
import org.springframework.stereotype.Repository;

@Repository
@RepositoryRestResource(exported = false)
public interface ScurityResourceDao extends JpaRepository<ScurityResource, Serializable>{

	/**
	 * Returns the direct children of one parent in no set order; getResourceByFathId returns them
	 * sorted by orderNumber.
	 */
	@Query("select t from ScurityResource t where t.fatherId=?1")
	public List<ScurityResource> getResourceByFatherId(Integer fatherId);
	

	@Query("select t from ScurityResource t where t.resourceId=?1")
	public ScurityResource getResourceId(Integer resourceId);
	
	/**
	 * Single-result query that returns null when the code is unknown.
	 */
	@Query("select t from ScurityResource t where t.resourceCode=?1")
	public ScurityResource getResourceByCode(String resourceCode);
	
	@Query("select t from ScurityResource t where t.resourceId=?1")
	ScurityResource getResourceById(Integer resourceId);

	/**
	 * 查询所有的资源
	 * @return
	 */
	@Query("select t from ScurityResource t order by t.fatherId asc,t.orderNumber asc")
	List<ScurityResource> getResourceByFather();
	
	@Query("select t from ScurityResource t where t.fatherId = ?1 order by t.fatherId asc,t.orderNumber asc")
	List<ScurityResource> getResourceByFathId(int fatherId);
	

	/**
	 * Native SQL against the scurity_resource table, where IFNULL turns the null max of a
	 * childless parent into 0. Children numbered 1, 2 and 5 give 5, and no children give 0, so
	 * adding one yields a number above every sibling.
	 */
	@Query(value="select IFNULL(max(t.order_number),0) from scurity_resource t where t.father_id=?1",nativeQuery=true)
	int getMaxNumByFatherId(int fatherId);

}
