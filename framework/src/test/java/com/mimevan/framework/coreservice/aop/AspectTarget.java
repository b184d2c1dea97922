package com.mimevan.framework.coreservice.aop;

import org.springframework.stereotype.Component;

/**
 * A bean whose methods carry the framework's annotations, as a caller's bean would.
 */
@Component
public class AspectTarget {

    @Log(LogEnum.info)
    public String greet(String name, int times) {
        return "hello " + name + " x" + times;
    }

    @Deprecated("use greet")
    public String old() {
        return "old";
    }

    @DupSubmitCheck
    public String submit(String data) {
        return "ok " + data;
    }

    /**
     * An overload so the duplicate check can be tested with two arguments whose concatenation
     * matches another call.
     */
    @DupSubmitCheck
    public String submit(String data, String more) {
        return "ok " + data + more;
    }
}
