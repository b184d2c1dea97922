package com.mimevan.framework;

import com.baidu.disconf.client.DisconfMgrBean;
import com.baidu.disconf.client.DisconfMgrBeanSecond;

import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.context.annotation.Bean;

/**
 * The caller's part for the framework's tests: the application over com.mimevan.framework, with the
 * beans a caller supplies.
 */
@SpringBootApplication
public class TestApplication {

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
