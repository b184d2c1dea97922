/*
 * Exposes the host.name and host.port items of the Disconf file host.properties through static
 * getters, so every caller reads the same shared values rather than per-instance fields.
 */
package com.mimevan.framework.coreservice.disconf;

import com.baidu.disconf.client.common.annotations.DisconfFile;
import com.baidu.disconf.client.common.annotations.DisconfFileItem;

import org.springframework.beans.factory.config.ConfigurableBeanFactory;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

@Service
@Scope(ConfigurableBeanFactory.SCOPE_SINGLETON)
@DisconfFile(filename = "host.properties")
public class BasicConfig {

    private static String host;
    private static String port;

    /**
     * The annotation names the key inside host.properties that this getter's value corresponds to.
     */
    @DisconfFileItem(name = "host.name")
    public static String getHost() {
        return host;
    }
    @DisconfFileItem(name = "host.port")
    public static String getPort() {
        return port;
    }

}
