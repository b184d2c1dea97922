/*
 * Boots the Spring application with caching enabled and declares a default task executor. It also
 * registers the two disconf beans and sets the Qiniu SDK's static hosts from the qiniu.upHost
 * property.
 */
package com.mimevan;

import com.baidu.disconf.client.DisconfMgrBean;
import com.baidu.disconf.client.DisconfMgrBeanSecond;
import com.qiniu.common.Config;
import com.qiniu.common.Zone;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.cache.annotation.EnableCaching;
import org.springframework.context.annotation.Bean;
import org.springframework.scheduling.concurrent.ThreadPoolTaskExecutor;

/**
 * The example application: the framework (com.mimevan.framework) plus the caller's part in
 * com.mimevan.example.
 */
@SpringBootApplication
@EnableCaching
public class ExampleApplication {

	public static void main(String[] args) {
		SpringApplication.run(ExampleApplication.class, args);
	}

	@Bean
	public ThreadPoolTaskExecutor threadPoolTaskExecutor() {
		return new ThreadPoolTaskExecutor();
	}

	/**
	 * Declared static so Spring can create this bean without first creating ExampleApplication.
	 * Scanning is limited to the given package.
	 */
	@Bean(destroyMethod = "destroy")
	public static DisconfMgrBean disconfMgrBean() {
		DisconfMgrBean bean = new DisconfMgrBean();
		bean.setScanPackage("com.mimevan.framework.coreservice.disconf");
		return bean;
	}

	/**
	 * Spring calls init after creation and destroy at shutdown.
	 */
	@Bean(initMethod = "init", destroyMethod = "destroy")
	public DisconfMgrBeanSecond disconfMgrBeanSecond() {
		return new DisconfMgrBeanSecond();
	}

	/** Qiniu's upload and fetch hosts are static settings of its SDK. */
	@Value("${qiniu.upHost}")
	public void setQiniuHost(String host) {
		// Both zone arguments get the same host. These are JVM-wide statics, so every Qiniu client
		// in the process sees the change. If the property is missing, startup fails because the
		// placeholder has no default.
		Config.zone = new Zone(host, host);
		Config.IO_HOST = host;
	}
}
