package com.mimevan.framework.middletier.service;

import com.mimevan.framework.middletier.dao.ConfigDao;
import com.mimevan.framework.middletier.model.Config;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * Reads configuration records by id, type or code.
 */
@Service
public class ConfigService {

    @Autowired
    private ConfigDao configDao;

    public Config getById(Long id){
        return configDao.findOne(id);
    }

    public List<Config> getConfigByType(Integer type) {
        List<Config> configs = configDao.getConfigByType(type);
        return configs;
    }

    public List<Config> getConfigByCode(String code){
        List<Config> configs = configDao.getConfigByCode(code);
        return configs;
    }

    public String getNamesByCode(String code){
        // The returned string is used as the recipient address for feedback mail under the code
        // MAIL.
        String s = configDao.getNamesByCode(code);
        return s;
    }

}
