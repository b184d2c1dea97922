/*
 * Creates image captchas, keeps each expected code in Redis under a token for a limited time, and
 * checks a submitted code once. The two upload methods send the image to Qiniu, one by way of a
 * local file and one directly; captchaImage returns the image itself. The token is the given file
 * name, the upload key, or a fresh UUID respectively.
 */
package com.mimevan.framework.middletier.service;

import com.google.common.base.Strings;
import com.mimevan.framework.baselib.util.base.CaptchaUtils;
import com.mimevan.framework.baselib.util.generate.GenerateUtils;
import com.mimevan.framework.coreservice.RedisService;
import com.mimevan.framework.coreservice.qiniu.QiniuService;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Service;

@Service
public class CaptchaService {
	//验证码在redis中保存时间（分钟）
	@Value("${attackImg.expires.min:10}")
	public long imgTime;

	@Autowired
	private RedisService redisService;
	@Autowired
	private QiniuService qiniuService;

	public String frozenMessage = "出错已达上限，请今晚12点后再试";
	public String imgMessage = "图片验证码不正确";


	/**
	 * Throws NullPointerException when captchaCode is null. A token that has expired or was never
	 * stored gives null and fails the match; a matched code is removed, so it passes only once.
	 */
	public boolean judgeCaptchaCode(String captchaToken, String captchaCode) {
		String value = redisService.get(captchaToken);
		if (!captchaCode.equals(value))
			return false;
		// The code is removed only after a match, so wrong tries leave it in Redis until it
		// expires.
		redisService.del(captchaToken);
		return true;
	}

	public void setCaptchaCode(String captchaToken, String captchaCode) {
		// An empty or null code stores nothing; imgTime * 60 turns minutes into seconds, 600 with
		// the default 10.
		if (!Strings.isNullOrEmpty(captchaCode))
			redisService.set(captchaToken, captchaCode, imgTime * 60);
	}

	//本地生成，上传七牛实现
	public String uploadCaptcha(String fileName) throws FileNotFoundException, IOException {
		// The image is written to the classpath root directory as fileName.jpg and deleted after
		// the upload.
		File dir = new File(getClass().getClassLoader().getResource("").getPath());
		File file = new File(dir, fileName + ".jpg");
		String code = CaptchaUtils.toCaptcha(file);
		String key = qiniuService.uploadFileKey(file.getPath(), "captcha/image/" + GenerateUtils.getUUID());

		// Stored under fileName, not the upload key, so callers check with the file name as token.
		setCaptchaCode(fileName, code);
		file.delete();

		return key;
	}

	//生成验证码图片并上传七牛，返回文件key
	public String uploadCaptcha() throws FileNotFoundException, IOException {
		String code = GenerateUtils.genFourRandomCode();
		String path = "captcha/image/" + GenerateUtils.getUUID();
		String key = qiniuService.uploadFileKey(CaptchaUtils.toCaptcha(code), path);

		// The returned key is also the token to pass to judgeCaptchaCode.
		setCaptchaCode(key, code);
		return key;
	}

	//直接获取验证码图片
	public BufferedImage captchaImage( String code) throws FileNotFoundException, IOException {
		String key = GenerateUtils.getUUID();
		// Stores the given code under a fresh UUID and returns only the rendered image.
		setCaptchaCode(key, code);
		return CaptchaUtils.toCaptchaImg(code);
	}
}
