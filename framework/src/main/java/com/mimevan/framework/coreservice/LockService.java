/*
 * Provides Redis-backed named locks that are reentrant per host and thread: a lock stores a JSON
 * LockResource under "lock_" plus the name via setnx with lockTimeout, and returns an LyLock, or
 * throws LOCK_FAIL when another owner holds it. A thread-local count lets one thread take the same
 * lock repeatedly, and a release deletes the key only at the outermost unlock and only if its
 * stored value is unchanged. A key whose holder has expired can be taken over with getSet.
 * Multi-name locks are all-or-nothing: on a failure the names already taken in that call are
 * released.
 */
package com.mimevan.framework.coreservice;

import com.google.common.base.Strings;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.mimevan.framework.baselib.util.base.JSONUtils;
import com.mimevan.framework.exception.CustomBizException;
import com.mimevan.framework.model.ApiCodeEnum;
import com.mimevan.framework.model.LockResource;
import com.mimevan.framework.model.LyLock;

import java.util.List;
import java.util.Map;

import javax.annotation.PostConstruct;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.context.annotation.Lazy;
import org.springframework.stereotype.Service;

import redis.clients.jedis.Jedis;

@Service
@Lazy(true)
public class LockService {
    private static Logger log = LoggerFactory.getLogger(LockService.class);


    @Autowired
    @Lazy(true)
    private SysService sysService;

    @Autowired
    @Lazy(true)
    private RedisService redisService;

    /**
     * Added inside _lock, _unlock and _clearLock, so callers always pass bare names.
     */
    private final String lockPrefix = "lock_";

    /**
     * Deletes the key only while it still holds the given value, in one atomic step.
     */
    private static final String DEL_IF_SAME = "if redis.call('get', KEYS[1]) == ARGV[1] then return redis.call('del', KEYS[1]) end return 0";

    @Value("${swao.redis.lock.timeout:5000}")
    private int lockTimeout;

    /**
     * How many times the current thread holds each key, so only its outermost unlock deletes it.
     */
    private final ThreadLocal<Map<String, Integer>> holds = ThreadLocal.withInitial(Maps::newHashMap);

    @PostConstruct
    private void init() {

    }

    public LyLock lock(final List<String> lockNames) {
        // Names are taken in list order; on failure this call leaves none of them held and
        // LOCK_FAIL is thrown.
        final boolean success = _lock(lockNames);
        if (success)
            return new LyLock(this, lockNames, success);
        else
            throw new CustomBizException(ApiCodeEnum.LOCK_FAIL, "资源锁定失败");
    }

    public LyLock lock(final String lockName) {
        final boolean success = _lock(lockName);
        if (success)
            return new LyLock(this, lockName, success);
        else
            throw new CustomBizException(ApiCodeEnum.LOCK_FAIL, "资源锁定失败");
    }

    public LyLock lock(final String type, final Long id) {
        // id must be non-null because toString is called on it; type "order" with id 7 gives the
        // name "order_7".
        return lock(getLockName(type, id.toString()));
    }

    public LyLock lock(final String type, final Long id1, final Long id2) {
        // Two ids give "type_id1_id2", e.g. "order_7_9"; a null Long is formatted as "null" here
        // instead of failing.
        return lock(getLockName(type, id1, id2));
    }

    public LyLock lock(final String type, final String id) {
        return lock(getLockName(type, id));
    }

    public LyLock lock(final String type, final String id1, final String id2) {
        return lock(getLockName(type, id1, id2));
    }

    public void unlock(final List<String> lockNames) {
        // One connection serves every name; names not held by this host and thread are skipped.
        try (final Jedis jedis = redisService.getResource();) {
            for (final String lock : lockNames) {
                _unlock(jedis, lock);
            }
        }
    }

    public void clearLock(final String lockName) {
        // Deletes the key whoever holds it and whatever its hold count.
        _clearLock(lockName);
    }

    public void clearLock(final List<String> lockNames) {
        for (final String lock : lockNames) {
            _clearLock(lock);
        }
    }

    public String getLockName(final String type, final Long id) {
        return getLockName(type, id.toString());
    }

    public String getLockName(final String type, final Long id1, final Long id2) {
        return getLockName(type, String.format("%s_%s", id1, id2));
    }

    private String getLockName(final String type, final String id) {
        return String.format("%s_%s", type, id);
    }

    private String getLockName(final String type, final String id1, final String id2) {
        return getLockName(type, String.format("%s_%s", id1, id2));
    }

    // 以下是Redis的锁定操作
    private boolean _lock(final List<String> locks) {
        final List<String> lockedList = Lists.newArrayList();
        try (final Jedis jedis = redisService.getResource();) {
            for (final String lock : locks) {
                if (_lock(jedis, lock)) {
                    lockedList.add(lock);
                } else {
                    // lockedList holds bare names because _unlock adds the prefix itself; rolling
                    // back only undoes the holds taken by this call, counting down re-entered
                    // ones.
                    _unlock(jedis, lockedList);
                    return false;
                }
            }
            return true;
        }
    }

    private boolean _lock(final String lock) {
        try (final Jedis jedis = redisService.getResource();) {
            return _lock(jedis, lock);
        }
    }

    private boolean _lock(final Jedis jedis, String lock) {
        lock = lockPrefix + lock;
        // Ownership is host IP plus thread id, so two threads on one host are different owners.
        final LockResource lr = new LockResource(sysService.getIP(), Thread.currentThread().getId(), lockTimeout);
        final String lrString = JSONUtils.toJson(lr, LockResource.class, false);
        final long acquired = redisService.setnx(lock, lrString, lockTimeout);
        // 1 means the key was just created for this caller, who starts with a hold count of 1.
        if (acquired == 1) {
            holds.get().put(lock, 1);
            return true;
        }
        // 取出旧的锁
        final String oldLrString = jedis.get(lock);
        final LockResource oldLr = JSONUtils.fromJson(oldLrString, LockResource.class);
        // The key expired or was released since the setnx, so this call did not get it.
        if (oldLr == null) {
            return false;
        }
        // The same host and thread already hold the lock, so re-entry succeeds without rewriting
        // the value and is counted.
        if (oldLr.isSameThread(lr)) {
            // 可重入
            holds.get().merge(lock, 1, Integer::sum);
            return true;
        }
        // 判断锁是否过期
        if (oldLr.isExpired()) {
            // getSet返回的旧值与之前读到的一致时才视为抢到了过期的锁
            final String retLrString = jedis.getSet(lock, lrString);
            if (oldLrString.equals(retLrString)) {
                // 抢锁成功
                holds.get().put(lock, 1);
                return true;
            }
        }
        // Reached when another live owner holds the key, or when the stored value changed between
        // the read and getSet.
        return false;
    }

    /**
     * Releases each bare name in order on the caller's connection; _lock uses it to roll back a
     * partial multi-lock.
     */
    public void _unlock(final Jedis jedis, final List<String> locks) {
        for (final String lock : locks) {
            _unlock(jedis, lock);
        }
    }

    private void _unlock(final Jedis jedis, String lock) {
        // A null connection or an empty name is ignored.
        if (jedis == null || Strings.isNullOrEmpty(lock)) {
            return;
        }
        lock = lockPrefix + lock;
        final String lrString = jedis.get(lock);
        if (!Strings.isNullOrEmpty(lrString)) {
            final LockResource lr = JSONUtils.fromJson(lrString, LockResource.class);
            // 只释放本机本线程持有的锁
            if (lr.isSameThread(sysService.getIP(), Thread.currentThread().getId())) {
                // A re-entered lock is only counted down; the outermost unlock deletes it.
                final Integer count = holds.get().remove(lock);
                // A lock taken twice by one thread has count 2: the first unlock stores 1 and
                // keeps the key, the second runs the script; a missing count also goes straight to
                // deletion.
                if (count != null && count > 1) {
                    holds.get().put(lock, count - 1);
                } else {
                    // Deleted only if no other owner has taken the key since it was read.
                    jedis.eval(DEL_IF_SAME, Lists.newArrayList(lock), Lists.newArrayList(lrString));
                }
            }
        }
    }

    private void _clearLock(String lock) {
        // An empty name is ignored.
        if (Strings.isNullOrEmpty(lock)) {
            return;
        }
        lock = lockPrefix + lock;
        try (final Jedis jedis = redisService.getResource();) {
            // No ownership check; hold counts kept in thread-locals are left as they are.
            jedis.del(lock);
        }
    }

}
