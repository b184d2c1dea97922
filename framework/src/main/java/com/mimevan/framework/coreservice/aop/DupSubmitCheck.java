package com.mimevan.framework.coreservice.aop;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 重复提交检测
 */
@Target( ElementType.METHOD)
@Retention( RetentionPolicy.RUNTIME)
public @interface DupSubmitCheck {

}
