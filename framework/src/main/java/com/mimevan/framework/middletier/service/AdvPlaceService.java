/*
 * Manages ad places: lookups by id, by code and of all valid places, a paged search of valid
 * places newest first, and create, update and a status-only delete. Every query except the id
 * lookups passes StatusEnum.VALID, so places marked deleted drop out of them, and
 * getDataSourceList turns the valid places into DataSourceOption entries.
 */
package com.mimevan.framework.middletier.service;

import com.google.common.collect.Lists;
import com.mimevan.framework.def.StatusEnum;
import com.mimevan.framework.middletier.base.IService;
import com.mimevan.framework.middletier.dao.AdvPlaceDao;
import com.mimevan.framework.middletier.model.AdvPlace;
import com.mimevan.framework.model.DataSourceOption;
import com.mimevan.framework.model.SearchCondition;

import java.util.Date;
import java.util.List;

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
public class AdvPlaceService implements IService<AdvPlace, AdvPlace> {
    public static final String CODE_BANNER = "BANNER";
    public static final String CODE_BRAND = "BRAND";

    @Autowired
    private AdvPlaceDao dao;

    /**
     * Passes no status, so unlike getByCode it also finds a place whose status is DELETE.
     */
    public AdvPlace getById(Long id) {
        return dao.findOne(id);
    }

    public AdvPlace getByCode(String code) {
        // Only a VALID place matches; AdvItemService treats a null here as no items.
        return dao.getByCode(code, StatusEnum.VALID.getValue());
    }

    public List<AdvPlace> getAll() {
        return dao.getAll(StatusEnum.VALID.getValue());
    }

    @Override
    public Page<AdvPlace> search(SearchCondition sc) {
        Pageable pageable = new PageRequest(sc.getIndex().intValue(), sc.getSize()
                .intValue(), Sort.Direction.DESC, "createtime");
        Specification<AdvPlace> spec = new Specification<AdvPlace>() {
            @Override
            public Predicate toPredicate(Root<AdvPlace> root, CriteriaQuery<?> query,
                                         CriteriaBuilder builder) {
                Predicate bp = builder.equal(root.get("status"), StatusEnum.VALID.getValue());
                // Only the status term is fixed here; sc.getPredicate builds the rest from this
                // base predicate.
                return sc.getPredicate(root, builder, bp);
            }
        };
        return dao.findAll(spec, pageable);
    }

    @Override
    public AdvPlace create(AdvPlace obj) {
        // Status and createtime are set on every create, overwriting caller values.
        obj.setStatus(StatusEnum.VALID.getValue());
        obj.setCreatetime(new Date());

        return dao.save(obj);
    }

    @Override
    public AdvPlace read(String id) {
        // A non-numeric id throws NumberFormatException.
        return dao.findOne(Long.parseLong(id));
    }

    @Override
    public AdvPlace update(AdvPlace obj) {
        return dao.save(obj);
    }

    @Override
    public AdvPlace delete(AdvPlace obj) {
        // Soft delete: getByCode, getAll and search stop returning the place.
        obj.setStatus(StatusEnum.DELETE.getValue());
        return dao.save(obj);
    }

    public List<DataSourceOption> getDataSourceList() {
        List<DataSourceOption> list = Lists.newArrayList();
        // Built from getAll, so only VALID places appear; with none, the list is empty.
        for (AdvPlace ap : getAll()) {
            list.add(ap.toDataSourceOption());
        }
        return list;
    }
}
