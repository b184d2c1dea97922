/*
 * Provides picture storage on an UpYun client: each constructor builds one client, sets its debug
 * flag and API domain, and every operation forwards to that shared client. Uploads go into a
 * per-day folder under the picture directory, and the caller gets back a public URL built from the
 * configured domain. delete reverses this by stripping that domain to get the storage path back,
 * so upload and delete must use the same domain constant. ls reduces the directory listing to
 * entry names.
 */
package com.mimevan.framework.baselib.util.net.upload;

import com.mimevan.framework.baselib.util.generate.GenerateUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import main.java.com.UpYun;

import org.joda.time.DateTime;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class UpYunPicMgt   implements PicMgt{

    private Logger logger = LoggerFactory.getLogger(UpYunPicMgt.class);
    private UpYun upyun = null;

    public UpYunPicMgt() {
        upyun = new UpYun(UpYunParameter.FILE_SPACE, UpYunParameter.USER_NAME, UpYunParameter.PASSWORD);
        // The debug switch is a string constant, so "true" in any letter case turns debugging on
        // and any other value keeps the client's default.
        if (UpYunParameter.debugMode.equalsIgnoreCase("true")) {
            upyun.setDebug(true);
        }
        //设置使用v0的接口域名，默认使用的是v0的接口域名
        upyun.setApiDomain(UpYun.ED_AUTO);
    }

    public UpYunPicMgt(String fileSpace, String userName, String password, boolean debug) {
        upyun = new UpYun(fileSpace, userName, password);
        if (debug==true) {
            upyun.setDebug(debug);
        }
        //设置使用v0的接口域名，默认使用的是v0的接口域名
        upyun.setApiDomain(UpYun.ED_AUTO);

    }

    /**
     * <p>
     * 上传文件
     * </p>
     *
     * @param file 要上传的文件对象
     * @return 成功的情况下返回Url路径, 失败的情况下返回null
     */
    @Override
    public String upload(File file) {
        // The storage key is picApi/<yyyyMMdd>/<uuid><original name>, so a file a.png becomes
        // picApi/<day>/<uuid>a.png and the UUID prefix keeps same-named uploads apart.
        DateTime dataTime = new DateTime(new Date());
        String dateStr = dataTime.toString("yyyyMMdd");
        String filePath = PIC_DIRECTOR.concat(dateStr).concat("/");
        String fileName = GenerateUtils.getUUID() + file.getName();
        boolean result = false;
        try {
            // An IOException is only logged, which leaves result false so the method returns null.
            result = upyun.writeFile(filePath + fileName, file, true);
        } catch (IOException e) {
            logger.warn("upload to upyun fail,detail is {}",e);
        }
        if (result) {
            // The URL repeats the same directory, day and file name as the storage key after the
            // public domain, which is the form delete expects to strip.
            return UpYunParameter.DOMAIN_OF_LAOLAIBAO.concat(PIC_DIRECTOR).concat(dateStr).concat("/").concat(fileName);
        }
        return null;
    }

    /**
     * <p>
     * 获取制定路径下的文件列表
     * </p>
     *
     * @param path 文件路径
     * @return 返回文件目录文件
     */
    @Override
    public List<String> ls(String path) {
        List<String> list = new ArrayList<String>();
        // A null listing from the client is returned as null rather than as an empty list, so
        // callers must handle both.
        List<UpYun.FolderItem> items = upyun.readDir(path);
        if (items == null) {
            return null;
        }
        for (int i = 0; i < items.size(); i++) {
            list.add(items.get(i).name);
        }
        return list;
    }



    @Override
    public boolean delete(String url) {
        // String.replace removes every occurrence of the domain, and a URL without it is passed
        // through unchanged as the path.
        String path = url.replace(UpYunParameter.DOMAIN_OF_LAOLAIBAO, "");
        return upyun.deleteFile(path);
    }

    @Override
    public boolean mkdir(String path) {
        return upyun.mkDir(path, true);
    }

    /**
     * Only the compile-time constants of this inner class are read, so no instance of it is ever
     * needed.
     */
    class UpYunParameter{

        /**空间名称*/
        public final static String FILE_SPACE = "YOUR_FILE_SPACE";
        /**操作员姓名*/
        public final static String USER_NAME = "YOUR_OPERATOR_NAME";
        /**操作员密码*/
        public final static String PASSWORD = "YOUR_OPERATOR_PASSWORD";
        /**外网访问域名*/
        public final static String DOMAIN_OF_LAOLAIBAO = "http://file.files-demo.example/";
        /**debug模式*/
        public final static String debugMode ="true";
    }

}
