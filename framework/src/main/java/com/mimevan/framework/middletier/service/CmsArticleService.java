/*
 * Serves CMS articles. It looks them up by category and alias, pages through them with JPA
 * Specifications or DAO queries, builds map payloads for list and detail views, and performs
 * create, read, update and soft delete. Category codes and ids are first resolved through
 * CmsCategoryService, then the article DAO is queried. Most paged results become CmsArticleResult,
 * with the owning category's name fetched per row. Most queries pass StatusEnum.VALID, and delete
 * only sets status to DELETE and saves, so deleted rows stay stored but drop out of those queries.
 */
package com.mimevan.framework.middletier.service;

import com.google.common.collect.Lists;
import com.mimevan.framework.def.StatusEnum;
import com.mimevan.framework.middletier.base.IService;
import com.mimevan.framework.middletier.dao.CmsArticleDao;
import com.mimevan.framework.middletier.dao.CmsCategoryDao;
import com.mimevan.framework.middletier.model.CmsArticle;
import com.mimevan.framework.middletier.model.CmsArticleResult;
import com.mimevan.framework.middletier.model.CmsCategory;
import com.mimevan.framework.middletier.model.PageView;
import com.mimevan.framework.model.SearchCondition;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.persistence.criteria.CriteriaBuilder;
import javax.persistence.criteria.CriteriaQuery;
import javax.persistence.criteria.Predicate;
import javax.persistence.criteria.Root;

import org.springframework.beans.BeanUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.core.convert.converter.Converter;
import org.springframework.data.domain.Page;
import org.springframework.data.domain.PageRequest;
import org.springframework.data.domain.Pageable;
import org.springframework.data.domain.Sort;
import org.springframework.data.jpa.domain.Specification;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
@Transactional
public class CmsArticleService implements IService<CmsArticle, CmsArticleResult> {

    /**
     * Article repository, used both for its named queries and for Specification-based findAll with
     * paging.
     */
    @Autowired
    private CmsArticleDao dao;
    @Autowired
    private CmsCategoryDao cmsCategoryDao;
    /**
     * Supplies the PageView rows whose bizId getHotZiXunInfo treats as an article id.
     */
    @Autowired
    private PageViewService pageViewService;
    @Autowired
    private CmsCategoryService cmsCategoryService;

    /**
     * Writes the new content for the given id straight through the DAO; unlike update, this method
     * does not set updatetime.
     */
    public void updateArticle(String content, Long id) {
        dao.updateArticle(content, id);
    }

    /**
     * Resolves the root category with code SYS, then finds the valid article with this alias under
     * it.
     */
    public CmsArticle getSysArticleByAlias(String alias) {
        CmsCategory cc = cmsCategoryService.getSys();
        return getByCategoryAndAlias(cc.getId(), alias);
    }

    public CmsArticle getByCategoryAndAlias(Long categoryId, String alias) {
        // Only articles whose status equals the VALID value can match.
        return dao.getByCategoryAndAlias(categoryId, alias, StatusEnum.VALID.getValue());
    }

    /**
     * 获取根节点下最新文章
     *
     * @param code
     * @param count
     * @return
     */
    public List<CmsArticle> getTopListByRootCategory(String code, int count) {
        // Page 0 with size count yields the newest count articles, since searchByRootCategory
        // sorts by updatetime descending; for example, count 5 returns at most 5 rows.
        Page<CmsArticle> page = searchByRootCategory(code, 0, count);
        return page.getContent();
    }

    public CmsArticle getByCategoryCodeAndAlias(String categoryCode, String alias) {
        // The category is resolved by root code, and its id is used for the alias lookup.
        CmsCategory cc = cmsCategoryService.getRootCode(categoryCode);
        return dao.getByCategoryAndAlias(cc.getId(), alias, StatusEnum.VALID.getValue());
    }

    public CmsArticle getByCategoryCode(String categoryCode) {
        CmsCategory cc = cmsCategoryService.getRootCode(categoryCode);
        // The DAO returns a single article for the resolved category, not a list.
        return dao.getByCategory(cc.getId(), StatusEnum.VALID.getValue());
    }

    /**
     * 根据根节点搜索文章
     *
     * @param code
     * @param index
     * @param size
     * @return
     */
    public Page<CmsArticle> searchByRootCategory(String code, int index, int size) {
        // The page index is zero-based, so index 2 with size 10 covers rows 20 to 29 in
        // updatetime-descending order. The code goes to the DAO as is, without being resolved to
        // an id here.
        Pageable pageable = new PageRequest(index, size, Sort.Direction.DESC, "updatetime");
        return dao.searchByCategory(code, StatusEnum.VALID.getValue(), pageable);
    }


    public List<CmsArticleResult> getTopListByCategory(CmsCategory cc, int count) {
        // Delegates to searchV2, so a null category yields an empty list rather than an error.
        return searchV2(cc, 0, count);
    }

    private List<CmsArticleResult> searchV2(CmsCategory cc, int index, int size) {
        // A null category returns an empty mutable list; otherwise the content of the first
        // matching page is returned.
        if (cc != null) {
            return search(new SearchCondition(index, size), cc.getId()).getContent();
        }
        return Lists.newArrayList();
    }

    public Page<CmsArticleResult> search(CmsCategory cc, int index, int size) {
        // With a null category this overload returns null, not an empty page.
        if (cc != null) {
            return search(new SearchCondition(index, size), cc.getId());
        }
        return null;
    }

    @Override
    public Page<CmsArticleResult> search(SearchCondition sc) {
        // Passing 0L turns off the category filter, so this pages over valid articles of every
        // category.
        return search(sc, 0L);
    }

    /**
     * 分页查询结果
     *
     * @param sc         分页条件
     * @param categoryId 类别，0表示所有查询
     * @return
     */
    public Page<CmsArticleResult> search(final SearchCondition sc, final Long categoryId) {
        Pageable pageable = new PageRequest(sc.getIndex(), sc.getSize(), Sort.Direction.DESC, "updatetime");
        Specification<CmsArticle> spec = new Specification<CmsArticle>() {
            @Override
            public Predicate toPredicate(Root<CmsArticle> root, CriteriaQuery<?> query, CriteriaBuilder builder) {
                Predicate bp = builder.equal(root.get("status"), StatusEnum.VALID.getValue());
                // A null, zero or negative id skips the category filter. For example, 0L from
                // search(sc) matches articles of every category, while 7L adds categoryId = 7.
                if (categoryId != null && categoryId > 0l) {
                    bp = builder.and(bp, builder.equal(root.get("categoryId"), categoryId));
                }
                // Hands the status and category predicate to the SearchCondition, which combines
                // it with its own criteria.
                return sc.getPredicate(root, builder, bp);
            }
        };
        Page<CmsArticle> result = dao.findAll(spec, pageable);
        // Each row triggers a category lookup by id, so a page of N articles makes up to N
        // category reads; a missing category gives a null name.
        return result.map(new Converter<CmsArticle, CmsArticleResult>() {

            @Override
            public CmsArticleResult convert(CmsArticle source) {
                CmsCategory obj = cmsCategoryService.getById(source.getCategoryId());
                return CmsArticleResult.toCmsArticleResult(source, obj == null ? null : obj.getName());
            }
        });
    }

    /**
     * 分页查询结果
     *
     * @param sc               分页条件
     * @param categoryParentId 父类别
     * @return
     */
    public Page<CmsArticleResult> searchByCategoryParentId(final SearchCondition sc, final Long categoryParentId) {
        // Sorts by categoryId descending first and updatetime descending second, so rows of one
        // category come out together, newest first.
        Pageable pageable = new PageRequest(sc.getIndex(), sc.getSize(), Sort.Direction.DESC, "categoryId", "updatetime");
        // The DAO query receives the parent category id and the VALID status value.
        Page<CmsArticle> result = dao.searchByCategoryParentId(categoryParentId, StatusEnum.VALID.getValue(), pageable);
        return result.map(new Converter<CmsArticle, CmsArticleResult>() {

            @Override
            public CmsArticleResult convert(CmsArticle source) {
                CmsCategory obj = cmsCategoryService.getById(source.getCategoryId());
                CmsArticleResult car = CmsArticleResult.toCmsArticleResult(source, obj == null ? null : obj.getName());
                // Content is set to null, so results of this listing never carry the article body.
                car.setContent(null);
                return car;
            }
        });
    }

    /**
     * 根据查询条件获取文章列表
     *
     * @param condition
     * @param index
     * @param size
     * @param code
     * @return
     */
    public List<CmsArticle> getArticleByCondition(String condition, Integer index, Integer size, String code) {
        //父分类
        CmsCategory cmsCategory = cmsCategoryService.getRootCode(code);
        // Resolves the code to its root category and pages with an unsorted PageRequest whose
        // index is zero-based.
        List<CmsArticle> cmsArticleList = dao.getArticleByCondition(condition, cmsCategory.getId(),
                new PageRequest(index, size));
        return cmsArticleList;
    }

    /**
     * Returns the total from a separate count query under "count" and only the first page of size
     * rows under "data". For example, size 10 with 35 matches gives count 35 and 10 articles.
     */
    public Map<String, Object> getCountAndInfo(String condition, Integer size, String code) {
        Map<String, Object> map = new HashMap<>();
        CmsCategory cmsCategory = cmsCategoryService.getRootCode(code);
        int count = dao.getCountByCondition(condition, cmsCategory.getId());
        List<CmsArticle> cmsArticles = dao.getArticleByCondition(condition, cmsCategory.getId(),
                new PageRequest(0, size));
        map.put("count", count);
        map.put("data", cmsArticles);
        return map;
    }

    /**
     * 查询文章详情
     *
     * @param articleId
     * @return
     */
    public Map<String, Object> getArticleDetail(Long articleId) {
        // Puts the article under "article" and the parent of the article's category under
        // "articleParent"; the direct category itself is not included.
        Map<String, Object> map = new HashMap<>();
        CmsArticle cmsArticle = dao.findOne(articleId);
        map.put("article", cmsArticle);
        //分类
        Long categoryId = cmsArticle.getCategoryId();
        CmsCategory cmsCategory = cmsCategoryService.getById(categoryId);
        Long parentId = cmsCategory.getParentId();
        // getById returns null for a null id, so an article whose category has no parentId gets a
        // null "articleParent".
        CmsCategory parentCategory = cmsCategoryService.getById(parentId);
        map.put("articleParent", parentCategory);
        return map;
    }

    /**
     * 获取最热文章资讯
     *
     * @param index
     * @param size
     * @param bizType
     * @return
     */
    public List<Map<String, Object>> getHotZiXunInfo(String bizType, Integer index, Integer size) {
        List<Map<String, Object>> mapList = new ArrayList<>();
        // Result order follows the page-view list. Each map pairs the article found by the view's
        // bizId with that view's count.
        List<PageView> pageViewList = pageViewService.getByBizType(bizType, index, size);
        for (PageView p : pageViewList) {
            Map<String, Object> map = new HashMap<>();
            CmsArticle article = dao.findOne(p.getBizId());
            map.put("article", article);
            map.put("count", p.getCount());
            mapList.add(map);
        }
        return mapList;
    }

    public List<Map<String, Object>> getZiXunInfo(String bizType, Integer index, Integer size) {
        List<Map<String, Object>> mapList = new ArrayList<>();
        // bizType is used here as a root category code, and the page is sorted by createtime
        // descending.
        CmsCategory cmsCategory = cmsCategoryService.getRootCode(bizType);
        Page<CmsArticle> cmsArticles = dao.searchByCategoryParentId(cmsCategory.getId(), StatusEnum.VALID.getValue(), new PageRequest(index, size, Sort.Direction.DESC, "createtime"));
        for (CmsArticle c : cmsArticles.getContent()) {
            Map<String, Object> map = new HashMap<>();
            // Copies each article into a new instance before clearing content. This keeps the
            // entity loaded in this transaction unchanged, so the empty content is not written
            // back at commit.
            CmsArticle cms = new CmsArticle();
            BeanUtils.copyProperties(c, cms);
            cms.setContent("");
            map.put("article", cms);
            //点击率
            map.put("count", 0);
            mapList.add(map);
        }
        return mapList;
    }

    public Page<CmsArticleResult> getCmsArticlePageByNoDate(String code, int index, int size) {
        CmsCategory cmsCategory = cmsCategoryService.getRootCode(code);
        // Uses the publishDateTime-based DAO query, sorted newest publish time first; content is
        // nulled per row, as in searchByCategoryParentId.
        Page<CmsArticle> cmsArticles = dao.searchByCategoryParentIdByPublishDateTime(cmsCategory.getId(), StatusEnum.VALID.getValue(), new PageRequest(index, size, Sort.Direction.DESC, "publishDateTime"));
        return cmsArticles.map(new Converter<CmsArticle, CmsArticleResult>() {

            @Override
            public CmsArticleResult convert(CmsArticle source) {
                CmsCategory obj = cmsCategoryService.getById(source.getCategoryId());
                CmsArticleResult car = CmsArticleResult.toCmsArticleResult(source, obj == null ? null : obj.getName());
                car.setContent(null);
                return car;
            }
        });

    }

    /**
     * 根据时间查询每日阅读文章
     *
     * @param publicDate
     * @return
     */
    public CmsArticle getPublicDateArticle(Date publicDate) {
        // Takes the children of the root category with code ReadTask, listed by passing the
        // literal status value 1. It checks them in DAO order and keeps the result from the first
        // child that has an article for the date.
        CmsCategory category = cmsCategoryService.getRootCode("ReadTask");
        List<CmsCategory> categories = cmsCategoryDao.getListByParentId(category.getId(), 1);
        List<CmsArticle> li = new ArrayList<>();
        for (CmsCategory cate : categories) {
            li = dao.getPublishDateArticle(publicDate, cate.getId());
            if (li != null && li.size() > 0) {
                break;
            }
        }
        // Returns null when there are no child categories or none of them has an article for that
        // date; otherwise returns the first article of the matching list.
        if (li != null && li.size() > 0) {
            return li.get(0);
        }
        return null;
    }

    @Override
    public CmsArticle create(CmsArticle obj) {
        // Forces status VALID and sets updatetime equal to createtime, so a new article appears at
        // once in updatetime-sorted listings.
        obj.setStatus(StatusEnum.VALID.getValue());
        obj.setCreatetime(new Date());
        obj.setUpdatetime(obj.getCreatetime());
        return dao.save(obj);
    }

    @Override
    public CmsArticle read(String id) {
        // The id must parse as a long; otherwise Long.parseLong throws NumberFormatException.
        return dao.findOne(Long.parseLong(id));
    }

    @Override
    public CmsArticle update(CmsArticle obj) {
        // Refreshing updatetime moves the article to the front of every updatetime-descending
        // listing above.
        obj.setUpdatetime(new Date());
        return dao.save(obj);
    }

    @Override
    public CmsArticle delete(CmsArticle obj) {
        // Soft delete: the row is kept, but VALID-filtered queries no longer return it.
        obj.setStatus(StatusEnum.DELETE.getValue());
        return dao.save(obj);
    }
}
