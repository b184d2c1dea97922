/*
 * Provides create, read, update, delete and paged search for PageUI records, newest first by
 * createtime, with filtering left entirely to the SearchCondition. Unlike the CMS services, delete
 * removes the row through the DAO instead of changing a status, then returns the object it was
 * given.
 */
package com.mimevan.framework.middletier.service;

import com.mimevan.framework.middletier.base.IService;
import com.mimevan.framework.middletier.dao.PageUIDao;
import com.mimevan.framework.middletier.model.PageUI;
import com.mimevan.framework.model.SearchCondition;

import java.util.Date;

import javax.persistence.criteria.CriteriaBuilder;
import javax.persistence.criteria.CriteriaQuery;
import javax.persistence.criteria.Predicate;
import javax.persistence.criteria.Root;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.domain.Page;
import org.springframework.data.domain.PageRequest;
import org.springframework.data.domain.Pageable;
import org.springframework.data.domain.Sort;
import org.springframework.data.jpa.domain.Specification;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
@Transactional
public class PageUIService implements IService<PageUI, PageUI> {

    @Autowired
    private PageUIDao dao;


    @Override
    public Page<PageUI> search(final SearchCondition sc) {
        // Zero-based page index, sorted by createtime descending.
        Pageable pageable = new PageRequest(sc.getIndex(), sc.getSize(), Sort.Direction.DESC, "createtime");
        Specification<PageUI> spec = new Specification<PageUI>() {
            @Override
            public Predicate toPredicate(Root<PageUI> root, CriteriaQuery<?> query, CriteriaBuilder builder) {
                // No base predicate, so the SearchCondition alone decides which rows match.
                return sc.getPredicate(root, builder, null);
            }
        };
        return dao.findAll(spec, pageable);
    }

    @Override
    public PageUI create(PageUI obj) {
        // Only createtime is stamped; update later saves the object without changing it.
        obj.setCreatetime(new Date());
        return dao.save(obj);
    }

    @Override
    public PageUI read(String id) {
        // The id must parse as a long; otherwise Long.parseLong throws NumberFormatException.
        return dao.findOne(Long.parseLong(id));
    }

    @Override
    public PageUI update(PageUI obj) {
        return dao.save(obj);
    }

    @Override
    public PageUI delete(PageUI obj) {
        // Hard delete: the row is removed, not marked, so it cannot be read back afterwards.
        dao.delete(obj);
        return obj;
    }
}
