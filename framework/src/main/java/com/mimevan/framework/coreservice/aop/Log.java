/*
 * A runtime method marker that makes AspectBuilder log arguments, result and duration at the
 * chosen level.
 */
package com.mimevan.framework.coreservice.aop;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 日志
 */
@Target( ElementType.METHOD)
@Retention( RetentionPolicy.RUNTIME)
public @interface Log {

    LogEnum value();
}
