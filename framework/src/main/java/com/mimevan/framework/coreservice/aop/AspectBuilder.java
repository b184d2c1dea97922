/*
 * An aspect driven by three method annotations from this package. @Log logs a call's arguments on
 * entry, then its result and elapsed milliseconds on exit, tagged with one UUID, at the level
 * named by LogEnum. @Deprecated logs the call and throws a DEPRECATED business error before the
 * method runs. @DupSubmitCheck builds a key from the method signature and its non-null arguments
 * and passes it to SysService.checkDupOperation. Errors while building log text are caught so they
 * never change the advised call.
 */
package com.mimevan.framework.coreservice.aop;

import com.google.common.base.Joiner;
import com.mimevan.framework.baselib.util.base.LogUtils;
import com.mimevan.framework.baselib.util.generate.GenerateUtils;
import com.mimevan.framework.coreservice.SysService;
import com.mimevan.framework.exception.CustomBizException;
import com.mimevan.framework.model.ApiCodeEnum;

import java.lang.reflect.Method;

import org.aspectj.lang.JoinPoint;
import org.aspectj.lang.ProceedingJoinPoint;
import org.aspectj.lang.Signature;
import org.aspectj.lang.annotation.Around;
import org.aspectj.lang.annotation.Aspect;
import org.aspectj.lang.annotation.Before;
import org.aspectj.lang.reflect.MethodSignature;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * AOP
 */
@Aspect
@Component
public class AspectBuilder {

    private static final Logger log = LoggerFactory.getLogger(AspectBuilder.class);

    @Autowired
    private SysService sysService;

    @Around("execution(* *(..)) && @annotation(com.mimevan.framework.coreservice.aop.Log)")
    public Object aroundLog(ProceedingJoinPoint joinPoint) throws Throwable {
        long start = System.currentTimeMillis();
        Signature signature = joinPoint.getSignature();
        MethodSignature methodSignature = (MethodSignature) signature;
        Method method = methodSignature.getMethod();
        Log logAnnotation = method.getAnnotation(Log.class);


        // The level is the enum's code string; for example, LogEnum.warn gives "warn", and
        // printLog then calls log.warn.
        String level = logAnnotation.value().code;
        // The same UUID appears on the entry and exit lines so they can be paired in the log.
        String code = GenerateUtils.getUUID();
        String fn = MethodSignature.class.cast(joinPoint.getSignature()).toShortString();
        try {
            // For arguments (5, null, "a") this gives "5&null&a"; useForNull stops Joiner from
            // failing on null.
            String args = Joiner.on("&").useForNull("null").join(joinPoint.getArgs());
            printLog(level, LogUtils.gen(fn, "args", args, "code", code));
        } catch (Exception e) {
            log.error("log around", e);
        }
        // Exceptions from the target method pass through unchanged, and no exit line is logged for
        // them.
        Object result = joinPoint.proceed();
        try {
            String resultString = result == null ? "null" : result.toString();
            // The elapsed time also includes the time spent logging the arguments.
            String ms = String.valueOf((System.currentTimeMillis() - start));
            printLog(level, LogUtils.gen(fn, "result", resultString, "code", code, "ms", ms));
        } catch (Exception e) {
            log.error("log around", e);
        }
        return result;
    }

    /**
     * Uses this aspect's logger, so the lines appear under AspectBuilder, not the target class; a
     * code that matches no level logs nothing.
     */
    public static void printLog(String level, String msg) {
        if (LogEnum.info.code.equals(level)) {
            log.info(msg);
        } else if (LogEnum.debug.code.equals(level)) {
            log.debug(msg);
        } else if (LogEnum.warn.code.equals(level)) {
            log.warn(msg);
        } else if (LogEnum.error.code.equals(level)) {
            log.error(msg);
        }
    }


    /**
     * 废弃方法，请求过去 前 拦截
     */
    @Before("@annotation(com.mimevan.framework.coreservice.aop.Deprecated)")
    public Object beforeAbandoned(JoinPoint jp) throws Throwable{
        MethodSignature methodSignature = (MethodSignature) jp.getSignature();
        // Inside this package Deprecated resolves to the local annotation, not
        // java.lang.Deprecated, because same-package types win over the implicit java.lang import.
        Method method = methodSignature.getMethod();

        Deprecated abandoned = method.getAnnotation(Deprecated.class);
        String value = abandoned.value();

        log.info("abandoned method:{},value:{}",methodSignature.toLongString(),value);

        // Throwing from @Before stops the call before the method body runs; the declared Object is
        // never returned.
        throw new CustomBizException(ApiCodeEnum.DEPRECATED);
    }

    /**
     * 重复提交操作
     */
    @Before("@annotation(com.mimevan.framework.coreservice.aop.DupSubmitCheck)")
    public void beforeDupSubmitCheck(JoinPoint jp) throws Throwable{
        Object[] args = jp.getArgs();

        // Each argument is keyed by its position, and the method is part of the key, so only the
        // same method with the same arguments counts as a duplicate.
        StringBuffer sb = new StringBuffer();
        // For arguments ("x", null, 7) the suffix is "&0=x&2=7"; keeping the index means a skipped
        // null does not shift the other positions.
        for (int i = 0; i < args.length; i++){
            if (args[i] != null) {
                sb.append('&').append(i).append('=').append(args[i].toString());
            }
        }
        // A call with no arguments, or only null ones, is not checked at all.
        if (sb.length() > 0) {
            sysService.checkDupOperation(jp.getSignature().toLongString() + sb.toString());
        }
    }

}
