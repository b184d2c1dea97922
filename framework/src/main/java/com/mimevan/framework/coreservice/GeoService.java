/*
 * Lazily created service that turns an address into a coordinate pair by passing it, together with
 * the configured map API key (empty by default), to GeoUtils.getGps.
 */
package com.mimevan.framework.coreservice;

import com.mimevan.framework.baselib.util.base.GeoUtils;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.context.annotation.Lazy;
import org.springframework.stereotype.Service;

@Service
@Lazy(true)
public class GeoService {
    @Value("${swao.geo.baidu.ak:}")
    private String baiduAK = null;

    public double[] getLocation(String address) {
        return GeoUtils.getGps(baiduAK, address);
    }
}
