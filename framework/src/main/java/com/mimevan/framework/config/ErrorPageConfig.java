/*
 * Registers a customizer for the embedded servlet container. It maps every HTTP 404 response to
 * the "/404.html" error page, and changes no other status.
 */
package com.mimevan.framework.config;

import org.springframework.boot.context.embedded.EmbeddedServletContainerCustomizer;
import org.springframework.boot.context.embedded.ErrorPage;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.http.HttpStatus;

@Configuration
public class ErrorPageConfig {

	@Bean
	public EmbeddedServletContainerCustomizer embeddedServletContainerCustomizer() {
		return (container) -> {
			container.addErrorPages(new ErrorPage(HttpStatus.NOT_FOUND, "/404.html"));
		};
	}
}
