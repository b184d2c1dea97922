/*
 * Queries CmsArticle rows, mostly joined to CmsCategory through categoryId. It fetches single
 * articles, pages the articles under a root or child category, runs keyword searches with a
 * separate count, and overwrites article content. In the paged queries one status value must match
 * both the article and its category, unless noted. getArticleByCondition and getCountByCondition
 * together give one page of results plus its total.
 */
package com.mimevan.framework.middletier.dao;

import com.mimevan.framework.middletier.model.CmsArticle;

import java.util.Date;
import java.util.List;

import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;
import org.springframework.data.jpa.repository.JpaSpecificationExecutor;
import org.springframework.data.jpa.repository.Modifying;
import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.CrudRepository;
import org.springframework.data.repository.query.Param;
import org.springframework.data.rest.core.annotation.RepositoryRestResource;
import org.springframework.stereotype.Repository;

/**
 * CmsArticle entity repository
 *
 */
@Repository
@RepositoryRestResource(exported = false)
public interface CmsArticleDao extends CrudRepository<CmsArticle, Long>, JpaSpecificationExecutor<CmsArticle> {
	/**
	 * Single-result query: no match returns null. More than one row with the same category, alias
	 * and status makes the call fail rather than choose one.
	 */
	@Query("FROM CmsArticle t WHERE t.categoryId=:categoryId AND t.alias=:alias AND t.status=:status")
	CmsArticle getByCategoryAndAlias(@Param("categoryId") Long categoryId, @Param("alias") String alias, @Param("status") int status);

	/**
	 * Also single-result, so it only suits categories that hold at most one article with that
	 * status.
	 */
	@Query("FROM CmsArticle t WHERE t.categoryId=:categoryId AND t.status=:status")
	CmsArticle getByCategory(@Param("categoryId") Long categoryId, @Param("status") int status);

	/**
	 * Pages only the articles in a top-level category (parentId null) with the given code. The one
	 * status value must match both the article and the category.
	 */
	@Query("SELECT t FROM CmsArticle t, CmsCategory u WHERE t.categoryId=u.id AND t.status=:status AND u.code=:code AND u.parentId is null AND u.status=:status")
	Page<CmsArticle> searchByCategory(@Param("code") String code, @Param("status") int status, Pageable pageable);

	/**
	 * The theta join on categoryId pages every article whose category is a direct child of
	 * parentId. Articles in grandchild categories are not reached.
	 */
	@Query("SELECT t FROM CmsArticle t, CmsCategory u WHERE t.categoryId=u.id AND t.status=:status AND u.parentId =:parentId AND u.status=:status")
	Page<CmsArticle> searchByCategoryParentId(@Param("parentId") Long parentId, @Param("status") int status, Pageable pageable);

	/**
	 * The database formats both sides to year-month-day strings, so the time of day is ignored: an
	 * article published later today still counts as on or before today. Unlike the query above,
	 * the category status is not checked here.
	 */
	@Query("SELECT t FROM CmsArticle t, CmsCategory u WHERE t.categoryId=u.id AND t.status=:status AND u.parentId =:parentId AND   DATE_FORMAT(t.publishDateTime,'%Y-%m-%d') <= DATE_FORMAT(current_date,'%Y-%m-%d')")
	Page<CmsArticle> searchByCategoryParentIdByPublishDateTime(@Param("parentId") Long parentId, @Param("status") int status, Pageable pageable);

	/**
	 * Returns a List, so the Pageable only sets offset and size and no total is computed; that
	 * total comes from getCountByCondition. Spring Data wraps condition in %, so it matches
	 * anywhere in the title, content, alias or summary, and no status filter applies.
	 */
	@Query("select t from CmsArticle t, CmsCategory u"+
			"\t\twhere  t.categoryId=u.id  AND u.parentId =:parentId and ("+
			"       t.title like %:condition% "+
			"\t\tor t.content like %:condition% "+
			"\t\tor t.alias like %:condition% "+
			"\t\tor t.summary like %:condition% ) ")
	List<CmsArticle> getArticleByCondition(@Param("condition") String condition, @Param("parentId") Long parentId,Pageable pageable);

	/**
	 * Counts with the same filter as getArticleByCondition, so the two must change together to keep
	 * paging totals consistent.
	 */
	@Query("select count(t.id) from CmsArticle t ,CmsCategory u "+
			"\t\twhere  t.categoryId=u.id  AND u.parentId =:parentId and ( "+
			" t.title like %:condition% "+
			"\t\tor t.content like %:condition% "+
			"\t\tor t.alias like %:condition% "+
			"\t\tor t.summary like %:condition% ) ")
	int getCountByCondition(@Param("condition") String condition, @Param("parentId") Long parentId);

	/**
	 * Bulk JPQL update: it writes straight to the database, so a CmsArticle already loaded in the
	 * same persistence context keeps its old content. It needs an active transaction from the
	 * caller.
	 */
	@Modifying
	@Query("update CmsArticle t set t.content=?1 where t.id=?2 ")
	void updateArticle(String content ,Long id );

	/**
	 * 根据发布时间获取文章
	 * @param publishDate
	 * @param categoryId
	 * @return
	 */
	@Query(" FROM CmsArticle t where  DATE_FORMAT(t.publishDateTime,'%Y-%m-%d') = DATE_FORMAT(:publishDate,'%Y-%m-%d')  and t.categoryId=:categoryId")
	List<CmsArticle> getPublishDateArticle(@Param("publishDate") Date publishDate,@Param("categoryId") long categoryId);
}
