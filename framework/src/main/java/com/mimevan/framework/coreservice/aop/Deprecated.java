/*
 * A runtime method annotation that makes AspectBuilder refuse calls with a DEPRECATED business
 * error and log value.
 */
package com.mimevan.framework.coreservice.aop;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 废弃方法
 */
@Target( ElementType.METHOD)
@Retention( RetentionPolicy.RUNTIME)
public @interface Deprecated {

    String value() default "";

}
