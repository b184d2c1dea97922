/*
 * Keeps view counters for business objects, each identified by a bizId plus bizType pair. It reads
 * them back as rows, as a ranking by count, or as a summed total.
 */
package com.mimevan.framework.middletier.dao;

import com.mimevan.framework.middletier.model.PageView;

import java.util.List;

import org.springframework.data.domain.Pageable;
import org.springframework.data.jpa.repository.JpaSpecificationExecutor;
import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.CrudRepository;
import org.springframework.data.rest.core.annotation.RepositoryRestResource;
import org.springframework.stereotype.Repository;

/**
 * PageView entity repository
 *
 */
@Repository
@RepositoryRestResource(exported = false)
public interface PageViewDao extends CrudRepository<PageView, Long>, JpaSpecificationExecutor<PageView> {
	@Query("select t from PageView t where t.bizId=?1 and t.bizType=?2")
	List<PageView> getByBizIdAndBizType(Long bizId, String bizType);
	
	/**
	 * Rows are ordered by count descending, so a Pageable for page 0 with size 10 yields the ten
	 * most viewed objects of that type. Because a List is returned, no total count is queried.
	 */
	@Query("select t from PageView t where t.bizType=?1 order by t.count desc")
	List<PageView> getByBizType(String bizType,Pageable pageable);
	
	/**
	 * SUM over no rows is null, which the Integer return passes to the caller. For example, two
	 * rows counting 3 and 4 give 7.
	 */
	@Query("select sum(t.count) from PageView t where t.bizId=?1 and t.bizType=?2")
	Integer sumByBizIdAndBizType(Long bizId, String bizType);
}
