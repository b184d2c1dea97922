/*
 * Counts attempts per action and key in Redis under "action-key" entries and refuses an action
 * once its count reaches a limit. verify gates the listed actions with an atomic increment, while
 * attackCountAdd, attackCountClear and clearAction read, write and delete the same counters
 * through RedisService. Keys that are null, empty or "0" are never counted, so callers with such
 * keys always pass verify. getLeftCount and verifyAttackCount turn a stored count into a remaining
 * allowance and a matching error code.
 */
package com.mimevan.framework.coreservice;

import com.mimevan.framework.exception.CustomBizException;
import com.mimevan.framework.model.ApiCodeEnum;

import java.util.Arrays;
import java.util.Set;

import me.hao0.common.util.Strings;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

import redis.clients.jedis.Jedis;

@Service
public class AntiAttackService {
    @Autowired
    private RedisService redisService;

    /**
     * pay is the only entry in actions, so it is the only action verify limits and the default set
     * that unfreeze and clearAllAction clear.
     */
    public String pay = "pay";

    public String[] actions = {pay};

    /**
     * Attempts allowed per action and key; verify refuses once the incremented counter exceeds it,
     * so with 1 only the first attempt passes until the counter is cleared.
     */
    public int count = 1;

    public String frozenMessage = "操作过于频繁,请稍后再试...";

    public boolean judgeKey(String key) {
        // "0" is rejected along with null and empty, so such keys never get a counter and
        // getAttackCount returns null for them.
        return !Strings.isNullOrEmpty(key) && !"0".equals(key);
    }

    public String getAttackCount(String action, String key) {
        String value = null;
        if (judgeKey(key)) {
            value = redisService.get(action + "-" + key);
        }
        return value;
    }

    public void attackCountAdd(String action, String key) {
        if (judgeKey(key)) {
            String value = null;
            // Two separate Redis calls, unlike the INCR in verify; a missing entry starts at "1"
            // and an existing "2" becomes "3", while a non-numeric stored value throws
            // NumberFormatException.
            if ((value = getAttackCount(action, key)) != null) {
                redisService.set(action + "-" + key, String.valueOf(Integer.parseInt(value) + 1));
            } else {
                redisService.set(action + "-" + key, "1");
            }
        }
    }

    public void attackCountClear(String action, String key) {
        if (judgeKey(key)) {
            redisService.del(action + "-" + key);
        }
    }

    /**
     * A null or empty action clears every entry in actions for this mobile; otherwise only the
     * named action is cleared.
     */
    public void unfreeze(String action, String mobile) {
        if (!Strings.isNullOrEmpty(action)) {
            clearAction(mobile, action);
        } else {
            clearAction(mobile, actions);
        }
    }

    public void clearAction(String operate, String... actions) {
        for (String action : actions) {
            if (!Strings.isNullOrEmpty(action) && judgeKey(operate)) {
                // The "action-operate" string goes to getKeys and each key it returns is deleted;
                // clearAllAction passes "*" as operate.
                Set<String> keys = redisService.getKeys(action + "-" + operate);
                for (String key : keys) {
                    redisService.del(key);
                }
            }
        }
    }

    public boolean judgeCaptchaCode(String captchaToken, String captchaCode) {
        String value = redisService.get(captchaToken);
        // captchaCode must be non-null or this throws NullPointerException; an unknown token reads
        // null and gives false.
        return captchaCode.equals(value);
    }

    public void expire(String action, String mobile) {
        // Only increments the counter; no expiry time is set here.
        attackCountAdd(action, mobile);
    }

    public void clear(String action, String mobile) {
        attackCountClear(action, mobile);
    }

    /**
     * With count = 1 and a stored value of 1, this returns 0; a key that is not counted has 0.
     */
    public int getLeftCount(String action, String mobile) {
        String value = getAttackCount(action, mobile);
        int mobileNum = value == null ? 0 : Integer.parseInt(value);
        return count - mobileNum;
    }

    // 攻击次数校验
    public void verifyAttackCount(String action, String mobile, String message) {
        // The counter is bumped before the allowance is read, so the current attempt counts: with
        // count 1, a first call stores 1 and leaves 0.
        expire(action, mobile);
        int leftCount = getLeftCount(action, mobile);
        // Each branch throws: zero or less gives ACCOUNT_FROZEN with frozenMessage, 1 to 3 gives
        // ACCOUNT_WARNING with the remaining count appended to message, and more gives LOGIN_FAIL
        // with message alone.
        if (leftCount <= 0) {
            throw new CustomBizException(ApiCodeEnum.ACCOUNT_FROZEN, frozenMessage);
        } else if (leftCount <= 3) {
            throw new CustomBizException(ApiCodeEnum.ACCOUNT_WARNING,
                    String.format("%s，还可操作%d次", message, leftCount));
        } else {
            throw new CustomBizException(ApiCodeEnum.LOGIN_FAIL, message);
        }
    }

    public boolean verify(String action, String mobile) {
        if (!Arrays.asList(actions).contains(action)) { // 非指定攻击锁 直接返回true
            return true;
        }
        // The attempt is counted and read back in one atomic step, so of two concurrent calls only
        // one passes; a refused attempt takes its count back.
        if (judgeKey(mobile)) {
            try (Jedis jedis = redisService.getResource()) {
                if (jedis.incr(action + "-" + mobile) > count) // 当前次数达到上限
                {
                    jedis.decr(action + "-" + mobile);
                    return false;
                }
            }
        }
        return true;
    }

    public void clearAllAction() {
        clearAction("*", actions);
    }
}
