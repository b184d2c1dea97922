/*
 * Wraps the Qiniu Java SDK for storage uploads. getAuth builds an Auth from the configured access
 * and secret keys on every call, and the getUpToken overloads sign upload tokens for a bucket. The
 * uploadFile overloads put a local file or a byte array under a given key or a random UUID, parse
 * the JSON reply with Jackson and return its key field. Overloads without a bucket argument fill
 * in qiniu.bucket, and uploadFileByUrl asks Qiniu to fetch a remote URL into that bucket. Failures
 * are logged at info level rather than thrown.
 */
package com.mimevan.framework.coreservice.qiniu;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.qiniu.common.QiniuException;
import com.qiniu.http.Response;
import com.qiniu.storage.BucketManager;
import com.qiniu.storage.UploadManager;
import com.qiniu.storage.model.DefaultPutRet;
import com.qiniu.util.Auth;
import com.qiniu.util.StringMap;
import com.mimevan.framework.baselib.util.base.FsUtils;

import java.util.Map;
import java.util.UUID;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Service;

@Service
public class QiniuService {
    private static Logger log = LoggerFactory.getLogger(QiniuService.class);

    @Value("${qiniu.accessKey:}")
    private String accessKey = null;
    @Value("${qiniu.secretKey:}")
    private String secretKey = null;
    @Value("${qiniu.bucket:}")
    private String bucket = null;


    /**
     * Signs a token for uploads to the named bucket with no extra policy.
     */
    public String getUpToken(String bucket) {
        Auth auth = getAuth();
        return auth.uploadToken(bucket);
    }
    /**
     * bucket是空间名字
     * @return
     */
    public String getUpToken(){
        return getUpToken(bucket);
    }
    /**
     * 得到上传token
     * @param key 未使用
     * @param bucket Bucket名称
     * @param expires token过期时间 单位：秒
     * @param policy 可以指定去取文件的策略
     * @return
     */
    public String getUpToken(String bucket, String key, long expires, StringMap policy){
        Auth  auth =  getAuth();
        return auth.uploadToken(bucket, null, expires, policy);
    }
    /**
     * 文件上传 <p>
     * @param filePath 上传文件路径
     * @return 文件名
     */
    public String uploadFile(String filePath) {
        return uploadFile(filePath,bucket);
    }
    /**
     * 文件上传 <p>
     * @param filePath 上传文件路径
     * @param key      文件key值
     * @return 文件名
     */
    public String uploadFileKey(String filePath, String key) {
        return uploadFile(filePath, key,bucket);
    }
    /**
     * 文件上传 <p>
     * @param key      文件key值
     * @return 文件名
     */
    public String uploadFileKey(byte []data, String key) {
        return uploadFile(data, key,bucket);
    }
    /**
     * 文件上传 <p>
     * @param filePath 上传文件路径
     * @param bucket 存储空间的名称，类似文件夹的名字
     * @return 文件名
     */
    public String uploadFile(String filePath, String bucket){
        // A path that FsUtils reports as missing returns null before any token is built or network
        // call is made.
        if(!FsUtils.fileExists(filePath))
            return null;
        String res = null;
        UploadManager uploadManager = new UploadManager();
        ObjectMapper om = new ObjectMapper();
        Response response = null;
        try {
            // A fresh UUID is the object key, so uploading the same file twice stores two objects.
            response = uploadManager.put(filePath, UUID.randomUUID().toString(),
                    getUpToken(bucket));
            res = response.bodyString();
            // The reply is parsed as a JSON map and its key field replaces res; if the field is
            // absent, or parsing throws after the body was read, the raw body string is returned,
            // while a failed put leaves res null.
            Map maps = om.readValue(res,Map.class);
            Object o = maps.get("key");
            if(o != null){
                res = o.toString();
            }
        } catch (QiniuException e) {
            log.info("qiniuService : upload fail!",e);
        }catch (Exception e){
            log.info("Exception  ",e);
        }
        return res;
    }
    /**
     * 文件上传 <p>
     * @param data 上传文件二进制比特数组
     * @return 文件名
     */
    public String uploadFile(byte []data){
        return uploadFile(data,bucket);
    }
    /**
     * 文件上传 <p>
     * @param data 上传文件二进制比特数组
     * @param key    文件key值
     * @param bucket 存储空间的名称，类似文件夹的名字
     * @return 文件名
     */
    public String uploadFile(byte []data,String key,String bucket){
        String res = null;
        UploadManager uploadManager = new UploadManager();
        ObjectMapper om = new ObjectMapper();
        Response response = null;
        try {
            response = uploadManager.put(data, key,
                    getUpToken(bucket));
            res = response.bodyString();
            Map maps = om.readValue(res,Map.class);
            Object o = maps.get("key");
            if(o != null){
                res = o.toString();
            }
        } catch (QiniuException e) {
            log.info("qiniuService : upload fail!",e);
        }catch (Exception e){
            log.info("Exception  ",e);
        }
        return res;
    }
    /**
     * 文件上传 <p>
     * @param data 上传文件二进制比特数组
     * @param bucket 存储空间的名称，类似文件夹的名字
     * @return 文件名
     */
    public String uploadFile(byte []data, String bucket){
        String res = null;
        UploadManager uploadManager = new UploadManager();
        ObjectMapper om = new ObjectMapper();
        Response response = null;
        try {
            response = uploadManager.put(data, UUID.randomUUID().toString(),
                    getUpToken(bucket));
            res = response.bodyString();
            Map maps = om.readValue(res,Map.class);
            Object o = maps.get("key");
            if(o != null){
                res = o.toString();
            }
        } catch (QiniuException e) {
            log.info("qiniuService : upload fail!",e);
        }catch (Exception e){
            log.info("Exception  ",e);
        }
        return res;
    }

    /**
     * 文件上传 <p>
     * @param filePath 上传文件路径
     * @param key    文件key值
     * @param bucket 存储空间的名称，类似文件夹的名字
     * @return 文件名
     */
    public String uploadFile(String filePath, String key,String bucket){
        if(!FsUtils.fileExists(filePath))
            return null;
        String res = null;
        UploadManager uploadManager = new UploadManager();
        ObjectMapper om = new ObjectMapper();
        Response response = null;
        try {
            response = uploadManager.put(filePath, key,
                    getUpToken(bucket));
            res = response.bodyString();
            Map maps = om.readValue(res,Map.class);
            Object o = maps.get("key");
            if(o != null){
                res = o.toString();
            }
        } catch (QiniuException e) {
            log.info("qiniuService : upload fail!",e);
        }catch (Exception e){
            log.info("Exception  ",e);
        }
        return res;
    }

    /**
     * 根据url获取远程图片到七牛
     * @param url 远程图片地址
     * @param key 指定七牛服务上的文件名，或密闭字符串
     * @return
     */
    public String uploadFileByUrl(String url, String key){
            String newKey = null;
        try{

            BucketManager bucketManager = new BucketManager(getAuth());
            DefaultPutRet defaultPutRet = bucketManager.fetch(url, bucket, key);
            newKey = defaultPutRet.key;
        } catch (QiniuException e) {
            log.info("qiniuService : upload fail!",e);
        }catch (Exception e){
            log.info("Exception  ",e);
        }
            return newKey;
    }
    /**
     * 构造七牛认证对象
     */
    public  Auth getAuth() {
        return Auth.create(accessKey, secretKey);
    }

}
