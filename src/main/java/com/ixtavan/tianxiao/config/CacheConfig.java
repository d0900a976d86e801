/*
 * Declares three StringRedisTemplate beans on one shared Redis connection factory and two
 * memcached client builders on separate server lists, so callers can inject each one by bean name.
 */
package com.ixtavan.tianxiao.config;

import net.rubyeye.xmemcached.XMemcachedClientBuilder;
import net.rubyeye.xmemcached.utils.AddrUtil;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Primary;
import org.springframework.data.redis.connection.RedisConnectionFactory;
import org.springframework.data.redis.core.StringRedisTemplate;

/**
 * The Redis templates and memcached client builders that the code asks for by name.
 */
@Configuration
public class CacheConfig {

    @Primary
    @Bean
    public StringRedisTemplate redisTemplate(RedisConnectionFactory factory) {
        return new StringRedisTemplate(factory);
    }

    @Bean
    public StringRedisTemplate stringRedisTemplate(RedisConnectionFactory factory) {
        return new StringRedisTemplate(factory);
    }

    @Bean
    public StringRedisTemplate payRedisTemplate(RedisConnectionFactory factory) {
        return new StringRedisTemplate(factory);
    }

    @Bean
    public XMemcachedClientBuilder memcachedClientBuilder(@Value("${memcached.servers}") String servers) {
        return new XMemcachedClientBuilder(AddrUtil.getAddresses(servers));
    }

    @Bean
    public XMemcachedClientBuilder memcachedClientBuilder2(@Value("${memcached.servers2}") String servers) {
        return new XMemcachedClientBuilder(AddrUtil.getAddresses(servers));
    }
}
