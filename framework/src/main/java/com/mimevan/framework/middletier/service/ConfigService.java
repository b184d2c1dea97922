/*
 * Read-only pass-through to the config DAO: it fetches config entries by id, by type or by code,
 * and a names string for a code, adding no logic of its own.
 */
package com.mimevan.framework.middletier.service;

import com.mimevan.framework.middletier.dao.ConfigDao;
import com.mimevan.framework.middletier.model.Config;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class ConfigService {

    @Autowired
    private ConfigDao configDao;

    public Config getById(Long id){
        return configDao.findOne(id);
    }

    public List<Config> getConfigByType(Integer type) {
        return configDao.getConfigByType(type);
    }

    public List<Config> getConfigByCode(String code){
        return configDao.getConfigByCode(code);
    }

    /**
     * FeedbackService calls this with code MAIL and uses the result as the mail recipient.
     */
    public String getNamesByCode(String code){
        return configDao.getNamesByCode(code);
    }

}
