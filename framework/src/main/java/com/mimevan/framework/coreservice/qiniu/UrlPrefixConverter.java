/*
 * A JPA attribute converter that stores URLs in relative form and reads them back in absolute
 * form, by stripping or adding the qiniu.http.context prefix.
 */
package com.mimevan.framework.coreservice.qiniu;

import javax.persistence.AttributeConverter;
import javax.persistence.Converter;

import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;

@Component
@Converter
public class UrlPrefixConverter implements AttributeConverter<String, String> {
    /**
     * Static and set through the Spring setter, so any converter instance, including one JPA
     * creates itself, sees the value injected into the Spring bean.
     */
    private static String qiniuHttpContext;

    @Value("${qiniu.http.context:}")
    public void setQiniuHttpContext(String qiniuHttpContext){
        UrlPrefixConverter.qiniuHttpContext = qiniuHttpContext;
    }
    @Override
    public String convertToDatabaseColumn(String attribute) {
        // The prefix added on read is taken off again, so a saved value stays relative.
        return StringUtils.removeStart(attribute, qiniuHttpContext);
    }

    @Override
    public String convertToEntityAttribute(String dbData) {
        String returnInfo = dbData;
        // Only non-empty values containing no "http" in any case get the prefix: a/b.png becomes
        // the context followed by a/b.png, while a value containing HTTPS stays as is.
        if(StringUtils.isNotEmpty(dbData) && dbData.toUpperCase().indexOf("HTTP")==-1 && qiniuHttpContext != null) {
            returnInfo = qiniuHttpContext+returnInfo;
        }
        return returnInfo;
    }
}
