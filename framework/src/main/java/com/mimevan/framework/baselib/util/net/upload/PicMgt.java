package com.mimevan.framework.baselib.util.net.upload;

/**
 * 图片管理接口
 *
 */
public interface PicMgt extends FileMgt{
    /**
     * 图片上传目录名
     */

     final String PIC_DIRECTOR = "picApi/";


}
