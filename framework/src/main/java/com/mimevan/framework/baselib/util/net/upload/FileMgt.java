package com.mimevan.framework.baselib.util.net.upload;

import java.io.File;
import java.util.List;

/**
 * 文件管理接口
 *
 */
public interface FileMgt {

    /**
     * 默认文件上传地址
     */

     final String FILE_DIRECTORY = "fileApi/";
    
	/**
	 *<p>
	 *	上传文件
	 *</p>
	 * @param file 要上传的文件对象
	 * @return  成功的情况下返回Url路径,失败的情况下返回null
	 */


	public String upload(File file);
	
	/**
	 *<p>
	 *	创建文件目录
	 *</p>
	 * @param path 创建文件目录的路径
	 * @return true代表创建成功,false代表创建失败
	 */


    public boolean mkdir(String path);
    
    /**
     *<p>
     *	获取制定路径下的文件列表
     *</p>
     * @param path 文件路径
     * @return  返回文件目录文件
     */


    public List<String> ls(String path);
    
    /**
     *<p>
     *	根据Url删除制定的文件
     *</p>
     * @param url 网上的图片路径
     * @return  true删除成功,false删除失败
     */


    public  boolean delete(String url);

}
