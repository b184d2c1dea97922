package com.mimevan.framework.coreapi;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

// marks beans that BizApiManager registers by name
@Target(ElementType.TYPE)
@Retention(RetentionPolicy.RUNTIME)
public @interface BizApi {

}
