/*
 * Answers app start-up queries from stored configuration: whether a client version is behind the
 * configured AppVersion, with update details when it is, and which welcome picture to show.
 */
package com.mimevan.framework.middletier.service;

import com.mimevan.framework.middletier.model.Config;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class AppService {

    @Autowired
    private ConfigService configService;

    public Map appUpdateVersion(Long version) {

        List<Config> configs = configService.getConfigByCode("Version");
        // Names must be unique under code Version, since toMap throws IllegalStateException on a
        // duplicate key.
        Map<String, Config> configMap = configs.stream().collect(Collectors.toMap(Config::getName, p -> p));
        Config versionconfig = configMap.get("AppVersion");
        Map map = new LinkedHashMap();
        if (versionconfig != null) {
            // Dots are stripped before parsing, so "2.1.0" becomes 210 and a client sending 209 is
            // told to update; an equal or higher number counts as latest.
            if (version < Long.parseLong(versionconfig.getValue().toString().replaceAll("\\.", ""))) {
                map.put("latest", false);
                // AppDesc, AppUrl and AppForce must exist when an update is due, or getValue is
                // called on null.
                map.put("desc", configMap.get("AppDesc").getValue());
                map.put("url", configMap.get("AppUrl").getValue());
                map.put("force", Boolean.valueOf(configMap.get("AppForce").getValue()));
                map.put("latestVersion", versionconfig.getValue());
            } else {
                map.put("latest", true);
            }

        } else {
            map.put("latest", true);
        }

        return map;
    }

    public Map getWelcome() {
        List<Config> configs = configService.getConfigByCode("AppWelcome");
        Map map = new LinkedHashMap();
        if (configs != null && configs.size() > 0) {
            // Only the first AppWelcome entry is used; with none, pic is an empty string.
            map.put("pic", configs.get(0).getValue());
        } else {
            map.put("pic", "");
        }

        return map;
    }
}
