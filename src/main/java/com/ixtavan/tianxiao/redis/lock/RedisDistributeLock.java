package com.ixtavan.tianxiao.redis.lock;

import com.google.gson.Gson;

import java.util.UUID;

import lombok.Data;
import lombok.NonNull;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public interface RedisDistributeLock {
    /**
     *
     * @param key
     * @return 返回LockObject
     */
    public LockObject lockFastFail(String key);

    /**
     *
     * @param key
     * @param holdLockExpMills 预计占有锁时间
     * @return 返回LockObject
     */
    public LockObject lockFastFail(String key, long holdLockExpMills);

    /**
     *
     * @param key
     * @param waitMills 等多久(毫秒)
     * @return 返回LockObject
     */
    public LockObject lockOrWait(String key, long waitMills);

    /**
     *
     * @param key
     * @param waitMills 等多久(毫秒)
     * @param holdLockExpMills 预计占有锁时间
     * @return 返回LockObject
     */
    public LockObject lockOrWait(String key, long waitMills, long holdLockExpMills);

    /**
     *
     * @param key
     * @param waitMills 等多久(毫秒)
     * @param holdLockExpMills 预计占有锁时间
     * @param spinMills 自旋等待时间
     * @return 返回LockObject
     */
    public LockObject lockOrWait(String key, long waitMills, long holdLockExpMills, long spinMills);

    /**
     * 解锁接口: 尽量保证所有的锁都能被尽快释放!
     * @param key
     * @param lockObject
     * @return 释放成功: true
     */
    public boolean unlock(String key, LockObject lockObject);

    /**
     * The lock value is stored as JSON. Unlock compares it using the Lombok equals, so uuid, ct
     * and lockExpMills must all survive the JSON round trip.
     */
    @Data
    public static class LockObject {
        private static final Logger log = LoggerFactory.getLogger(LockObject.class);
        String uuid;
        Long ct;
        Long lockExpMills;

        /**
         * A fresh random uuid and creation time make each acquisition distinct, even for the same
         * key.
         */
        public LockObject(@NonNull Long lockExpMills) {
            this.uuid = UUID.randomUUID().toString();
            this.ct = System.currentTimeMillis();
            this.lockExpMills = lockExpMills;
        }

        public String toJson() {
            return new Gson().toJson(this);
        }

        /**
         * Logs and rethrows when the stored value is not JSON for a LockObject, e.g. a key already
         * used for other data.
         */
        public static LockObject formJson(String json) {
            try{
                return new Gson().fromJson(json, LockObject.class);
            }catch (IllegalStateException e){
                log.error("deGson failed! maybe this lock key already has value:{} this can not be deGsoned to LockObject. try to change this lock key or delete this key e:{}", json, e);
                throw e;
            }
        }
    }
}
