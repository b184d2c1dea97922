package com.mimevan.framework.baselib.util.base;

import com.google.common.base.Preconditions;
import com.google.common.base.Strings;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.Date;
import java.util.Map;

/**
 * 
 * <p>
 * Description: String Utils
 * </p>
 * 
 */
public class StringUtil {

    /**
     * <p>
     * 去除末尾一位字符
     * </p>
     */
    public static String removeLastOne(String str) {
        // Throws IllegalArgumentException for null or empty input.
        Preconditions.checkArgument(str != null && str.length() > 0,
                "str is null or length less than 1");
        return str.substring(0, str.length() - 1);
    }

    /**
     * @Description 防止 Null String
     * @param str
     * @return
     */
    public static String objToString(Object str) {
        if (str == null) {
            return null;
        }
        return str.toString();
    }

    /**
     * @description 直接获取日期日期型的时间string Convenient and universal
     * @param dateObject
     * @return 2014-10-31 18:07:37
     */
    public static String getDateTimeString(Object dateObject) {
        // Any non-Date argument throws ClassCastException.
        return DateUtils.toDateTimeString((Date) dateObject);
    }

    /**
     * @description 直接获取日期日期型的时间string Convenient and universal
     * @param dateObject
     */
    public static String getDateBirthdayString(Object dateObject) {
        return DateUtils.toDateTimeString((Date) dateObject);
    }

    /**
     * <p>
     * 裸奔版本
     * </p>
     */
    public static String getLongString(Object longObject) {
        return getLongString((Long) longObject);
    }

    /**
     * <p>
     * 裸奔版本
     * </p>
     */
    public static String getIntegerString(Object integerObject) {
        return getIntegerString((Integer) integerObject);
    }

    /**
     * <p>
     * 裸奔版本
     * </p>
     */
    public static String getBigIntegerString(Object bigIntegerObject) {
        return getBigIntegerString((BigInteger) bigIntegerObject);
    }

    /**
     * <p>
     * 裸奔版本
     * </p>
     * 0.00 or 1234.56
     */
    public static String getBigDecimalString(Object bigDecimalObject) {
        return getBigDecimalString((BigDecimal) bigDecimalObject);
    }
    
    /**
     * @description 获取Long的string
     * @param longNumber Long
     * @return long->string
     */
    public static String getLongString(Long longNumber) {
        // A null argument gives the string "null".
        return longNumber+"";
    }

    /**
     * <p>
     * 裸奔版本
     * </p>
     */
    public static String getIntegerString(Integer integer) {
        return integer + "";
    }

    /**
     * <p>
     * 裸奔版本
     * </p>
     */
    public static String getBigIntegerString(BigInteger bigInteger) {
        return bigInteger.toString();
    }

    /**
     * <p>
     * 获取两位小数的金额string
     * </p>
     * 0.00 or 1234.56
     */
    public static String getBigDecimalString(BigDecimal bigDecimal) {
        if (bigDecimal == null) {
            return "0.00";
        }
        // Rounds half up, so 1.235 gives "1.24".
        return bigDecimal.setScale(2, BigDecimal.ROUND_HALF_UP).toString();
    }
    
    /**
     * @description 获取rounding位小数
     * @param bigDecimalObject bigdecimal
     * @param scale 长度
     * @return 对应长度的string
     */
    public static String getBigDecimalString(Object bigDecimalObject, Integer scale) {
        return getBigDecimalString((BigDecimal)bigDecimalObject, scale);
    }
    
    public static String getBigDecimalString(BigDecimal bigDecimal, Integer scale) {
        // Rounds half up, so 1.235 at scale 2 gives "1.24"; a null value or scale throws.
        return bigDecimal.setScale(scale, BigDecimal.ROUND_HALF_UP).toString();
    }
    
    
    /**
     * @description string->int
     * @param str 字符串
     * @return 0 or number
     */
    public static int stringToInt(String str) {
        String reg = "\\d+";
        int intStr=0;
        // Only ASCII-style digit runs are parsed; signs give 0, and values beyond int range make
        // parseInt throw NumberFormatException.
        if(!Strings.isNullOrEmpty(str) && str.matches(reg)){
            intStr = Integer.parseInt(str);
        }
       return intStr;
    }
    
    /**
     * @description 字符串替换
     * @param formerStr 原字符串
     * @param beginIndex 起始位置 从0开始
     * @param endIndex 结束位置 substring 固定语义
     * @param replacement 替换str
     * @return 
     * @Example stringUtil.customReplace("amys", 1, 4, "*"); a***
     */
    public static String customReplace(String formerStr, int beginIndex, int endIndex, String replacement) {
        if (Strings.isNullOrEmpty(formerStr)) {
            return formerStr;
        }
        // An index below zero or past the end throws; beginIndex greater than endIndex makes
        // substring throw instead.
        if (beginIndex < 0 || endIndex > formerStr.length()) {
            throw new RuntimeException("下标非法");
        }
        //补位
        formerStr = formerStr.substring(0, beginIndex) + compSpecifiedNumberChar(endIndex-beginIndex, replacement)
                + formerStr.substring(endIndex);
        return formerStr;
    }
    
    /**
     * @Description 补位string
     * @param num
     * @param str
     */
    public static String compSpecifiedNumberChar(int num, String str){
        // A num of zero or less gives an empty string.
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < num; i++) {
            sb.append(str);
        }
        return sb.toString();
    }
    
    /**
     * @Description 隐藏身份证号码
     * @param idNumber
     * @return
     */
    public static String hideIdNumber(String idNumber){
        if(Strings.isNullOrEmpty(idNumber)){
            return "";
        }
        // Keeps the first and last characters, so "123456" becomes "1****6".
        return customReplace(idNumber, 1, idNumber.length()-1, "*");
    }
    
    /**
     * @Description 隐藏手机号
     * @param phoneNumber
     * @return
     */
    public static String hidePhoneNumber(String phoneNumber){
        if(Strings.isNullOrEmpty(phoneNumber)){
            return "";
        }
        // Masks indexes 3 to 6, so "13812345678" becomes "138****5678"; inputs shorter than seven
        // characters throw.
        return customReplace(phoneNumber, 3, 7, "*");
    }
    
    /**
     * @Description 隐藏邮箱,策略：保留前两位，@ 之前其余字符替换为*
     * @param email 
     * @return
     */
    public static String hideEmail(String email){
        if(Strings.isNullOrEmpty(email)){
            return "";
        }
        // Without an "@" indexOf is -1 and substring throws; a local part under two characters
        // also throws.
        return customReplace(email, 2, email.indexOf("@"), "*");
    }
    
    /**
     * @description 隐藏用户名，仅保留首字
     * @param userName
     * @return
     */
    public static String hideUserName(String userName) {
        if (Strings.isNullOrEmpty(userName)) {
            return "";
        }
        // Keeps only the first character, so "amys" becomes "a***".
        return customReplace(userName, 1, userName.length(), "*");
    }
    
    /**
     * @param source 
     * @param length
     * @return
     */
    public static String getFirstNString(String source, int length){
        if(source==null){
            return null;
        }
        // A negative length with a non-empty source makes substring throw.
        if(source.length()<= length){
            return source;
        }
        return source.substring(0, length);
    }

    /**
     * @description 用参数替换模板中的 {name}（模板常来自配置，故不用 Spring 占位符的 ${name}）
     * @param template 如 "验证码{code}，{minute}分钟内有效"
     * @param params name -> 值
     * @return 替换后的字符串
     */
    public static String format(String template, Map<String, Object> params) {
        String result = template;
        for (Map.Entry<String, Object> entry : params.entrySet()) {
            result = result.replace("{" + entry.getKey() + "}", String.valueOf(entry.getValue()));
        }
        return result;
    }

    /**
     * @description 去掉回车、换行与制表符
     */
    public static String filterReturn(String str) {
        if (str == null) {
            return null;
        }
        return str.replaceAll("[\\r\\n\\t]", "");
    }

}
