/*
 * Wraps small file-system tasks: existence checks, deletion, recursive directory removal, and
 * whole-file reads and text writes through Guava. IO failures in reads and writes are logged and
 * turned into null or false instead of being thrown.
 */
package com.mimevan.framework.baselib.util.base;

import com.google.common.io.Files;

import java.io.File;
import java.io.IOException;
import java.nio.charset.Charset;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * @Description 文件操作
 */
public class FsUtils {

    private static final Logger logger = LoggerFactory.getLogger(FsUtils.class);

    public static boolean fileExists(String path) {
        // False for null, for a missing path and for a directory.
        return path != null && new File(path).isFile();
    }

    public static boolean fileDel(String path) {
        // False when the path is missing or names a non-empty directory. A null path throws.
        return new File(path).delete();
    }

    /**
     * 删除目录及其下所有文件，目录不存在时不做处理
     */
    public static boolean deleteDir(File dir) {
        // listFiles returns null for a plain file or a missing path, which ends the recursion
        // there.
        File[] children = dir.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteDir(child);
            }
        }
        // Results for the children are ignored. The return value only says whether dir itself is
        // gone at the end.
        return !dir.exists() || dir.delete();
    }

    /**
     * @return 文件内容，读取失败时返回 null
     */
    public static byte[] readBinaryFile(String path) {
        try {
            // Reads the whole file into memory.
            return Files.toByteArray(new File(path));
        } catch (IOException e) {
            logger.warn("String - IOException e={}", e);
            return null;
        }
    }

    /**
     * 写入文本文件，上级目录不存在时创建
     */
    public static boolean createTextFile(File file, String content, String charsetName) {
        try {
            // Creates any missing parent directories first, so the write does not fail for lack of
            // them.
            Files.createParentDirs(file);
            // An unknown charset name throws an unchecked exception that the IOException catch
            // does not handle.
            Files.write(content, file, Charset.forName(charsetName));
            return true;
        } catch (IOException e) {
            logger.warn("File, String, String - IOException e={}", e);
            return false;
        }
    }
}
