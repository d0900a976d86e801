/*
 * Static cache facade over two memcached clients, each built from a builder bean looked up through
 * ServiceLocator. Every public call goes through getClient, which builds a combined
 * TxMemcachedClient once, using double-checked locking on a volatile field. That composite deletes
 * and writes on each client in turn and reads them in order until one returns a value. shutdown is
 * an instance method but acts on the shared static client.
 */
package com.ixtavan.tianxiao.util.memcached;

import com.ixtavan.tianxiao.util.ServiceLocator;
import com.google.code.yanf4j.core.impl.StandardSocketOption;

import java.io.IOException;
import java.util.concurrent.TimeoutException;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import net.rubyeye.xmemcached.MemcachedClient;
import net.rubyeye.xmemcached.XMemcachedClientBuilder;
import net.rubyeye.xmemcached.exception.MemcachedException;

import org.apache.commons.lang.ArrayUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MemcachedUtil {
    private static final Logger logger = LoggerFactory.getLogger(MemcachedUtil.class);
    private static final int DEF_EXP = 3600; //缓存3600s   
    private static volatile TxMemcachedClient memcachedClient;
    /**
     * Guards the one-time construction in getClient so that concurrent first callers build the
     * clients only once.
     */
    private static Lock lock = new ReentrantLock();

    public static boolean delete(String key) throws TimeoutException, InterruptedException, MemcachedException {
        if (StringUtils.isBlank(key)) {
            return false;
        }
        return getClient().delete(key);
    }


    public static <T> T get(String key) throws TimeoutException, InterruptedException, MemcachedException {
        return getClient().get(key);
    }

    public static boolean set(String key, int expire, Object value) throws TimeoutException, InterruptedException,
            MemcachedException {
        return getClient().set(key, expire, value);
    }

    public static boolean set(String key, Object value) throws TimeoutException, InterruptedException, MemcachedException {
        return getClient().set(key, DEF_EXP, value);
    }


    /**
     * If a build throws IOException, the error is logged, the field stays null and null is
     * returned, so the next call tries the whole construction again.
     */
    private static TxMemcachedClient getClient() {
        if (memcachedClient == null) {
            lock.lock();
            try {
                if (memcachedClient == null) {
                    XMemcachedClientBuilder builder1 = (XMemcachedClientBuilder) ServiceLocator.getBean("memcachedClientBuilder");
                    // The socket option goes on the builder before build(), because it is applied
                    // when the client is created.
                    builder1.getSocketOptions().put(StandardSocketOption.TCP_NODELAY, Boolean.TRUE);
                    XMemcachedClientBuilder builder2 = (XMemcachedClientBuilder) ServiceLocator.getBean("memcachedClientBuilder2");
                    builder2.getSocketOptions().put(StandardSocketOption.TCP_NODELAY, Boolean.TRUE);
                    try {
                        MemcachedClient memcachedClient1 = builder1.build();
                        MemcachedClient memcachedClient2;
                        try {
                            memcachedClient2 = builder2.build();
                        } catch (IOException e) {
                            try {
                                memcachedClient1.shutdown();
                            } catch (IOException e1) {
                                e.addSuppressed(e1);
                            }
                            throw e;
                        }
                        // Order matters: the client from memcachedClientBuilder2 comes first, so
                        // reads try it before the other client.
                        memcachedClient = new TxMemcachedClient(memcachedClient2, memcachedClient1);
                    } catch (IOException e) {
                        logger.error("memcache getClient error", e);
                    }
                }
            } finally {
                lock.unlock();
            }
        }
        return memcachedClient;
    }

    /**
     * Shuts down each client that is non-null and not already shut down, logging failures per
     * client so the rest still get closed; the static field is not cleared.
     */
    public void shutdown() {
        TxMemcachedClient current = memcachedClient;
        if (current == null) {
            return;
        }
        MemcachedClient[] memcachedClients = current.getMemcachedClients();
        if (ArrayUtils.isNotEmpty(memcachedClients)) {
            for (MemcachedClient client : memcachedClients) {
                if (client != null && !client.isShutdown()) {
                    try {
                        client.shutdown();
                    } catch (IOException e) {
                        logger.error("shutdown MemcachedClient error!client:" + client, e);
                    }
                }
            }
        }
    }


    static class TxMemcachedClient {
        private MemcachedClient[] memcachedClients;

        /**
         * Copies the varargs into a new array in the same order; with no clients the array stays
         * null.
         */
        public TxMemcachedClient(MemcachedClient... clients) {
            if (clients != null && clients.length > 0) {
                memcachedClients = new MemcachedClient[clients.length];
                int index = 0;
                for (MemcachedClient client : clients) {
                    memcachedClients[index++] = client;
                }
            }
        }


        /**
         * Deletes on every client and ignores their results, so it returns true whenever the key
         * is not blank; an exception from any client stops the loop and propagates.
         */
        public boolean delete(String key) throws TimeoutException, InterruptedException, MemcachedException {
            if (StringUtils.isBlank(key)) {
                return false;
            }
            for (MemcachedClient client : memcachedClients) {
                client.delete(key);
            }
            return true;
        }


        /**
         * count rises on every attempt, success or failure, so only an error from the last client
         * is rethrown. With two clients, a first failure followed by null from the second returns
         * null; null from the first and a failure from the second throws.
         */
        public <T> T get(String key) throws TimeoutException, InterruptedException, MemcachedException {
            int count = 0;
            for (MemcachedClient client : memcachedClients) {
                try {
                    T t = client.get(key);
                    count++;
                    if (t != null) {
                        return t;
                    }
                } catch (TimeoutException | InterruptedException | MemcachedException e) {
                    count++;
                    if (count >= memcachedClients.length) {
                        throw e;
                    }
                }
            }
            return null;
        }

        /**
         * An exception is rethrown only if no earlier client has succeeded. If the first client
         * throws, the second is never tried; if the first returns true and the second throws, the
         * result is true.
         */
        public boolean set(String key, int expire, Object value) throws TimeoutException, InterruptedException,
                MemcachedException {
            boolean isSuccess = false;
            for (MemcachedClient client : memcachedClients) {
                try {
                    if (client.set(key, expire, value)) {
                        isSuccess = true;
                    }
                } catch (TimeoutException | InterruptedException | MemcachedException e) {
                    if (!isSuccess) {
                        throw e;
                    }

                }
            }
            return isSuccess;
        }

        /**
         * Same as the three-argument set, with DEF_EXP as the expiry.
         */
        public boolean set(String key, Object value) throws TimeoutException, InterruptedException, MemcachedException {
            boolean isSuccess = false;
            for (MemcachedClient client : memcachedClients) {
                try {
                    if (client.set(key, DEF_EXP, value)) {
                        isSuccess = true;
                    }
                } catch (TimeoutException | InterruptedException | MemcachedException e) {
                    if (!isSuccess) {
                        throw e;
                    }

                }
            }
            return isSuccess;
        }

        public MemcachedClient[] getMemcachedClients() {
            return memcachedClients;
        }
    }
}
