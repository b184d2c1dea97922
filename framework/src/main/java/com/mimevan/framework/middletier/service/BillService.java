/*
 * Stores bills with a timestamp on create, looks them up by string key, and pages them newest
 * first with no fixed filter. addBill takes a SysService lock named after the bill code, checks
 * for an existing bill under that code, lets the caller fill the bill in, then creates it and
 * releases the lock in a finally block. Delete removes the row.
 */
package com.mimevan.framework.middletier.service;

import com.mimevan.framework.coreservice.SysService;
import com.mimevan.framework.middletier.base.IService;
import com.mimevan.framework.middletier.dao.BillDao;
import com.mimevan.framework.middletier.model.Bill;
import com.mimevan.framework.model.SearchCondition;

import java.util.Date;
import java.util.function.Function;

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
public class BillService implements IService<Bill, Bill> {

    @Autowired
    private SysService sysService;

    @Autowired
    private BillDao dao;

    @Override
    public Page<Bill> search(SearchCondition sc) {
        Pageable pageable = new PageRequest(sc.getIndex().intValue(), sc.getSize()
                .intValue(), Sort.Direction.DESC, "createtime");
        Specification<Bill> spec = new Specification<Bill>() {
            @Override
            public Predicate toPredicate(Root<Bill> root, CriteriaQuery<?> query,
                                         CriteriaBuilder builder) {
                // A null base predicate: every condition comes from sc, and no status is filtered.
                return sc.getPredicate(root, builder, null);
            }
        };
        return dao.findAll(spec, pageable);
    }

    @Override
    public Bill create(Bill obj) {
        obj.setCreatetime(new Date());
        obj.initCode();

        return dao.save(obj);
    }

    @Override
    public Bill read(String id) {
        // The key is passed unparsed as a string; addBill looks bills up by code through this
        // method.
        return dao.findOne(id);
    }

    @Override
    public Bill update(Bill obj) {
        return dao.save(obj);
    }

    @Override
    public Bill delete(Bill obj) {
        // Hard delete: the row is removed and the argument is returned as passed.
        dao.delete(obj);
        return obj;
    }

    //加锁创建账单，已存在则返回null
    public Bill addBill(Bill bill, Function<Bill, Bill> setData) {
        // The lock covers one code, so calls for different codes do not wait on each other.
        String lockName = "Bill_" + bill.getCode();
        try {
            sysService.lock(lockName);
            // The check sits inside the lock, so only one caller at a time with this code reaches
            // it and the create below.
            if (BillService.this.read(bill.getCode()) != null) {
                return null;
            }

            // setData runs only for a new bill; create then resets createtime and calls initCode,
            // and the bill from setData is returned rather than the result of save.
            bill = setData.apply(bill);
            BillService.this.create(bill);

            return bill;
        } finally {
            // Runs on every exit, including the early null return and any exception.
            sysService.unlock(lockName);
        }
    }

}
