/*
 * Holds the upper-cased first active Spring profile and the host IP, both read once at startup,
 * and fronts the Redis lock calls with a fixed key prefix. Names reach RedisService as lock_ plus
 * the raw name, so lock and unlock must get the same raw names. checkDupOperation rejects repeats
 * through a one-second setnx on a hash of the data.
 */
package com.mimevan.framework.coreservice;

import com.google.common.base.Function;
import com.google.common.collect.Lists;
import com.mimevan.framework.baselib.util.base.SysUtils;
import com.mimevan.framework.baselib.util.encrypt.SecurityUtils;
import com.mimevan.framework.exception.CustomBizException;
import com.mimevan.framework.model.ApiCodeEnum;

import java.util.List;

import javax.annotation.PostConstruct;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Lazy;
import org.springframework.core.env.Environment;
import org.springframework.stereotype.Service;

@Service
public class SysService {
    private static Logger log = LoggerFactory.getLogger(SysService.class);

    @Autowired
    Environment environment;

    @Lazy(true)
    @Autowired
    private RedisService redisService;

    String env = null;

    String IP = null;

    @PostConstruct
    private void init() {
        // Index 0 requires at least one active profile, or startup fails; profile dev gives DEV.
        env = environment.getActiveProfiles()[0].toUpperCase();

        IP = SysUtils.getIp();
    }

    public String getActiveProfile() {
        return env;
    }


    private static String lockPrefix = "lock_";

    public boolean lock(List<String> locks) {
        return redisService.lock( convertLocks( locks ) );
    }

    public boolean lock( String lock ) {
        return redisService.lock( lockPrefix + lock );
    }

    public void unlock( List<String> locks ) {
        redisService.unlock( convertLocks( locks ) );
    }

    public void unlock( String lock ) {
        redisService.unlock( lockPrefix + lock );
    }

    private List<String> convertLocks( List<String> locks) {
        // Lists.transform returns a lazy view, so the prefix is applied as RedisService iterates;
        // [a, b] yields lock_a, lock_b.
        return Lists.transform(locks, new Function<String, String>(){
            @Override
            public String apply(String origin){
                return lockPrefix + origin;
            }
        });
    }


    public boolean checkDupOperation( String data ) {
        String lock = "opeation_" + SecurityUtils.MD5Encode( data );
        // The key lives one second, so identical data sent again within it throws OPERATION_FAST.
        long acquired = redisService.setnx( lock, "1", 1 );
        if ( acquired == 1 ) {
            return true;
        }//endif
        throw new CustomBizException( ApiCodeEnum.OPERATION_FAST );
    }

    public String getIP(){
        return IP;
    }
}
