/*
 * Global controller advice that turns a thrown exception into an HTTP 200 response whose ApiOutput
 * body carries the error code and message. A client disconnect gets a BUSY reply without logging.
 * A business exception reuses its own code and message. Every other exception is logged with the
 * request URI and parameters and reported as BUSY.
 */
package com.mimevan.framework.exception;

import com.google.common.base.Joiner;
import com.mimevan.framework.baselib.util.base.LogUtils;
import com.mimevan.framework.baselib.web.WebUtils;
import com.mimevan.framework.model.ApiCodeEnum;
import com.mimevan.framework.model.ApiOutput;

import javax.servlet.http.HttpServletRequest;

import org.apache.catalina.connector.ClientAbortException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.ControllerAdvice;
import org.springframework.web.bind.annotation.ExceptionHandler;
import org.springframework.web.context.request.RequestContextHolder;
import org.springframework.web.context.request.ServletRequestAttributes;
import org.springframework.web.servlet.mvc.method.annotation.ResponseEntityExceptionHandler;

@ControllerAdvice
public class CustomExceptionHandler extends ResponseEntityExceptionHandler {

    private static Logger log = LoggerFactory.getLogger(CustomExceptionHandler.class);

    /**
     * This catches Exception, but Spring picks the closest matching handler, so the standard MVC
     * exceptions covered by the inherited ResponseEntityExceptionHandler methods go to those
     * methods instead.
     */
    @ExceptionHandler(value = {Exception.class})
    public ResponseEntity<ApiOutput> ExceptionHandler(Exception e){
        // The client has already disconnected, so nothing is logged for this case.
        if( e instanceof  ClientAbortException){
            return new ResponseEntity<ApiOutput>(new ApiOutput(ApiCodeEnum.BUSY), HttpStatus.OK);
        }
        else if(e instanceof  CustomBizException){
            HttpServletRequest request = ((ServletRequestAttributes) RequestContextHolder.getRequestAttributes()).getRequest();
            String uri = request.getRequestURI();
            // Flattens the request parameters into query-string form for the log, so {page=1,
            // size=20} becomes page=1&size=20.
            String data = Joiner.on("&").withKeyValueSeparator("=").join(WebUtils.getRequestParams(request));

            log.error(LogUtils.gen("ExceptionHandler Exception", "uri", uri, "data", data),e);

            // The status stays 200, and the failure is signalled only by the exception's
            // ApiCodeEnum and errMessage inside the body.
            return new ResponseEntity<ApiOutput>(new ApiOutput(((CustomBizException) e).getApiCodeEnum(),((CustomBizException) e).getErrMessage()), HttpStatus.OK);
        }
        else{
            HttpServletRequest request = ((ServletRequestAttributes) RequestContextHolder.getRequestAttributes()).getRequest();
            String uri = request.getRequestURI();
            String data = Joiner.on("&").withKeyValueSeparator("=").join(WebUtils.getRequestParams(request));

            log.error(LogUtils.gen("ExceptionHandler Exception", "uri", uri, "data", data),e);

            String message = e.getMessage();
            // Many exceptions, such as a bare NullPointerException, have no message, so a fixed
            // fallback text is sent instead of null.
            if(message == null || message.isEmpty()) message = "程序异常!";
            return new ResponseEntity<ApiOutput>(new ApiOutput(ApiCodeEnum.BUSY, message), HttpStatus.OK);
        }
    }
}
