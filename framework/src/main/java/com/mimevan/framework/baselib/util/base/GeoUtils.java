/*
 * Looks up the coordinates of a postal address through the Baidu Maps geocoder. It fetches JSON
 * through NetUtils.httpGet and returns longitude and latitude. A null reply, a non-zero status or
 * an encoding failure gives null.
 */
package com.mimevan.framework.baselib.util.base;

import com.google.gson.JsonObject;
import com.mimevan.framework.baselib.util.net.NetUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * @Description 百度地图地理编码
 */
public class GeoUtils {

    private static final String GEOCODER_URL = "http://api.map.baidu.com/geocoder/v2/?output=json&ak=%s&address=%s";

    /**
     * @param ak 百度地图 AK
     * @param address 地址
     * @return {lng, lat}，查询失败时返回 null
     */
    public static double[] getGps(String ak, String address) {
        try {
            // Only the address is URL-encoded; ak goes into the query as given.
            JsonObject jo = NetUtils.httpGet(String.format(GEOCODER_URL, ak, URLEncoder.encode(address, "UTF-8")), "getGps");
            // Status 0 is the only value treated as success.
            if (jo == null || jo.get("status").getAsInt() != 0) {
                return null;
            }
            JsonObject location = jo.getAsJsonObject("result").getAsJsonObject("location");
            // Longitude comes first, then latitude.
            return new double[]{location.get("lng").getAsDouble(), location.get("lat").getAsDouble()};
        } catch (UnsupportedEncodingException e) {
            return null;
        }
    }
}
