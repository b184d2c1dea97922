/*
 * Sends cryptographic requests to a networked device and parses its replies. Each operation builds
 * a RequestCommand from a command code plus CommandItem fields, and the add order is the order the
 * device reads them. It sends the request to the ipAddress and port given at construction, then
 * reads ResponseCommand fields in a fixed sequence. Apart from the key length checks, errors come
 * back as values: a key-format conversion failure gives an empty string, and a send failure or
 * nonzero device error gives null, or false for verifyRSA.
 */
package com.mimevan.framework.baselib.util.encrypt.machine;

import com.dalrevex.api.Config;
import com.dalrevex.api.HSMException;
import com.dalrevex.api.command.CommandItem;
import com.dalrevex.api.command.RequestCommand;
import com.dalrevex.api.command.ResponseCommand;
import com.dalrevex.api.util.ByteUtil;
import com.dalrevex.api.util.SecurityUtil;

import java.nio.charset.Charset;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class HardwareEncAlgorithmImp {
	private static final Logger logger = LoggerFactory.getLogger(HardwareEncAlgorithmImp.class);
	/**
	 * Every request goes to these two values, so one instance always talks to one device address.
	 */
	private String ipAddress;
	private int port;
	
	public HardwareEncAlgorithmImp(String ipAddress,int port,int timeout,int headlen,String headStr){
		this.ipAddress = ipAddress;
		this.port = port;
		// HEAD_LEN and HEAD_8 are static Config fields, so construction changes them for every
		// instance. A headlen outside 0 to 32 leaves HEAD_LEN unchanged. A headStr shorter than
		// headlen leaves HEAD_8 unchanged even when headlen itself was rejected.
		if(headlen < 0 || headlen > 32)
			;
		else
			Config.HEAD_LEN = headlen;
		if(headStr.length() < headlen)
			;
		else
			Config.HEAD_8 = headStr;
	}
	
	/**
	 * A 16-character key is required before anything is sent. The text goes as UTF-8 bytes, and
	 * the result is upper-case hex, or an empty string or null on failure as des returns them.
	 */
	public String desEncrypt(String zek,String plain) throws HSMException{
		if(zek.length() != 16){
			throw new HSMException("key length error");
		}
		return des(zek, plain.getBytes(Charset.forName("utf-8")), true);
	}
	
	public String desDecrypt(String zek,byte[] bytes) throws HSMException{
		if(zek.length() != 16){
			throw new HSMException("key length error");
		}
		
		return des(zek, bytes, false);
		
	}
	
	/**
	 * Builds the same request as desEncrypt; the only difference is the required key length of 32
	 * characters.
	 */
	public String TripleDesEncrypt(String zek,String plain) throws HSMException{
		if(zek.length() != 32){
			
			throw new HSMException("key length error");
		}
		return des(zek, plain.getBytes(Charset.forName("utf-8")), true);
	}
	
	public String TripleDesDecrypt(String zek,byte[] bytes) throws HSMException{
		if(zek.length() != 32){
			throw new HSMException("key length error");
		}
		
		return des(zek, bytes, false);
	}
	
	private String des(String zek,byte plain[],boolean encrypt){
		try {
			// If getRacalKeyString throws, an empty string is returned and no request is sent.
			zek = SecurityUtil.getRacalKeyString(zek);
		} catch (Exception e) {
			return "";
		}
		int datalen = plain.length;
		RequestCommand reqCmd = new RequestCommand("E0");
		reqCmd.getCiList().add(new CommandItem("0"));		//0：TDES；1：DES
		reqCmd.getCiList().add(new CommandItem(encrypt ? "0" :"1"));	//0：ENC;1 DEC
		reqCmd.getCiList().add(new CommandItem("10"));		//后续Key格式
		reqCmd.getCiList().add(new CommandItem(zek));		//ZEK
		reqCmd.getCiList().add(new CommandItem("000"));		//IV
		reqCmd.getCiList().add(new CommandItem("0000"));	//验证标识
		reqCmd.getCiList().add(new CommandItem("0"));		//数据类型
		// The length field is built from the byte count, not the character count, so multi-byte
		// UTF-8 text is measured correctly.
		reqCmd.getCiList().add(new CommandItem(ByteUtil.paddingZeroLeftByHex(datalen, 3)));	//数据长度
		reqCmd.getCiList().add(new CommandItem(plain, datalen));

		
		byte[] outBytes;
		try {
			outBytes = reqCmd.send(ipAddress, port);
		} catch (Exception e) {
			logger.warn("reqCmd.send - Exception e={}",e);
			return null;
		}
		ResponseCommand respCmd = new ResponseCommand(outBytes);
		if (respCmd.getError() != 0) {
			logger.error("des fail : [" + respCmd.getError() + "].");
			return null;
		}
		
		// The two leading response fields are read and discarded so that readBytesToEnd returns
		// only the trailing result bytes.
		respCmd.readInt(1);
		respCmd.readInt(3);
		byte[] result = respCmd.readBytesToEnd();
		return ByteUtil.toHexString(result).toUpperCase();
	}
	
	public String rsaEncryptByPublicKey(int keyIndex,String plain){
		byte[] data = plain.getBytes(Charset.forName("utf-8"));
		return rsaEncrypt(keyIndex, data, data.length, true);
	}
	
	public String rsaEncryptByPrivateKey(int keyIndex,String plain){
		byte[] data = plain.getBytes(Charset.forName("utf-8"));
		return rsaEncrypt(keyIndex, data, data.length, false);
	}
	
	/**
	 * publicKey chooses only the command code; the key is referenced by keyIndex rather than sent.
	 */
	private String rsaEncrypt(int keyIndex,byte data[],int datalen,boolean publicKey){
		
		RequestCommand reqCmd = new RequestCommand(publicKey ? "30": "3D");
		reqCmd.getCiList().add(new CommandItem("1"));						//数据块标志
		reqCmd.getCiList().add(new CommandItem(ByteUtil.paddingZeroLeft(keyIndex, 2)));	//模式密钥下标
		reqCmd.getCiList().add(new CommandItem(ByteUtil.paddingZeroLeft(datalen, 4)));		//数据长度
		reqCmd.getCiList().add(new CommandItem(data, datalen));
		
		byte[] outBytes;
		try {
			outBytes = reqCmd.send(ipAddress, port);
		} catch (Exception e) {
			logger.warn("reqCmd.send - Exception e={}",e);
			return null;
		}
		ResponseCommand respCmd = new ResponseCommand(outBytes);
		if (respCmd.getError() != 0) {
			logger.error("macEncrypt fail : [" + respCmd.getError() + "].");
			return null;
		}
		
		respCmd.readInt(4);		//数据加密或解密后数据的长度
		byte[] result = respCmd.readBytesToEnd();
		return ByteUtil.toHexString(result).toUpperCase();
	}
	
	/**
	 * Sends the signature, the text and the public key as the UTF-8 bytes of the strings given,
	 * separated by ';'. The signature is not hex-decoded first. Only the device error code decides
	 * the result: zero gives true, and anything else or a send failure gives false.
	 */
	public boolean verifyRSA(String publicKey,String plain,String sign){
		byte[] publicKeyData = publicKey.getBytes(Charset.forName("utf-8"));
		int publicKeyDataLen = publicKeyData.length;
		byte data[] = plain.getBytes(Charset.forName("utf-8"));
		int dataLen = data.length;
		byte signData[] = sign.getBytes(Charset.forName("utf-8"));
		int signDataLen = signData.length;
		RequestCommand reqCmd = new RequestCommand("38");
		reqCmd.getCiList().add(new CommandItem("1"));						//数据块标志
		reqCmd.getCiList().add(new CommandItem(ByteUtil.paddingZeroLeft(signDataLen, 4)));		//待认证数据长度
		reqCmd.getCiList().add(new CommandItem(signData, signDataLen));		//待认证数据
		reqCmd.getCiList().add(new CommandItem(";"));				//分隔符
		reqCmd.getCiList().add(new CommandItem(data, dataLen));				//原文数据
		reqCmd.getCiList().add(new CommandItem(";"));						//分隔符
		reqCmd.getCiList().add(new CommandItem(publicKeyData, publicKeyDataLen));			//公钥数据
		
		byte[] outBytes;
		try {
			outBytes = reqCmd.send(ipAddress, port);
		} catch (Exception e) {
			logger.warn("reqCmd.send - Exception e={}",e);
			return false;
		}
		ResponseCommand respCmd = new ResponseCommand(outBytes);
		if (respCmd.getError() != 0) {
			logger.error("verifyRSA fail : [" + respCmd.getError() + "].");
			return false;
		}
		return true;
	}
	
	/**
	 * pinEncryptByLMK encrypts the PIN first, and its result goes to
	 * convertEncyptedPinFromLMKToZPK. A null from the first step stops before the second request
	 * is sent. The second step can also return an empty string when zpk cannot be converted.
	 */
	public String pinEncrypt(String zpk,String account,String pin) {
		String encyptedPin = pinEncryptByLMK(account, pin);
		if (encyptedPin == null) {
			return null;
		}
		return convertEncyptedPinFromLMKToZPK(zpk, account, encyptedPin);
	}
	
	public String pinEncryptByLMK(String account,String pin){
		RequestCommand reqCmd = new RequestCommand("BA");
		reqCmd.getCiList().add(new CommandItem(pin + "F"));		//pin+填充符F
		reqCmd.getCiList().add(new CommandItem(SecurityUtil.purifyAccount(account)));	//账号有效部分(左往右12位回去处最右边的校验位，从18位往左12位)
		
		byte[] outBytes;
		try {
			outBytes = reqCmd.send(ipAddress, port);
		} catch (Exception e) {
			logger.warn("reqCmd.send - Exception e={}",e);
			return null;
		}
		ResponseCommand respCmd = new ResponseCommand(outBytes);
		if (respCmd.getError() != 0) {
			logger.error("pinEncryptByLMK fail : [" + respCmd.getError() + "].");
			return null;
		}
		
		// The whole remaining reply is the encrypted PIN, which convertEncyptedPinFromLMKToZPK
		// forwards unchanged.
		return respCmd.readStringToEnd();
	}
	
	public String convertEncyptedPinFromLMKToZPK(String zpk,String account,String encyptedPin){
		try {
			zpk = SecurityUtil.getRacalKeyString(zpk);
		} catch (Exception e) {
			return "";
		}
		
		RequestCommand reqCmd = new RequestCommand("JG");
		reqCmd.getCiList().add(new CommandItem(zpk));
		reqCmd.getCiList().add(new CommandItem("01"));
		// purifyAccount reduces the account here just as in pinEncryptByLMK, so both requests see
		// the same account part.
		reqCmd.getCiList().add(new CommandItem(SecurityUtil.purifyAccount(account)));
		reqCmd.getCiList().add(new CommandItem(encyptedPin));
		
		byte[] outBytes;
		try {
			outBytes = reqCmd.send(ipAddress, port);
		} catch (Exception e) {
			logger.warn("reqCmd.send - Exception e={}",e);
			return null;
		}
		ResponseCommand respCmd = new ResponseCommand(outBytes);
		if (respCmd.getError() != 0) {
			logger.error("convertEncyptedPinFromLMKToZPK fail : [" + respCmd.getError() + "].");
			return null;
		}
		
		return respCmd.readStringToEnd();
	}
	
	public String macEncrypt(String zak,String plain){
		try {
			// Unlike des, this uses the getRacalKeyString overload that also takes the key length.
			zak = SecurityUtil.getRacalKeyString(zak.length(),zak);
		} catch (Exception e) {
			logger.warn(" SecurityUtil getRacalKeyString String, String - Exception e={}",e);
			return "";
		}
		
		byte[] data = plain.getBytes(Charset.forName("utf-8"));
		int datalen = data.length;
		RequestCommand reqCmd = new RequestCommand("MU");
		reqCmd.getCiList().add(new CommandItem("0110"));
		reqCmd.getCiList().add(new CommandItem(zak));
		// The data length is the UTF-8 byte count, formatted by paddingZeroLeftByHex to four
		// characters.
		reqCmd.getCiList().add(new CommandItem(ByteUtil.paddingZeroLeftByHex(datalen,4)));
		reqCmd.getCiList().add(new CommandItem(data,datalen));
		
		byte[] outBytes;
		try {
			outBytes = reqCmd.send(ipAddress, port);
		} catch (Exception e) {
			logger.warn("String, String - Exception e={}",e);
			return null;
		}
		ResponseCommand respCmd = new ResponseCommand(outBytes);
		if (respCmd.getError() != 0) {
			logger.error("macEncrypt fail : [" + respCmd.getError() + "].");
			return null;
		}
		
		// Only the first 16 characters of the reply are returned, upper-cased.
		return respCmd.readString(16).toUpperCase();
	}
	
	/**
	 * The three generators differ only in the key type code passed to generateKey.
	 */
	public String generateZAK(){
		return generateKey("008");
	}
	
	public String generateZEK(){
		return generateKey("00A");
	}
	
	public String generateZPK(){
		return generateKey("001");
	}
	
	private String generateKey(String type){
		RequestCommand reqCmd = new RequestCommand("A0");
		reqCmd.getCiList().add(new CommandItem("0"));			//表示112位密钥：112位DES
		reqCmd.getCiList().add(new CommandItem(type));		//密钥类型
		reqCmd.getCiList().add(new CommandItem("X"));		//使用密钥分成层密钥加密返回，缺省
		
		byte[] outBytes;
		try {
			outBytes = reqCmd.send(ipAddress, port);
		} catch (Exception e) {
			logger.warn("reqCmd.send - Exception e={}",e);
			return null;
		}
		ResponseCommand respCmd = new ResponseCommand(outBytes);
		if (respCmd.getError() != 0) {
			logger.error("generateKey fail : [" + respCmd.getError() + "].");
			return null;
		}
		
		// The reply holds a 33-character key followed by a 16-character field, which is read and
		// discarded, so only the key is returned.
		String key = respCmd.readString(33);
		respCmd.readString(16);
		return key;
	}
	
	/**
	 * keyLength is zero-padded to four characters and keyIndex to two, and they are sent in that
	 * order.
	 */
	public String generateRSA(int keyIndex,int keyLength){
		RequestCommand reqCmd = new RequestCommand("34");
		reqCmd.getCiList().add(new CommandItem(ByteUtil.paddingZeroLeft(keyLength, 4)));	//密钥长度
		reqCmd.getCiList().add(new CommandItem(ByteUtil.paddingZeroLeft(keyIndex, 2)));	//密钥保存区索引
		
		byte[] outBytes;
		try {
			outBytes = reqCmd.send(ipAddress, port);
		} catch (Exception e) {
			logger.warn("reqCmd.send int, int - Exception e={}",e);
			return null;
		}
		ResponseCommand respCmd = new ResponseCommand(outBytes);
		if (respCmd.getError() != 0) {
			logger.error("macEncrypt fail : [" + respCmd.getError() + "].");
			return null;
		}
		
		// The reply starts with a four-character length, then that many characters, which are
		// skipped; the rest is returned as the public key.
		int retlen = respCmd.readInt(4);
		respCmd.readString(retlen,Charset.forName("utf-8"));
		String publicKey = respCmd.readStringToEnd();

		return publicKey;
	}
	}
