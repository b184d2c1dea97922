package com.mimevan.example;

import com.mimevan.framework.middletier.base.BaseDataSourceManager;

import javax.annotation.PostConstruct;

import org.springframework.stereotype.Component;

/**
 * The option lists: the framework's, with the enum lists registered at start.
 */
@Component
public class DataSourceManager extends BaseDataSourceManager {

	/**
	 * Runs baseInit once, after dependencies are injected.
	 */
	@PostConstruct
	public void init() {
		baseInit();
	}
}
