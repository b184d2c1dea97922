/*
 * Payment methods, each with a string code, a Chinese label and an integer type. getEnumByCode
 * looks one up by its code, and toDataSource turns all of them into a DataSource keyed by type.
 */
package com.mimevan.framework.def;

import com.mimevan.framework.model.DataSource;
import com.mimevan.framework.model.DataSourceOption;

public enum PayTypeEnum {
    aliAppPay("aliAppPay","支付宝支付",1),
    wxAppPay("wxAppPay","微信支付",2),
    JSAPI("JSAPI","微信支付",3),
    BEHALFPAY("BEHALFPAY","代付",4),
    aliWapPay("aliWapPay","支付宝网页支付",5),
    MWEB("MWEB","微信网页支付",6),
    /**
     * The code here is "CashPay", not the constant's name, so getEnumByCode("CashPay") returns CP
     * while getEnumByCode("CP") returns null.
     */
    CP("CashPay","现金支付",7);
    public final String code;
    public final String name;
    public final int type;
    public final static String Name = "PayType";
    public String getName(){
        return this.name;
    }
    public String getCode(){
        return this.code;
    }
    public int getType(){return this.type;}

    PayTypeEnum(String code, String name,int type){
        this.code = code;
        this.name = name;
        this.type = type;
    }
    //通过code 获得 枚举值
    public static PayTypeEnum getEnumByCode(String code){
        for(PayTypeEnum enumInfo: PayTypeEnum.values()){
            if(enumInfo.code.equals(code)){
                return enumInfo;
            }
        }
        return null;
    }

    /**
     * Two constants share a label (wxAppPay and JSAPI are both 微信支付), so the map is keyed by the
     * distinct type numbers 1 to 7; init runs only after every entry is added.
     */
    public static DataSource toDataSource(){
        DataSource ds = new DataSource();
        for (PayTypeEnum item : PayTypeEnum.values()) {
            ds.getList().add(new DataSourceOption(item.getName(), item.getType()));
            ds.getMap().put(item.getType(), item.getName());
        }

        ds.init(PayTypeEnum.Name);
        return ds;
    }


}
