/*
 * Checks that AvatarRedisDao works over the program's StringRedisTemplate bean named
 * redisTemplate: its template field holds that very instance, and a value written through it with
 * the DAO's serializer reads back as a plain string. The test sits in AbstractBaseRedisDao's
 * package so it can read that field directly.
 */
package com.ixtavan.tianxiao.redis;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;

import com.ixtavan.tianxiao.dal.redis.dao.AvatarRedisDao;

import java.util.UUID;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.data.redis.core.StringRedisTemplate;
import org.springframework.data.redis.serializer.RedisSerializer;
import org.springframework.test.util.AopTestUtils;

@SpringBootTest(webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT)
class AvatarRedisDaoBaseTest {

    @Autowired
    private AvatarRedisDao avatarRedisDao;
    @Autowired
    @Qualifier("redisTemplate")
    private StringRedisTemplate redisTemplate;

    @Test
    void avatarDaoWorksOverTheProgramsRedisTemplate() {
        // The bean may be wrapped in a proxy; unwrapping reaches the real object whose field is
        // compared.
        AbstractBaseRedisDao<?, ?> dao = AopTestUtils.getTargetObject(avatarRedisDao);
        assertSame(redisTemplate, dao.redisTemplate);

        RedisSerializer<String> serializer = dao.getRedisSerializer();
        String key = "test:avatar:" + UUID.randomUUID();
        // The write goes through the raw connection with the DAO's serializer, so the read through
        // opsForValue matches only if both turn strings into the same bytes.
        dao.redisTemplate.execute(connection -> connection.set(serializer.serialize(key), serializer.serialize("url")), true);
        assertEquals("url", redisTemplate.opsForValue().get(key));
        // Removes the random key written above.
        redisTemplate.delete(key);
    }
}
