/*
 * Wraps WeChat official-account calls: OAuth code exchange, user and subscription lookup, JS-SDK
 * config signing, invoice lookup and JSAPI payment orders. App credentials and merchant payment
 * settings come from langya.weixin.mp.* properties, and init passes the payment ones to the
 * WxPayService base class. Calls that need the server access token go through ensureAccessToken.
 * That method caches the token together with a jsapi ticket and their fetch time, and refreshes
 * them all when the hour changes. getJsPay places orders through the inherited wepay client,
 * whereas getJsPayOld builds, MD5-signs and posts the unified-order XML itself.
 */
package com.mimevan.framework.coreservice.weixin;

import com.google.common.base.Strings;
import com.google.common.collect.Maps;
import com.google.gson.JsonObject;
import com.mimevan.framework.baselib.util.base.DateUtils;
import com.mimevan.framework.baselib.util.base.JSONUtils;
import com.mimevan.framework.baselib.util.base.LogUtils;
import com.mimevan.framework.baselib.util.convert.ConvertUtils;
import com.mimevan.framework.baselib.util.convert.FinanceUtils;
import com.mimevan.framework.baselib.util.encrypt.SecurityUtils;
import com.mimevan.framework.baselib.util.generate.GenerateUtils;
import com.mimevan.framework.baselib.util.net.NetUtils;
import com.mimevan.framework.baselib.util.weixin.WeixinUtils;

import java.math.BigDecimal;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.HashMap;
import java.util.Map;
import java.util.SortedMap;
import java.util.TreeMap;

import javax.annotation.PostConstruct;

import me.hao0.wepay.exception.WepayException;
import me.hao0.wepay.model.pay.JsPayRequest;
import me.hao0.wepay.model.pay.JsPayResponse;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Service;

@Service
public class WeixinMpService extends WxPayService {
    private static Logger log = LoggerFactory.getLogger(WeixinMpService.class);

    @Value("${langya.weixin.mp.appId:}")
    private String appId = null;
    @Value("${langya.weixin.mp.appSecret:}")
    private String appSecret = null;

    //weixin.mp.pay
    @Value("${langya.weixin.mp.pay.Merchant:}")
    private String payMerchant = null;
    @Value("${langya.weixin.mp.pay.Key:}")
    private String payKey = null;
    @Value("${langya.weixin.mp.pay.CertPasswd:}")
    private String certPasswd = null;
    @Value("${langya.weixin.mp.pay.CertPath:}")
    private String certPath = null;
    @Value("${langya.weixin.mp.pay.notifyUrl:}")
    private String payNotifyUrl = null;

    /**
     * Cached token, its jsapi ticket and the time string of the fetch; all three are written only
     * inside the synchronized ensureAccessToken.
     */
    private String token = null;
    private String time = null;
    private String jsapi_ticket = null;

    public String getAppId() {
        return this.appId;
    }

    @PostConstruct
    private void init() {
        // init pay
        this.initWepay(this.certPath, this.appId, this.payKey, this.payMerchant, this.certPasswd);
        // Configures the base payment client with certificate, app id, key and merchant, then
        // records the merchant id.
        this.setMerchant(this.payMerchant);
    }

    /**
     * 根据code下载openId
     * @param code
     * @return
     */
    public String getOpenId1(String code){
        return WeixinUtils.getOpenId(appId, appSecret, code);
    }

    /**
     * 判断用户是否关注公众号，未关注时subscribe= false
     * @param openid
     * @return
     */
    public boolean isUserFollow(String openid) {
        // Uses the cached server access token; a null user is treated as not following.
        WeixinUser wu = this.getUser(openid);
        return isUserFollow(wu);
    }

    public boolean isUserFollow(WeixinUser wu) {
        return (wu != null && wu.isSubscribe());
    }

    /**
     * 根据openid获取微信用户信息
     * @param openid
     * @return
     */
    public WeixinUser getUser(String openid){
        JsonObject jo = WeixinUtils.geUser(this.ensureAccessToken(), openid);
        return JSONUtils.fromJsonObject(jo, WeixinUser.class);
    }

    /**
     * 获取微信jsconfig
     * @return
     */
    public Map<String,Object> getJsConfig(String url) {
        // Called for its side effect: a refreshed token also refreshes jsapi_ticket, which the
        // next line reads.
        this.ensureAccessToken();
        Map<String,Object> params = getJsConfigSign(this.jsapi_ticket, url);
        // appId is added after signing, so it is not one of the signature inputs.
        params.put("appId", this.appId);
        log.info(LogUtils.gen("WeixinService", LogUtils.genByObject("getJsConfig", params)));
        return params;
    }

    /**
     * 获取微信支付getJsPay
     * @return
     */
    public JsPayResponse getJsPay(String outTradeNo, BigDecimal fee, String body, String ip, String openid) {
        log.info(LogUtils.gen("开始统一下单",
                "out_trade_no", outTradeNo,
                "body", body,
                "ip", ip,
                "openid", openid));
        int totalFee = FinanceUtils.toFen(fee);
        JsPayRequest jpr = new JsPayRequest();
        jpr.setBody(body);
        jpr.setNotifyUrl(this.payNotifyUrl);
        jpr.setOutTradeNo(outTradeNo);
        jpr.setTotalFee(totalFee);
        // Without a client ip, the server's own local address is used; if that lookup fails, ip
        // stays null or empty.
        if (Strings.isNullOrEmpty(ip)) {
            try {
                ip = InetAddress.getLocalHost().getHostAddress();
            } catch (UnknownHostException e) {
            }
        }
        jpr.setClientId(ip);
        jpr.setOpenId(openid);
        // wxTimeFormat is inherited from WxPayService.
        jpr.setTimeStart(DateUtils.nowString(wxTimeFormat));
        Map<String,Object> attachMap = Maps.newHashMap();
        attachMap.put("out_trade_no", outTradeNo);
        attachMap.put("wxPayWay","JSAPI");
        // attach holds out_trade_no and wxPayWay=JSAPI as one JSON string.
        jpr.setAttach(JSONUtils.toJson(attachMap));
        try {
            log.info(LogUtils.gen("jpr",jpr.toString()));
            log.info(LogUtils.gen("jpr",jpr.toString()));
            // wepay is the inherited client configured by initWepay in init.
            JsPayResponse jsPay = wepay.pay().jsPay(jpr);
            log.info(LogUtils.gen("统一下单成功","JsPayResponse",jsPay.toString()));
            return jsPay;
        } catch (WepayException e) {
            log.error("WeixinService getJsPay", e);
        }
        // A WepayException is logged and null returned, so callers must check the result.
        return null;
    }

    /**
     * Synchronized so that concurrent callers see one consistent token, ticket and time, and only
     * one caller fetches them.
     */
    private synchronized String ensureAccessToken() {
        // Only the first 13 characters are compared, which the inline comment calls hour
        // precision: a token fetched at 10:59 is dropped at 11:00 though one minute old.
        String nowString = DateUtils.nowString().substring(0, 13);//只比较到小时
        boolean sameHour = false;
        if (this.time!=null) {
            sameHour = this.time.substring(0, 13).equals(nowString);
        }
        log.info(LogUtils.gen("ensureAccessToken",
                "time", this.time,
                "nowString", nowString));
        // A token from a different hour, or from the same hour on another day, is cleared here and
        // fetched again below.
        if (this.token != null && !sameHour) {
            this.token = null;
            log.info("ensureAccessToken : reset weixin access token");
        }
        if (this.token == null) {
            // The ticket is fetched with the new token so the pair stays matched; time is stamped
            // after both succeed.
            this.token = WeixinUtils.getAccessToken(appId, appSecret);
            this.jsapi_ticket = WeixinUtils.getJsApiTicket(this.token);
            this.time = DateUtils.nowString();
            log.info(String.format("ensureAccessToken : set weixin access token. [%s]", this.time));
        }
        return this.token;
    }

    /**
     * Signs the ticket, a fresh UUID nonce, the current timestamp and the page url, then returns
     * these values for the JS-SDK config; the caller adds appId.
     */
    private Map<String,Object> getJsConfigSign(final String jsapi_ticket, String url) {
        String nonce_str = GenerateUtils.getUUID();
        String timestamp = DateUtils.getTimestamp();
        String signature = WeixinUtils.jsConfigSign(jsapi_ticket, nonce_str, timestamp, url);
        Map<String,Object> ret = new HashMap<String,Object>();
        ret.put("url", url);
        ret.put("nonceStr", nonce_str);
        ret.put("timestamp", timestamp);
        ret.put("signature", signature);
        return ret;
    }

    //获取微信发票信息
    public Map<String,Object> getInvoice(String scanText) {
        JsonObject jo = WeixinUtils.getInvoice(this.ensureAccessToken(), scanText);
        // Success requires errcode present and equal to 0; anything else returns null.
        if (jo.has("errcode") && jo.get("errcode").getAsInt() == 0) {
            Map<String,Object> ret = new HashMap<String,Object>();
            // title_type and title are read without checks, while the optional fields fall back to
            // an empty string.
            ret.put("titleType", jo.get("title_type").getAsInt());
            ret.put("title", jo.get("title").getAsString());
            ret.put("phone", (jo.has("phone")? jo.get("phone").getAsString() : "") );
            ret.put("taxNo", (jo.has("tax_no")? jo.get("tax_no").getAsString() : "") );
            ret.put("addr", (jo.has("addr")? jo.get("addr").getAsString() : "") );
            ret.put("bankName", (jo.has("bank_type")?jo.get("bank_type").getAsString() : "") );
            // Runs of spaces are removed, so "1234 5678" becomes "12345678".
            ret.put("bankNo", (jo.has("bank_no")?jo.get("bank_no").getAsString().replaceAll(" +", "") : "") );
            return ret;
        } else {
            return null;
        }
    }

    public WeixinToken getOauth2AccessToken(String code){
        // Uses the app credentials and the user's code, not the cached server token.
        JsonObject jo = WeixinUtils.getOauth2AccessToken(this.appId, this.appSecret, code);
        return WeixinToken.fromJson(jo);
    }

    // 根据code下载openId
    public String getOpenId(String code){
        WeixinToken wt = this.getOauth2AccessToken(code);
        // The openid comes from the OAuth token response for this code.
        return wt.getOpenId();
    }

    /**
     * 用已授权的accessToken和openid直接获取用户信息
     * @param accessToken
     * @param openid
     * @return
     */
    public WeixinUser getUser(String accessToken, String openid) {
        // Uses the user's own OAuth access token rather than the cached server token.
        String userString = WeixinUtils.getUser(accessToken, openid);
        return WeixinUser.fromJson(userString);
    }

    /////////////////////////////Old////////////////////////////////////
    /**
     * 获取JSAPIpay
     * @param outTradeNo
     * @param fee
     * @param body
     * @param ip
     * @param openid
     * @return
     */
    public Map<String,Object> getJsPayOld(String outTradeNo, float fee, String body, String ip, String openid) {
        this.ensureAccessToken();
        WxPayReturnData retData = this.getPrepayId(outTradeNo, fee, body, ip, openid);
        // Returns null when the unified-order reply is not successful.
        if (retData.isSuccess()) {
            return getJsPaySign(retData.getPrepay_id());
        } else {
            return null;
        }
    }

    private WxPayReturnData getPrepayId(String outTradeNo, float fee, String body, String ip, String openid) {
        // fee is in yuan as a float and is scaled to an integer by rounding, so 12.34 becomes
        // 1234; a UUID serves as nonce.
        WxPaySendData data = new WxPaySendData(appId, payMerchant, GenerateUtils.getUUID(), body, outTradeNo,
                Math.round(fee * 100), ip, payNotifyUrl, openid);
        String returnXml = null; // get from Xml
        try {
            // The sign covers the JSAPI sign map with payKey and must be set before serializing,
            // so that it appears in the posted XML under the root element xml.
            String sign = SecurityUtils.signByMd5(data.toJSAPISignMap(), payKey);
            data.setSign(sign);
            String xml = ConvertUtils.object2Xml(data, "xml");
            log.info("统一下单xml为:\n" + xml);
            returnXml =
                    NetUtils.httpPostString("https://api.mch.weixin.qq.com/pay/unifiedorder", xml, "getPrepayId");
            log.info("返回结果:" + returnXml);
        } catch (Exception e) {
            // After any exception returnXml may still be null, and it is passed on to xml2Object
            // as is.
            e.printStackTrace();
        }
        return (WxPayReturnData) ConvertUtils.xml2Object(WxPayReturnData.class, returnXml, "xml");
    }

    private Map<String,Object> getJsPaySign(String prepay_id) {
        String nonce_str = GenerateUtils.getUUID();
        String timestamp = DateUtils.getTimestamp();
        // The package value has the form prepay_id=<id>.
        String packageString = "prepay_id=" + prepay_id;
        String signType = "MD5";
        // The TreeMap orders parameters by key before MD5 signing.
        SortedMap<String, Object> parameters = new TreeMap<String, Object>();
        parameters.put("appId", this.appId);
        parameters.put("timeStamp", timestamp);
        parameters.put("nonceStr", nonce_str);
        parameters.put("package", packageString);
        parameters.put("signType", signType);
        String signature = SecurityUtils.signByMd5(parameters, this.payKey);
        Map<String,Object> ret = new HashMap<String,Object>();
        // The returned map carries the signed values except appId, with the time under key
        // timestamp while the signed key is timeStamp.
        ret.put("timestamp", timestamp);
        ret.put("nonceStr", nonce_str);
        ret.put("package", packageString);
        ret.put("signType", signType);
        ret.put("paySign", signature);
        return ret;
    }
}
