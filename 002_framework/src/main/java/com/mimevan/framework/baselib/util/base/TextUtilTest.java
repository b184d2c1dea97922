package com.mimevan.framework.baselib.util.base;

import java.io.File;
import java.util.List;

import org.junit.Test;

public class TextUtilTest {

    @Test
    public void testReadTextFile() throws Exception{
        // The test depends on a file at a fixed local path.
        File file = new File("/Users/demo/otherfiles/HDTG00003020140619.txt");
        List<List<String>> result = TextUtil.readTextFile(file,"|");
        // Throws NullPointerException if the file could not be read, because readTextFile then
        // returns null.
        for (List<String> list : result) {
            for(String string:list){
                System.out.print(string+"*");
            }
            System.out.println();
        }
    }
}
