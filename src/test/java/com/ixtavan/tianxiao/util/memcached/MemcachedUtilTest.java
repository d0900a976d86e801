/*
 * Checks MemcachedUtil against the cache configured for the full Spring context: a value stored
 * with a 60-second expiry can be read back, deleted once, and is then gone.
 */
package com.ixtavan.tianxiao.util.memcached;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.UUID;

import org.junit.jupiter.api.Test;
import org.springframework.boot.test.context.SpringBootTest;

@SpringBootTest(webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT)
class MemcachedUtilTest {

    @Test
    void setGetDeleteThroughTheNamedBuilders() throws Exception {
        // A random hex key keeps this run from reading values left by earlier runs.
        String key = "test_" + UUID.randomUUID().toString().replace("-", "");
        assertTrue(MemcachedUtil.set(key, 60, "value"));
        assertEquals("value", MemcachedUtil.<String>get(key));
        assertTrue(MemcachedUtil.delete(key));
        assertNull(MemcachedUtil.get(key));
        // Deleting a key made of a single space reports false.
        assertFalse(MemcachedUtil.delete(" "));
    }
}
