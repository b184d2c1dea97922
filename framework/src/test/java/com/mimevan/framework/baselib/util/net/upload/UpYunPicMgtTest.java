/*
 * Exercises the picture store's round trip. The test uploads a temporary file and checks that the
 * returned URL lies in a per-day folder and ends with the file's name. It then lists that folder,
 * creates a subfolder, deletes the upload and confirms the upload no longer appears in the
 * listing.
 */
package com.mimevan.framework.baselib.util.net.upload;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.google.common.base.Charsets;
import com.google.common.io.Files;
import com.mimevan.framework.StandIns;

import java.io.File;
import java.util.List;

import org.joda.time.DateTime;
import org.junit.Test;

public class UpYunPicMgtTest {

    @Test
    public void uploadListMkdirDelete() throws Exception {
        StandIns.url();
        PicMgt mgt = new UpYunPicMgt("space", "operator", "password", false);
        File file = File.createTempFile("pic", ".png");
        file.deleteOnExit();
        Files.write("png bytes", file, Charsets.UTF_8);

        // The folder name comes from the current date in yyyyMMdd form, so the upload and the
        // assertions must run on the same day.
        String folder = "picApi/" + new DateTime().toString("yyyyMMdd") + "/";
        String url = mgt.upload(file);
        assertTrue(url, url.startsWith("http://file.files-demo.example/" + folder));
        String name = url.substring(url.lastIndexOf('/') + 1);
        assertTrue(name.endsWith(file.getName()));
        // Index 0 is taken as the uploaded name, so before the subfolder is made the folder must
        // list this file first.
        assertEquals(name, mgt.ls("/" + folder).get(0));

        assertTrue(mgt.mkdir("/" + folder + "sub"));
        List<String> listed = mgt.ls("/" + folder);
        assertTrue(listed.contains("sub"));
        assertTrue(mgt.delete(url));
        assertFalse(mgt.ls("/" + folder).contains(name));
    }
}
