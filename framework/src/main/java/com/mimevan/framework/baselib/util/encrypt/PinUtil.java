/*
 * Builds an 8-byte PIN block by XORing an encoded PIN with an encoded account number. three3desPan
 * then encrypts that block with triple DES under a hex key and returns upper-case hex. process
 * joins the two encodings from getHPin and getHAccno.
 */
package com.mimevan.framework.baselib.util.encrypt;

import com.mimevan.framework.baselib.util.base.ByteUtil;

/**
 * 
 * 描述：PIN加密
 *
 */
public class PinUtil {	
	/**PIN(密码),必须为1六位数,即以0位起始,6个数结束.**/
	private String pin;
	/** 帐号:必须为字符位.**/
	private String accno;
  
	/**
	 * 构造方法
	 * @param pin
	 * @param accno
	 */
	public PinUtil (String pin,String accno){
		this.pin=pin;
		this.accno=accno;
	}
	
	public  PinUtil(){
		
	}
	
	/**
	 * 生成一个处理过后的byte数组:格式化数据
	 * @return
	 */
	public  byte[] process(String pin ,String accno){
		
		byte[] arrPin = getHPin(pin);
		byte[] arrAccno = getHAccno(accno);
		byte[] arrRet = new byte[8];
		for (int i = 0; i < 8; i++) {
            // Both encodings are always exactly 8 bytes, so the XOR covers every position.
            arrRet[i] = (byte) (arrPin[i] ^ arrAccno[i]);
        }
		return arrRet;
	}
	
	/**
	 * 三重3des 的pan
	 * @param passwd
	 * @param account
	 * @return
	 */
	public  String three3desPan(String passwd ,String account,String pinKey){
		PinUtil pass = new PinUtil(passwd, account);
		byte[] b =pass.process(passwd,account);
		// pinKey is a hex string, and its decoded bytes are the triple-DES key.
		byte[] k16 =  ByteUtil.hexToBytes(pinKey);
		byte[] result = Enc3DESUtil.trides_crypt(k16, b);
		return ByteUtil.byteArr2HexString(result).toUpperCase();
	}
	
	/**
	 * 把PIN转成16进制的格式：第一字节为PIN长度,接着三字节为PIN,后面的字节均为0xFF
	 * @return
	 */
	private  byte[] getHPin(String pin){
		// Only the first six PIN characters are read, two per byte via uniteBytes. A shorter PIN
		// makes the array access throw, and extra characters are ignored. Byte 0 is fixed at 0x06
		// whatever the length.
		byte[] arrPin=pin.getBytes();
		byte[] encode = new byte[8];

		encode[0] = 0x06;
		encode[1] = ByteUtil.uniteBytes(arrPin[0], arrPin[1]);
		encode[2] = ByteUtil.uniteBytes(arrPin[2], arrPin[3]);
		encode[3] = ByteUtil.uniteBytes(arrPin[4], arrPin[5]);
		encode[4] = (byte) 0xFF;
		encode[5] = (byte) 0xFF;
		encode[6] = (byte) 0xFF;
		encode[7] = (byte) 0xFF;

		return encode;
	}
	
	/**
	 * 18为卡 去掉校验位,取最后12位
	 * @param accno
	 */
	private  byte[] getHAccno(String accno){
		// The substring drops the last character and keeps up to 12 before it: for 19 characters,
		// substring(6, 18) keeps characters 6 to 17. An empty account gives end index -1 and
		// throws.
		int len = accno.length();
        // 去掉最右边的校验位后取最右边的12个字节；如果长度小于13个字节，则取全部；右边补0
        byte[] arrTemp = accno.substring(len < 13 ? 0 : len - 13, len - 1).getBytes();

        byte[] arrAccno = new byte[12];
        for (int i = 0; i < 12; i++) {
            // Short accounts are padded with 0x00 bytes, not '0' characters.
            arrAccno[i] = i < arrTemp.length ? arrTemp[i] : 0x00;
        }

        byte[] encode = new byte[8];
        // The first two bytes stay zero, so the account affects only bytes 2 to 7 of the block.
        encode[0] = 0x00;
        encode[1] = 0x00;
        encode[2] = ByteUtil.uniteBytes(arrAccno[0], arrAccno[1]);
        encode[3] = ByteUtil.uniteBytes(arrAccno[2], arrAccno[3]);
        encode[4] = ByteUtil.uniteBytes(arrAccno[4], arrAccno[5]);
        encode[5] = ByteUtil.uniteBytes(arrAccno[6], arrAccno[7]);
        encode[6] = ByteUtil.uniteBytes(arrAccno[8], arrAccno[9]);
        encode[7] = ByteUtil.uniteBytes(arrAccno[10], arrAccno[11]);

        return encode;
	}

	/**
	 * 获取pin
	 * @return
	 */
	public String getPin() {
		return pin;
	}

	/**
	 * 设置pin
	 */
	public void setPin(String pin) {
		this.pin = pin;
	}

	/**
	 * 获取帐号
	 * @return
	 */
	public String getAccno() {
		return accno;
	}


	/**
	 * 设置帐号
	 */
	public void setAccno(String accno) {
		this.accno = accno;
	}

}
