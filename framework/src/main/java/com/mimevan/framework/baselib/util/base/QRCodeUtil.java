package com.mimevan.framework.baselib.util.base;

import com.google.common.base.Charsets;
import com.google.common.base.Strings;
import com.swetake.util.Qrcode;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;

import javax.imageio.ImageIO;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 二维码生成算法
 */
public class QRCodeUtil {

	private static Logger logger = LoggerFactory.getLogger(QRCodeUtil.class);
	
	/**
	 * @description 创建一个二维码
	 * @param content 二维码数据
	 * @param errorCorrect 
     * <br>
     *        二维码纠错度，可取如下等级，纠错率依次升高<br>
     *        Qrcode.QRCODE_ERROR_CORRECT_LEVEL_L<br>
     *        Qrcode.QRCODE_ERROR_CORRECT_LEVEL_M<br>
     *        Qrcode.QRCODE_ERROR_CORRECT_LEVEL_Q<br>
     *        Qrcode.QRCODE_ERROR_CORRECT_LEVEL_H
	 * @param encodeMode 
	 * <br>
     *        编码模式，还可选择以下模式<br>
     *        Qrcode.QRCODE_ENCODE_MODE_BYTE(s,e)<br>
     *        Qrcode.QRCODE_ENCODE_MODE_NUMBER(s,e)<br>
     *        Qrcode.QRCODE_ENCODE_MODE_ALPHA_NUMBER(s,e)<br>
     *        Qrcode.QRCODE_ENCODE_MODE_KANJI(s,e)
	 * @param version 
	 * <br>
     *        二维码版本号，可取1-40，数字越大代表二维码的密度越大，
     *        根据内容不同选一个合适的就好了
	 * @param qrPixel 一点所占的像素
	 * @param margin 留白
	 * @param logoPath logo路径
	 * @param logoShowQr logo展示宽度。以二维码为单位。
	 * @return 二维码图片
	 */
	public static BufferedImage createQRCode(String content, char errorCorrect, char encodeMode, 
			int version, int qrPixel, int margin, String logoPath, int logoShowQr) {
		
		BufferedImage bufImg = null;
		try {
			// Character count is checked here; calQRCode checks the UTF-8 byte length, which can
			// be larger.
			if (content == null || content.length() > 1024) {
				return null;
			}
			// A null grid from calQRCode means the content bytes were empty or exceeded 1024.
			boolean[][] codeOut = calQRCode(content, errorCorrect,
					encodeMode, version);
			if (codeOut == null) {
				return null;
			}
			bufImg = drawQRCode(codeOut, logoPath, logoShowQr, qrPixel, margin);
		} catch (Exception e) {
			logger.error("Exception {}", e);
			return null;
		}

		return bufImg;
	}

	
	/**
	 * @description 计算二维码
	 * 参数同上
	 * 返回二维码数组
	 */
	private static boolean[][] calQRCode(String content, char errorCorrect,
			char encodeMode, int version) throws UnsupportedEncodingException {
		// Content is encoded as UTF-8 bytes, so multi-byte characters use more of the 1024-byte
		// limit.
		byte[] d = content.getBytes(Charsets.UTF_8);
		if (d.length > 0 && d.length <= 1024) {
			Qrcode code = new Qrcode();
			code.setQrcodeErrorCorrect(errorCorrect);
			code.setQrcodeEncodeMode(encodeMode);
			code.setQrcodeVersion(version);
			return code.calQrcode(d);
		} else {
			logger.info(
					"content is too large(byte length>1024). content : [{}]. byte length : [{}].",
					content, d.length);
		}
		return null;
	}

	/**
	 * @description 画二维码
	 * @param codeOut 画二维码形状
	 * @param logoPath logo文件路径
	 * @param logoShowQr logo展示宽度。以二维码为单位。
	 * @param qrPixel 一点所占的像素
	 * @param margin 留白
	 * @return BufferedImage
	 */
	private static BufferedImage drawQRCode(boolean[][] codeOut,
			String logoPath, int logoShowQr, int qrPixel, int margin) {
		// 缓冲区大小,此处不用考虑版本号了
		int width = codeOut.length * qrPixel + margin * 2;
		// Square image: module count times qrPixel plus margin on both sides, e.g. 21 modules, 4
		// px and a 10 px margin gives 104.
		int height = codeOut.length * qrPixel + margin * 2;
		BufferedImage bufImg = new BufferedImage(width, height,
				BufferedImage.TYPE_INT_RGB);
		Graphics2D gs = bufImg.createGraphics();
		// 设置背景颜色
		gs.setBackground(Color.WHITE);
		// 填充背景
		gs.clearRect(0, 0, width, height);
		// 设置二维码颜色
		gs.setColor(Color.BLACK);

		// 输出二维码，上下左右即pad外边距，非二维码
		for (int i = 0; i < codeOut.length; i++) {
			for (int j = 0; j < codeOut.length; j++) {
				// The grid is indexed [column][row], so j sets x and i sets y.
				if (codeOut[j][i]) {
					gs.fillRect(j * qrPixel + margin, i * qrPixel + margin,
							qrPixel, qrPixel);
				}
			}
		}
		// 在二维码中添加logo
		addLogo(gs, width, qrPixel, logoPath, logoShowQr);
		// 释放对象
		gs.dispose();
		bufImg.flush();
		return bufImg;
	}
	
	/**
	 * @Description 向二维码中添加logo
	 * @param gs 画笔
	 * @param gsWidth 二维码宽度
	 * @param qrPixel 一点所占的像素
	 * @param logoPath logo文件路径
	 * @param logoShowQr logo展示宽度。以二维码为单位。
	 * @return void 
	 */
	private static void addLogo(Graphics2D gs, int gsWidth, int qrPixel, 
			String logoPath, int logoShowQr) {
		// An empty path, a missing file or a read error leaves the code without a logo.
		if (!Strings.isNullOrEmpty(logoPath)) {
			File f = new File(logoPath);
			if (f.exists()) {
				Image img;
				try {
					img = ImageIO.read(f);
				} catch (IOException e) {
					// 不处理
					return;
				}
				int logoShowWidth = 0;
				// Zero means the logo keeps its own pixel width; otherwise the width is logoShowQr
				// modules.
				if (logoShowQr == 0) {
					logoShowWidth = img.getWidth(null);
				} else {
					logoShowWidth = logoShowQr * qrPixel;
				}
				// The same offset is used for x and y, and the logo is drawn square and centered.
				int x = (gsWidth - logoShowWidth) / 2;
				gs.drawImage(img, x, x, logoShowWidth, logoShowWidth, null);
			}
		}
	}
}
