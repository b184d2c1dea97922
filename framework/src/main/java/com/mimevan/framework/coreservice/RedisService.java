package com.mimevan.framework.coreservice;

import com.google.common.base.Strings;
import com.google.common.collect.Lists;

import java.util.List;
import java.util.Set;

import javax.annotation.PostConstruct;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Service;

import redis.clients.jedis.Jedis;
import redis.clients.jedis.JedisPool;
import redis.clients.jedis.JedisPoolConfig;

/**
 * Wraps one JedisPool; every helper borrows a connection and returns it through
 * try-with-resources.
 */
@Service
public class RedisService {
    private static Logger log = LoggerFactory.getLogger(RedisService.class);

    @Value("${spring.redis.host}")
    private String host;

    @Value("${spring.redis.port}")
    private int port;

    @Value("${spring.redis.password}")
    private String password;

    @Value("${spring.redis.timeout}")
    private int timeout;

    @Value("${spring.redis.database:2}")
    private int database;

    @Value("${swao.redis.lock.timeout:5000}")
    private int lockTimeout;

    public JedisPool getPool() { return pool; }

    private JedisPool pool = null;

    @PostConstruct
    private void init() {

        // With no host configured the pool stays null, so every method that borrows a connection
        // fails until a host is set.
        if (Strings.isNullOrEmpty(host)) {
            log.info("RedisService : no init.");
        } else {
            JedisPoolConfig config = new JedisPoolConfig();
            //连接池中最大连接数
            config.setMaxTotal(500);
            //连接池中最大空闲的连接数
            config.setMaxIdle(5);
            //当连接池资源耗尽时，调用者最大阻塞的时间，超时时抛出异常 单位：毫秒数
            config.setMaxWaitMillis(100000L);
            //从池中取连接时，是否进行有效性检查 true  不合格说明 会被销毁
            config.setTestOnBorrow(true);
            // The timeout is in milliseconds, and the database index defaults to 2 when not
            // configured. An empty password means none, so no AUTH is sent.
            pool = new JedisPool( config, host, port, timeout, Strings.emptyToNull(password), database );
            log.info("redis start.");
        }//endif
    }

    //获得redis连接
    public Jedis getResource(){
        return pool.getResource();
    }

    /**
     * 设置key:value键值对
     * @param key 键
     * @param value 值
     * @param seconds 有效期(秒)
     */
    public void set( String key, String value, Long seconds ) {
        try ( Jedis jedis = getResource() ) {
            // NX means the value is written only when the key is absent; an existing key keeps its
            // old value and TTL. EX sets the TTL in seconds, and a null seconds throws on
            // unboxing.
            jedis.set(key, value,"NX", "EX", seconds.longValue() );
        }//endtry
    }

    /**
     * 设置key:value键值对(无过期时间)
     * @param key 键
     * @param value 值
     */
    public void set( String key, String value ) {
        try ( Jedis jedis = getResource() ) {
            jedis.set(key, value);
        }//endtry
    }

    /**
     * 重设过期时间
     * @param key 键
     * @param seconds 新的有效期(秒)
     */
    public void expire( String key, Long seconds ) {
        try ( Jedis jedis = getResource() ) {
            // The seconds value is narrowed to int, so values above Integer.MAX_VALUE wrap.
            jedis.expire(key, seconds.intValue() );
        }//endtry
    }

    /**
     * 删除key:value键值对
     * @param key 键
     */
    public void del(String key ){
        try( Jedis jedis = getResource() ) { jedis.del(key); }
    }

    /**
     * 获取key对应的value值
     * @param key 键
     */
    public String get( String key ) {
        try( Jedis jedis = getResource() ) {
            return jedis.get( key );
        }//endtry
    }

    public void publish( String channel, String message ) {
        try( Jedis jedis = getResource() ) {
            jedis.publish( channel, message );
        }//endtry
    }

    //先获取资源连接,再获取keys
    public Set<String> keys(String pattern){
        try( Jedis jedis = getResource() ) {
            // KEYS scans the whole keyspace of the selected database in one blocking command.
            return jedis.keys(pattern);
        }//endtry
    }

    /**
     * 获取分布式锁
     */
    public boolean lock( List<String> locks ) {
        // Records the locks taken so far, so that a failure part way through releases only those,
        // never locks held by others.
        List<String> lockedList = Lists.newArrayList();
        try( Jedis jedis = getResource() ) {
            for( String lock : locks ) {
                if ( lock( jedis, lock )) {
                    lockedList.add( lock );
                } else {
                    // All-or-nothing: the first lock that cannot be taken rolls back the earlier
                    // ones. An empty list returns true.
                    unlock( jedis, lockedList );
                    return false;
                }//endif
            }//endfor
            return true;
        }//endtry
    }

    /**
     * 获取分布式锁
     */
    public boolean lock( String lock ) {
        try( Jedis jedis = getResource() ) {
            return lock( jedis, lock );
        }//endtry
    }

    /**
     * 获取分布式锁
     */
    public boolean lock( Jedis jedis,  String lock ) {
        boolean success = false;
        // The stored value is an absolute expiry time. For example, with lockTimeout 5000 at
        // now=1000, it stores 6001.
        long value = System.currentTimeMillis() + lockTimeout + 1;
        //获取锁
        long acquired = jedis.setnx( lock, String.valueOf(value) );
        if ( acquired == 1 ) {
            success = true;
        } else {
            // 对已存在的锁, 判断是否已经被过期
            String oldString = jedis.get( lock );
            // Released since the setnx: reported as not acquired.
            if ( oldString == null ) { return false; }
            long oldValue = Long.valueOf( oldString );
            // The lock is free to take over only once its stored expiry is strictly in the past.
            if ( oldValue < System.currentTimeMillis() ) {
                // 该锁已经过期, 争抢加锁
                String getValue = jedis.getSet( lock,String.valueOf(value) );
                // A null old value means the key was gone, so the value just set is this call's.
                if ( getValue == null || Long.valueOf( getValue ) == oldValue ) {
                    // 获取锁成功
                    success = true;
                } else {
                    // 已被其他进程捷足先登了
                    success = false;
                }//endif
            } else {
                // 锁没有过期
                success = false;
            }//endif
        }//endif
        return success;
    }

    /**
     * 释放分布式锁
     */
    public void unlock( List<String> locks ) {
        try( Jedis jedis = getResource() ) {
            unlock( jedis, locks );
        }//endtry
    }

    /**
     * 释放分布式锁
     */
    public void unlock( String lock ) {
        try( Jedis jedis = getResource() ) {
            unlock( jedis, lock );
        }//endtry
    }

    /**
     * 释放分布式锁
     */
    public void unlock( Jedis jedis, List<String> locks ) {
        for( String lock : locks ) {
            unlock( jedis, lock );
        }//endfor
    }

    /**
     * 释放分布式锁
     */
    private void unlock( Jedis jedis, String lock ) {
        // A null connection or an empty name is ignored, so rollback over partial lists is
        // harmless.
        if ( jedis == null || Strings.isNullOrEmpty(lock) ) { return; }
        long current = System.currentTimeMillis();
        String data = jedis.get( lock );
        if ( !Strings.isNullOrEmpty( data )) {
            // Deletes only while the stored expiry is still in the future. A lock that has already
            // expired is left in place, because another caller may have taken it over.
            if( current < Long.valueOf( data ) ) {
                jedis.del( lock );
            }//endif
        }//endif
    }


    public void setOrUpdate( String key, String value, Long seconds ) {
        try(Jedis jedis = getResource() ) {
            // The delete comes first because set() uses NX and would otherwise leave an existing
            // value untouched. The two steps are not atomic, and set() uses a second connection.
            jedis.del( key );
            set( key, value, seconds );
        }//endtry
    }


    public Set<String> getKeys( String key ) {
        try(Jedis jedis = getResource() ) {
            return jedis.keys( key );
        }//endtry
    }

    /**
     *  setnx key value
     *  示例场景一般有重复请求拒绝等场景
     * @return 1  / 0
     */
    public long setnx( String key, String value, int expireSeconds ) {
        try( Jedis jedis = getResource() ) { return setnx( jedis, key, value, expireSeconds ); }//endtry
    }

    public long setnx( Jedis jedis, String key, String value, int expireSeconds ) {
        //加锁
        long acquired = jedis.setnx( key, value );
        // The expiry is set only by the caller that created the key, so a repeat call never
        // extends the TTL. The two commands are not atomic.
        if ( acquired == 1 ) {
            jedis.expire( key, expireSeconds );
        }//endif
        return acquired;
    }

}//endclass
