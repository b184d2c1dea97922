/*
 * Looks up courier tracking data: at startup a JSON list of courier entries is loaded into a
 * name-to-code map, and getExpInfo queries the tracking API with the configured key, a courier
 * code and a tracking number, parsing the reply into ExpInfo. getExpCodeByName lets callers turn a
 * courier name into the code getExpInfo needs. The map is filled once in init and only read
 * afterwards.
 */
package com.mimevan.framework.coreservice;

import com.google.common.base.Charsets;
import com.google.common.collect.Lists;
import com.google.common.io.CharStreams;
import com.google.common.io.Closeables;
import com.mimevan.framework.baselib.util.base.JSONUtils;
import com.mimevan.framework.baselib.util.net.NetUtils;
import com.mimevan.framework.model.ExpInfo;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.PostConstruct;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.core.io.ResourceLoader;
import org.springframework.stereotype.Service;

@Service
public class ExpService {
    private static Logger log = LoggerFactory.getLogger(ExpService.class);

    // 快递100查询地址，参数依次为：expKey、快递公司编码、快递单号
    private static final String expUrl = "http://api.kuaidi100.com/api?id=%s&com=%s&nu=%s&show=0&muti=1&order=desc";

    /**
     * Empty when the property is unset, in which case the query is sent with an empty id.
     */
    @Value("${swao.kuaidi100.expKey:}")
    private String expKey = null;

    /**
     * A Spring resource location; the default reads exp.json from the classpath.
     */
    @Value("${swao.kuaidi100.expFile:classpath:exp.json}")
    private String expFile = null;

    /**
     * Keyed by expName with expCode values; getExpList hands out this same map, not a copy.
     */
    Map<String, String> expMap = new HashMap<String, String>();

    @Autowired
    private ResourceLoader resourceLoader;

    @PostConstruct
    private void init() throws IOException {
        final InputStream is = resourceLoader.getResource(expFile).getInputStream();
        final String data = CharStreams.toString(new InputStreamReader(is, Charsets.UTF_8));
        // The true flag makes close errors be logged and swallowed rather than thrown.
        Closeables.close(is,true);
        List<Map<String, String>> expList = Lists.newArrayList();
        // Only the raw List class is passed, so element types come from JSONUtils' default
        // mapping; each element is then read as a map with expName and expCode.
        expList = JSONUtils.fromJson(data,expList.getClass());
        for (Map<String, String> exp : expList) {
            // A repeated expName keeps the last code read, and an entry without expName lands
            // under the null key, which HashMap allows.
            expMap.put(exp.get("expName"), exp.get("expCode"));
        }
    }

    public Map<String, String> getExpList() {
        return expMap;
    }

    public String getExpCodeByName(String expName)
    {
        return expMap.get(expName);
    }

    public ExpInfo getExpInfo(String expCode, String expNo) {
        // Code and number are formatted into the query string exactly as given, with no URL
        // encoding.
        final String urlString = String.format(expUrl, expKey, expCode, expNo);
        final String ret        = NetUtils.httpGetString(urlString, null);
        return JSONUtils.fromJson(ret,ExpInfo.class);
    }
}
