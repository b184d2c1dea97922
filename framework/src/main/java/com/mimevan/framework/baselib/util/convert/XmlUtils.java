/*
 * Reads XML strings through dom4j. Both public methods share parse, which returns null for null or
 * malformed input, so they give an empty map or null instead of throwing. xml2Map reads only the
 * root's direct children into an insertion-ordered map. getXmlValue searches the whole tree
 * depth-first.
 */
package com.mimevan.framework.baselib.util.convert;

import com.google.common.collect.Maps;

import java.util.Map;

import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;

/**
 * @Description XML 读取
 */
public class XmlUtils {

    /**
     * @param root 根元素名
     * @return 根元素下各子元素的名称与文本；xml 无法解析或根元素不符时返回空 map
     */
    public static Map<String, Object> xml2Map(String xml, String root) {
        Map<String, Object> map = Maps.newLinkedHashMap();
        Element element = parse(xml);
        if (element == null || !element.getName().equals(root)) {
            return map;
        }
        // Only direct children are read. A repeated child name keeps the last value, since put
        // overwrites the earlier one.
        for (Object child : element.elements()) {
            Element e = (Element) child;
            map.put(e.getName(), e.getTextTrim());
        }
        return map;
    }

    /**
     * @return 第一个名为 name 的元素的文本，没有时返回 null
     */
    public static String getXmlValue(String xml, String name) {
        Element element = find(parse(xml), name);
        return element == null ? null : element.getTextTrim();
    }

    private static Element find(Element element, String name) {
        // The element itself is checked before its children, and children are visited in document
        // order, so the first match in pre-order wins. A null element, as produced by a failed
        // parse, ends the search with null.
        if (element == null || element.getName().equals(name)) {
            return element;
        }
        for (Object child : element.elements()) {
            Element found = find((Element) child, name);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static Element parse(String xml) {
        if (xml == null) {
            return null;
        }
        try {
            Document doc = DocumentHelper.parseText(xml);
            return doc.getRootElement();
        } catch (DocumentException e) {
            return null;
        }
    }
}
