/*
 * A singleton Spring bean that responds to configuration events only by logging.
 * afterPropertiesSet and destroy log at container startup and shutdown, and changeConfig is called
 * from the Disconf update callback after BasicConfig changes, logging the injected config bean.
 */
package com.mimevan.framework.coreservice.disconf;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.DisposableBean;
import org.springframework.beans.factory.InitializingBean;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.config.ConfigurableBeanFactory;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

@Service
@Scope(ConfigurableBeanFactory.SCOPE_SINGLETON)
public class DisConfigService implements InitializingBean, DisposableBean {

    protected static final Logger logger = LoggerFactory.getLogger(DisConfigService.class);

    /**
     * Injected so changeConfig can report the refreshed configuration; the values themselves live
     * in BasicConfig's static fields.
     */
    @Autowired
    private BasicConfig basicConfig;

    public void destroy() throws Exception {
        logger.info("DisConfigService destroy ==> ");
    }

    public void afterPropertiesSet() throws Exception {
        logger.info("DisConfigService connect ==> ");
    }

    public void changeConfig() {
        logger.info("DisConfigService start to change hosts to: " + basicConfig.toString());
    }
}
