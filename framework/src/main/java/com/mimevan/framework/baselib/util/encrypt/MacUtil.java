/*
 * Computes a DES-based MAC over hex-string data. Each 8-byte block is XORed with the previous
 * result and encrypted under the left key half. The last result is then decrypted with the right
 * half and encrypted again with the left. Keys, data and results are all hex strings, upper-cased
 * after each step.
 */
package com.mimevan.framework.baselib.util.encrypt;

import com.mimevan.framework.baselib.util.base.ByteUtil;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MacUtil {

	private static final Logger logger = LoggerFactory.getLogger(MacUtil.class);
	
	public String MAC(
			String key,
			String data){
		String[] keys = new String[2];
		// The key must have at least 16 characters, or substring throws. The first 16 form the
		// left key and the rest the right, so a 32-character key gives two 8-byte keys.
		keys[0] = key.substring(0, 16);
		keys[1] = key.substring(16);
		
		StringBuffer sb = new StringBuffer(data);
		// Pads with '0' characters to a multiple of 16 hex characters: 20 characters leave mod 4,
		// so 12 zeros are appended, giving 32 characters and two blocks.
		int mod = data.length() % 16;  
		 if (mod != 0) {  
			 for (int i = 0; i < 16 - mod; i++) {  
				 sb.append("0");  
			 }  
		 }   
		data = sb.toString();
		String[] datas = retData(data); 
		
		String des = "";
		for (int i = 0; i < datas.length; i++) {
			if(i == 0){
				des = ByteUtil.byteArr2HexString(Enc3DESUtil.des_crypt(ByteUtil.hexToBytes(keys[0]),ByteUtil.hexToBytes(datas[i]))).toUpperCase();
			}else {
				des = XOR(des,datas[i]);
				des =  ByteUtil.byteArr2HexString(Enc3DESUtil.des_crypt(ByteUtil.hexToBytes(keys[0]),ByteUtil.hexToBytes(des))).toUpperCase();
			}
		}
		
		des =  ByteUtil.byteArr2HexString(Enc3DESUtil.des_decrypt(ByteUtil.hexToBytes(keys[1]),ByteUtil.hexToBytes(des))).toUpperCase();
		des =  ByteUtil.byteArr2HexString(Enc3DESUtil.des_crypt(ByteUtil.hexToBytes(keys[0]),ByteUtil.hexToBytes(des))).toUpperCase();
		return des;
	}

	public String[] retData(String data){
		int len = 0;
		if(data.length() % 16 == 0){
			len = data.length() / 16;
		}else {
			len = data.length() % 16;
		}
		
		String[] datas = new String[len];  
		for (int i = 0; i < datas.length; i++) {
			if(data.length() < 16){
				datas[i] = moveRigZero(data, 16, "0");
				break;
			}
			datas[i] = data.substring(0,16);
			data = data.substring(16);
		}
		 
		return datas;
	}
	
	
	/**
	 * Appends str until args reaches len, so "ABC" with 16 and "0" gains 13 zeros.
	 */
	public String moveRigZero(String args,int len ,String str){
		if(args.length() < len){
			while (args.length()<len) {
				args += str;
			}
		}
		return args;
	}
	
	public String XOR(
			String str1,
			String str2
			){
		String hex = "";
		if(str1.length() != str2.length()){
			logger.warn("String, String - xor length is not equal {}!={}",str1,str2);
		}
		
		for (int i = 0; i < str1.length(); i++) {
			// Each hex digit pair XORs to a value from 0 to 15, which toHexString writes as one
			// lowercase character, hence the upper-casing. Non-hex characters make parseInt throw.
			hex += Integer.toHexString(Integer.parseInt(str1.charAt(i)+"",16)^Integer.parseInt(str2.charAt(i)+"",16));
		}
	
		return hex.toUpperCase();
	}
	
}
