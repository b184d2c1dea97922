/*
 * Stores and looks up Party records by phone. Every public method runs in a transaction, and add,
 * delete and getByPhone share a "party" cache keyed by phone number.
 */
package com.mimevan.framework.middletier.service;

import com.mimevan.framework.middletier.dao.PartyDao;
import com.mimevan.framework.middletier.model.Party;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.cache.annotation.CacheEvict;
import org.springframework.cache.annotation.CachePut;
import org.springframework.cache.annotation.Cacheable;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
@Transactional
public class PartyService {
    @Autowired
    private PartyDao dao;

    /**
     * The cache key comes from the phone of the argument, and the value cached is what the save
     * returns.
     */
    @CachePut(value = "party", key = "#party.getPhone()")
    public Party add(Party party) {
        return dao.save(party);
    }

    @CacheEvict(value = "party", key = "#party.getPhone()")
    public void delete(Party party) {
        dao.delete(party);
    }

    @Cacheable(value = "party", key = "#phone")
    public Party getByPhone(String phone) {
        return dao.getByPhone(phone);
    }

    /**
     * Not cached, so every call reaches the DAO.
     */
    public List<Party> getListByName(String name) {
        return dao.getListByName(name);
    }
}
