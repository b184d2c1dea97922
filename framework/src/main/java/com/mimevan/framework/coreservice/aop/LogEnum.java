/*
 * Log levels for @Log; AspectBuilder.printLog matches on code, and getEnumByCode scans all
 * constants in order, returning null for an unknown code.
 */
package com.mimevan.framework.coreservice.aop;

public enum LogEnum {

    info("info", 1L),
    debug("debug", 2L),
    warn("warn", 3L),
    error("error", 4L),
    ;

    public final String code;

    public final Long id;

    LogEnum(String code, Long id) {
        this.code = code;
        this.id = id;
    }

    public static LogEnum getEnumByCode(String code){
        for (LogEnum enumInfo : LogEnum.values()) {
            if (enumInfo.code.equals(code)) {
                return enumInfo;
            }
        }
        return null;
    }

}
