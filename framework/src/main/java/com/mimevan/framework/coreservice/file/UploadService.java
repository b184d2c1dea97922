/*
 * Serves, deletes and accepts uploaded files. readFile and deleteFile resolve a name against
 * swao.storage.path and act only when isInsideStorage confirms the canonical path stays inside
 * that directory. uploadByUEditor takes the first file of a multipart request, checks its size
 * against maxSize, sends its bytes to QiniuService and prefixes the resulting URL with
 * qiniu.http.context. uploadFile and saveFileFromInputStream instead write content to local
 * storage under a generated UUID name.
 */
package com.mimevan.framework.coreservice.file;

import com.google.common.base.Strings;
import com.google.common.collect.Lists;
import com.mimevan.framework.baselib.util.base.LogUtils;
import com.mimevan.framework.baselib.util.generate.GenerateUtils;
import com.mimevan.framework.coreservice.qiniu.QiniuService;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.hibernate.service.spi.ServiceException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.context.annotation.Configuration;
import org.springframework.stereotype.Service;
import org.springframework.util.FileCopyUtils;
import org.springframework.web.multipart.MultipartFile;
import org.springframework.web.multipart.MultipartHttpServletRequest;

@Service
@Configuration
public class UploadService {
    private static Logger log = LoggerFactory.getLogger(UploadService.class);

    @Value("${swao.storage.path:}")
    private String filePath = null;
    /**
     * Counted in bytes: the default 5242880 is 5 × 1024 × 1024, which validateFile reports as
     * 5120KB.
     */
    @Value("${swao.storage.uploadMaxSize:5242880}")//默认最大5M
    private int maxSize;
    @Value("${swao.storage.filePrefix:}")
    private String filePrefix;
    @Value("${qiniu.http.context:}")
    private String qiniuHttpContext;

    @Autowired
    QiniuService qiniuService;

    /**
     * Streams the file as image/jpeg whatever its real type; a name resolving outside storage, a
     * missing file or a copy error all return without writing an error status.
     */
    public void readFile(String fileName, HttpServletResponse resp) {
        String filePath = getFilePath(fileName);
        if (!isInsideStorage(filePath)) {
            return;
        }
        //spring的文件copy工具类
        try {
            FileInputStream in = new FileInputStream(filePath);

            // Clears headers and buffered output set earlier, so only this content type and the
            // file bytes are sent.
            resp.reset();
            resp.setContentType("image/jpeg");
            FileCopyUtils.copy(in, resp.getOutputStream());
            resp.flushBuffer();
        } catch (FileNotFoundException e) {

        } catch (IOException e) {
        }
    }

    /**
     * Acts only on a file that resolves inside storage and exists; a missing file is a no-op and
     * the boolean from delete is ignored.
     */
    public void deleteFile(String fileName) {
        String filePath = getFilePath(fileName);
        if (!isInsideStorage(filePath)) {
            return;
        }

        File f = new File(filePath);
        if (f.exists()) {
            f.delete();
        }
    }

    public FileUploadResult uploadByUEditor(HttpServletRequest request) {
        FileUploadResult retFur = new FileUploadResult(false);

        List<MultipartFile> files = Lists.newArrayList();
        // The cast throws ClassCastException for a non-multipart request; every file is gathered
        // but only the first in the map's iteration order is used.
        Map<String, MultipartFile> map = ((MultipartHttpServletRequest) request).getFileMap();
        map.forEach((name, value) -> files.add(value));

        if (files.size() == 0) {
            return retFur;
        }

        MultipartFile file = files.get(0);

        if (file == null) {
            retFur.setMessage("文件不存在");
            return retFur;
        }

        /**
         * 对文件验证
         */
        String validateFileResult = validateFile(file);
        if (!Strings.isNullOrEmpty(validateFileResult)) {
            retFur.setMessage(validateFileResult);
            return retFur;
        }
        /**
         * file upload
         */
        FileUploadResult fur = uploadQinNiuFile(file);
        if (fur == null) {
            retFur.setMessage("上传错误");
            return retFur;
        }
        // Prepends the configured Qiniu HTTP context to the URL held in the result; on success the
        // fresh result is returned, not retFur.
        fur.setUrl(String.format("%s%s",qiniuHttpContext,fur.getUrl()));
        return fur;
    }

    /**
     * Returns an error message for an oversized file and null when it passes, so the caller tests
     * the string rather than catching.
     */
    private String validateFile(MultipartFile file) throws ServiceException {
        if (file.getSize() > maxSize) {
            return String.format("文件最大不能超过%sKB.", maxSize / 1024);
        }
        return null;
    }

    /**
     * Local-disk counterpart of uploadQinNiuFile: stores the content under a new UUID name in
     * storage and returns null after logging any failure.
     */
    private FileUploadResult uploadFile(MultipartFile file) {
        String s = LogUtils.gen("文件上传"
                , "长度", String.valueOf(file.getSize())
                , "类型", file.getContentType()
                , "名称", file.getName()
                , "原名", file.getOriginalFilename());

        log.info(s);

        try {
            String fileName = GenerateUtils.getUUID();
            saveFileFromInputStream(file.getInputStream(), fileName);
            return new FileUploadResult(file, fileName, true);

        } catch (Exception e) {
            log.error("文件上传", e);
        }

        return null;
    }

    /**
     * The literal passed below reaches QiniuService.uploadFile(byte[], String) as the bucket name,
     * so the object key is a random UUID; if the reply lacks a key field, the raw response body
     * comes back in its place.
     */
    private FileUploadResult uploadQinNiuFile(MultipartFile file) {
        String s = LogUtils.gen("文件上传"
                , "长度", String.valueOf(file.getSize())
                , "类型", file.getContentType()
                , "名称", file.getName()
                , "原名", file.getOriginalFilename());

        log.info(s);

        try {
            GenerateUtils.getUUID();
            // The key comes from QiniuService and is null when the upload fails, which is reported
            // as a failure.
            String key = qiniuService.uploadFile(file.getBytes(),"huatuo");
            return key == null ? null : new FileUploadResult(file, key, true);

        } catch (Exception e) {
            log.error("文件上传", e);
        }

        return null;
    }

    /**
     * Copies the stream in 1024-byte chunks until read returns -1, overwriting any file of the
     * same name, then closes both streams.
     */
    private void saveFileFromInputStream(InputStream stream, String fileName) throws IOException {
        String filePath = getFilePath(fileName);

        FileOutputStream outputStream = new FileOutputStream(filePath);

        int byteCount = 0;
        byte[] bytes = new byte[1024];

        while ((byteCount = stream.read(bytes)) != -1) {
            outputStream.write(bytes, 0, byteCount);
        }
        outputStream.close();
        stream.close();
    }

    private String getFilePath(String fileName) {
        // Joins with a forward slash, so path /data and name a.png give /data/a.png; the name is
        // not checked here, which is why readFile and deleteFile call isInsideStorage.
        return String.format("%s/%s", filePath, fileName);
    }

    /**
     * Canonicalizes both paths and requires the target to start with base plus separator and be
     * longer: with base /data, /data/../etc/x becomes /etc/x and fails, and /data2/x fails because
     * the prefix is /data/, not /data.
     */
    private boolean isInsideStorage(String path) {
        try {
            String base = new File(String.format("%s/", filePath)).getCanonicalPath();
            String target = new File(path).getCanonicalPath();
            String prefix = base.endsWith(File.separator) ? base : base + File.separator;
            return target.startsWith(prefix) && target.length() > prefix.length();
        } catch (IOException e) {
            return false;
        }
    }
}
