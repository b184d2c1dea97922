/*
 * Registers with Disconf as the update listener for BasicConfig, so a change to host.properties
 * calls reload, which logs and then hands off to DisConfigService.changeConfig.
 */
package com.mimevan.framework.coreservice.disconf;

import com.baidu.disconf.client.common.annotations.DisconfUpdateService;
import com.baidu.disconf.client.common.update.IDisconfUpdate;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
@DisconfUpdateService(classes = {BasicConfig.class})
public class DisConfigUpdateCallback implements IDisconfUpdate {

    protected static final Logger logger = LoggerFactory.getLogger(DisConfigUpdateCallback.class);

    @Autowired
    private DisConfigService disConfigService;

    // Any exception thrown by changeConfig propagates out of reload to its Disconf caller.
    public void reload() throws Exception {
        logger.info("disconf reload called.");
        disConfigService.changeConfig();
    }
}
