/*
 * Spring Boot application for the framework's tests. It scans from its own package, turns on
 * caching and declares a task executor and two disconf beans. The first disconf bean scans the
 * coreservice.disconf package and is destroyed by Spring. Spring calls both init and destroy on
 * the second.
 */
package com.mimevan.framework;

import com.baidu.disconf.client.DisconfMgrBean;
import com.baidu.disconf.client.DisconfMgrBeanSecond;

import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.cache.annotation.EnableCaching;
import org.springframework.context.annotation.Bean;
import org.springframework.scheduling.concurrent.ThreadPoolTaskExecutor;

/**
 * The caller's part for the framework's tests: the application over com.mimevan.framework, with the
 * beans a caller supplies.
 */
@SpringBootApplication
@EnableCaching
public class TestApplication {

    @Bean
    public ThreadPoolTaskExecutor threadPoolTaskExecutor() {
        return new ThreadPoolTaskExecutor();
    }

    /**
     * Declared static, so Spring can create this bean without first creating a TestApplication
     * instance.
     */
    @Bean(destroyMethod = "destroy")
    public static DisconfMgrBean disconfMgrBean() {
        DisconfMgrBean bean = new DisconfMgrBean();
        bean.setScanPackage("com.mimevan.framework.coreservice.disconf");
        return bean;
    }

    @Bean(initMethod = "init", destroyMethod = "destroy")
    public DisconfMgrBeanSecond disconfMgrBeanSecond() {
        return new DisconfMgrBeanSecond();
    }
}
