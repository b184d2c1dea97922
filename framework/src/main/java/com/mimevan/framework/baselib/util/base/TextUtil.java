/*
 * Reads a UTF-8 text file and splits each line on a literal separator into trimmed fields, giving
 * one list per line. An unreadable file is logged and returns null instead of throwing.
 */
package com.mimevan.framework.baselib.util.base;

import com.google.common.base.Charsets;
import com.google.common.base.Splitter;
import com.google.common.collect.Lists;
import com.google.common.io.Files;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * @Description txt file parse
 */
public class TextUtil {

    private static final Logger logger = LoggerFactory.getLogger(TextUtil.class);

    /**
     * @description 读入txt
     * @param txtfile File
     * @param separatorChars 分隔符
     * @return List<List<String>>
     */
    public static List<List<String>> readTextFile(File txtfile, String separatorChars) {
        List<String> lines = null;
        try {
            // Loads the whole file into memory with line terminators removed.
            lines = Files.readLines(txtfile, Charsets.UTF_8);
        } catch (IOException e) {
            logger.info("File - IOException e={}", e);
            e.printStackTrace();
        }
        if (lines == null) {
            return null;
        }
        List<List<String>> result = new ArrayList<List<String>>();
        List<String> unitList = null;
        for (String line : lines) {
            // The separator is matched literally, not as a regex, and empty fields are kept:
            // "a||b" gives three fields with an empty middle one, and an empty line gives one
            // empty field.
            Iterable<String> units = Splitter.on(separatorChars).trimResults().split(line);
            unitList = Lists.newArrayList(units);
            result.add(unitList);
        }
        return result;
    }

}
