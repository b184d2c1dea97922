/*
 * Checks that readTextFile splits and trims pipe-separated UTF-8 lines, including non-ASCII text,
 * and returns null for a missing file.
 */
package com.mimevan.framework.baselib.util.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.google.common.base.Charsets;
import com.google.common.collect.Lists;
import com.google.common.io.Files;

import java.io.File;
import java.util.List;

import org.junit.Test;

public class TextUtilTest {

    @Test
    public void testReadTextFile() throws Exception{
        File file = File.createTempFile("HDTG", ".txt");
        file.deleteOnExit();
        // With no trailing newline exactly two lines are read, and the spaces around b exercise
        // trimming.
        Files.write("a| b |c\n中文|1", file, Charsets.UTF_8);
        List<List<String>> result = TextUtil.readTextFile(file,"|");
        assertEquals(2, result.size());
        assertEquals(Lists.newArrayList("a", "b", "c"), result.get(0));
        assertEquals(Lists.newArrayList("中文", "1"), result.get(1));
        // A path that does not exist goes through the IOException branch.
        assertNull(TextUtil.readTextFile(new File(file.getPath() + ".missing"), "|"));
    }
}
