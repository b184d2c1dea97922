/*
 * Maps a flat object to XML and back by reflection. Each non-static declared field becomes a child
 * element named after the field, holding the value's toString text. The reverse path looks for a
 * child with the same name under the expected root. It converts that child's trimmed text to the
 * field's type through Spring's shared conversion service. Inherited fields take no part in either
 * direction.
 */
package com.mimevan.framework.baselib.util.convert;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

import org.dom4j.DocumentException;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.springframework.core.convert.support.DefaultConversionService;

/**
 * @Description 对象与 XML 互转：对象的字段即 XML 元素
 */
public class ConvertUtils {

    /**
     * @return 以 root 为根、各非空字段为子元素的 XML
     */
    public static String object2Xml(Object obj, String root) {
        Element element = DocumentHelper.createElement(root);
        // getDeclaredFields excludes superclass fields, so only the class's own fields are
        // written.
        for (Field field : obj.getClass().getDeclaredFields()) {
            if (Modifier.isStatic(field.getModifiers())) {
                continue;
            }
            field.setAccessible(true);
            try {
                Object value = field.get(obj);
                if (value != null) {
                    // Null fields are omitted rather than written as empty elements, so xml2Object
                    // later leaves such fields at their defaults.
                    element.addElement(field.getName()).setText(value.toString());
                }
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }
        return element.asXML();
    }

    /**
     * @return 由 root 下同名子元素填充字段的对象；xml 为 null 或无法解析时返回未填充的对象
     */
    public static Object xml2Object(Class<?> type, String xml, String root) {
        try {
            // The type needs an accessible no-argument constructor; otherwise the reflective error
            // is rethrown as IllegalStateException.
            Object obj = type.newInstance();
            Element element = xml == null ? null : DocumentHelper.parseText(xml).getRootElement();
            if (element == null || !element.getName().equals(root)) {
                return obj;
            }
            for (Field field : type.getDeclaredFields()) {
                Element child = element.element(field.getName());
                if (child != null && !Modifier.isStatic(field.getModifiers())) {
                    field.setAccessible(true);
                    // A text that cannot be converted, such as "abc" for an Integer field, makes
                    // the conversion service throw, and that exception is not caught here.
                    field.set(obj, DefaultConversionService.getSharedInstance().convert(child.getTextTrim(), field.getType()));
                }
            }
            return obj;
        } catch (DocumentException e) {
            // A parse error retries with null xml, which takes the early return and yields the
            // unfilled instance.
            return xml2Object(type, null, root);
        } catch (InstantiationException | IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }
}
