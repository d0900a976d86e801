package com.ixtavan.tianxiao.config;

import com.ixtavan.doorgod.dal.sys.dao.impl.DoorGodApplicationDaoImpl;
import com.ixtavan.doorgod.dal.sys.dao.impl.DoorGodClientDaoImpl;
import com.ixtavan.doorgod.dal.sys.dao.impl.DoorGodUserDaoImpl;

import org.springframework.beans.factory.DisposableBean;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Import;
import org.springframework.data.redis.connection.RedisStandaloneConfiguration;
import org.springframework.data.redis.connection.jedis.JedisClientConfiguration;
import org.springframework.data.redis.connection.jedis.JedisConnectionFactory;
import org.springframework.data.redis.core.RedisTemplate;
import org.springframework.data.redis.serializer.StringRedisSerializer;

import redis.clients.jedis.JedisPoolConfig;

/**
 * The points sub-system's (parts 045-047) beans that the scan of com.ixtavan.tianxiao does not make:
 * <ul>
 * <li>the DoorGod DAOs of the new package layout (com.ixtavan.doorgod.dal.sys; bean names are the class names,
 * so they never clash with the old layout's DAOs of the same simple names, see DoorGodConfig);</li>
 * <li>the Jedis pool and the {@code RedisTemplate<String, Object>} on it that RedisDistributedLock takes: the
 * lock selects the database of redis.properties on its connection, which the shared connection of Boot's
 * Lettuce factory refuses, so this template has a pooled Jedis factory of its own (spring.redis.host/port).</li>
 * </ul>
 */
@Configuration
@Import({DoorGodUserDaoImpl.class, DoorGodClientDaoImpl.class, DoorGodApplicationDaoImpl.class})
public class PointsConfig implements DisposableBean {

    private JedisConnectionFactory jedisConnectionFactory;

    @Bean
    public JedisPoolConfig jedisPoolConfig() {
        return new JedisPoolConfig();
    }

    @Bean
    public RedisTemplate<String, Object> objectRedisTemplate(JedisPoolConfig jedisPoolConfig,
            @Value("${spring.redis.host}") String host, @Value("${spring.redis.port}") int port) {
        jedisConnectionFactory = new JedisConnectionFactory(new RedisStandaloneConfiguration(host, port),
                JedisClientConfiguration.builder().usePooling().poolConfig(jedisPoolConfig).build());
        jedisConnectionFactory.afterPropertiesSet();
        RedisTemplate<String, Object> template = new RedisTemplate<String, Object>();
        template.setConnectionFactory(jedisConnectionFactory);
        template.setKeySerializer(new StringRedisSerializer());
        template.setHashKeySerializer(new StringRedisSerializer());
        return template;
    }

    @Override
    public void destroy() {
        if (jedisConnectionFactory != null) {
            jedisConnectionFactory.destroy();
        }
    }
}
