/*
 * Manages CMS categories as a tree linked by parentId. It finds valid categories by root code, by
 * code under a parent, or by id, pages over them with a JPA Specification, and flattens the whole
 * valid tree into leveled options. Delete only marks status DELETE, so deleted categories remain
 * stored but disappear from the VALID-filtered lookups. CmsArticleService depends on getRootCode
 * and getById to turn codes and ids into categories.
 */
package com.mimevan.framework.middletier.service;

import com.google.common.collect.Lists;
import com.mimevan.framework.def.StatusEnum;
import com.mimevan.framework.middletier.base.IService;
import com.mimevan.framework.middletier.dao.CmsCategoryDao;
import com.mimevan.framework.middletier.model.CmsCategory;
import com.mimevan.framework.middletier.model.CmsCategoryResult;
import com.mimevan.framework.model.DataSourceOption;
import com.mimevan.framework.model.SearchCondition;

import java.util.Date;
import java.util.List;

import javax.persistence.criteria.CriteriaBuilder;
import javax.persistence.criteria.CriteriaQuery;
import javax.persistence.criteria.Predicate;
import javax.persistence.criteria.Root;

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
public class CmsCategoryService implements IService<CmsCategory, CmsCategoryResult> {

    /**
     * Root category codes for getRootCode; getSys resolves CODE_SYS.
     */
    public static final String CODE_SYS = "SYS";
    public static final String CODE_MERCHANT = "MERCHANT";
    public static final String CODE_ANNOUNCE = "ANNOUNCE";
    public static final String CODE_NEWS = "NEWS";
    public static final String CODE_COMPANY_NEWS = "COMPANY_NEWS";

    @Autowired
    private CmsCategoryDao dao;

    public CmsCategory getSys() {
        return getRootCode(CODE_SYS);
    }

    public CmsCategory getRootCode(String code) {
        return dao.getRootCode(code, StatusEnum.VALID.getValue());
    }

    public CmsCategory getByCodeParentId(String code, Long parentId) {
        return dao.getByCodeParentId(code, parentId, StatusEnum.VALID.getValue());
    }

    public CmsCategory getById(Long id) {
        // A null id returns null without a DAO call, so callers can pass a missing parentId and
        // simply get null back.
        if (id == null) {
            return null;
        }
        return dao.findOne(id);
    }

    /**
     * 获取所有有效的分类
     *
     * @return
     */
    public List<CmsCategory> getAll() {
        return dao.getAll(StatusEnum.VALID.getValue());
    }

    @Override
    public Page<CmsCategoryResult> search(SearchCondition sc) {
        // Passes 0L, which adds no parent filter; null would instead restrict the results to root
        // categories.
        return search(sc, 0L);
    }

    public Page<CmsCategoryResult> search(final SearchCondition sc, final Long parentId) {
        // Sorted by seq descending, zero-based page index.
        Pageable pageable = new PageRequest(sc.getIndex(), sc.getSize(), Sort.Direction.DESC, "seq");
        Specification<CmsCategory> spec = new Specification<CmsCategory>() {
            @Override
            public Predicate toPredicate(Root<CmsCategory> root, CriteriaQuery<?> query, CriteriaBuilder builder) {
                Predicate bp = builder.equal(root.get("status"), StatusEnum.VALID.getValue());
                // There are three cases. Null matches only roots (parentId IS NULL), a positive id
                // matches its direct children, and zero or a negative id adds no parent filter.
                // For example, search(sc) passes 0L and lists every valid category.
                if (parentId == null) {
                    bp = builder.and(bp, builder.isNull(root.get("parentId")));
                } else if (parentId > 0l) {
                    bp = builder.and(bp, builder.equal(root.get("parentId"), parentId));
                }
                return sc.getPredicate(root, builder, bp);
            }
        };
        Page<CmsCategory> result = dao.findAll(spec, pageable);
        return result.map(new Converter<CmsCategory, CmsCategoryResult>() {

            @Override
            public CmsCategoryResult convert(CmsCategory source) {
                // Looks up the parent per row to fill its name; root categories get a null parent
                // name.
                CmsCategory obj = getById(source.getParentId());
                return CmsCategoryResult.toCmsCategoryResult(source, obj == null ? null : obj.getName());
            }
        });
    }

    @Override
    public CmsCategory create(CmsCategory obj) {
        // Forces status VALID and stamps createtime; no update time is kept for categories.
        obj.setStatus(StatusEnum.VALID.getValue());
        obj.setCreatetime(new Date());
        return dao.save(obj);
    }

    @Override
    public CmsCategory read(String id) {
        return dao.findOne(Long.parseLong(id));
    }

    @Override
    public CmsCategory update(CmsCategory obj) {
        // Saves the object as given; status and createtime are left untouched.
        return dao.save(obj);
    }

    @Override
    public CmsCategory delete(CmsCategory obj) {
        obj.setStatus(StatusEnum.DELETE.getValue());
        return dao.save(obj);
    }

    public List<DataSourceOption> getFullDataSourceList() {
        List<DataSourceOption> list = Lists.newArrayList();
        // Builds a depth-first, pre-order list starting at level 0. For example, root A with
        // children B and C gives A(0), B(1), C(1).
        recursiveList(list, dao.getRootList(StatusEnum.VALID.getValue()), 0);
        return list;
    }

    private void recursiveList(List<DataSourceOption> list, List<CmsCategory> ccList, int level) {
        for (CmsCategory cc : ccList) {
            list.add(cc.toDataSourceOption(level));
            // Issues one child query per visited category; recursion stops at categories with no
            // valid children.
            List<CmsCategory> newCcList = dao.getListByParentId(cc.getId(), StatusEnum.VALID.getValue());
            recursiveList(list, newCcList, level + 1);
        }
    }

}
