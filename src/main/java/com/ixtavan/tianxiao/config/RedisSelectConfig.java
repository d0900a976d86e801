package com.ixtavan.tianxiao.config;

import org.springframework.beans.factory.config.BeanPostProcessor;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.data.redis.connection.lettuce.LettuceConnectionFactory;

/**
 * The Redis services pick their database on the connection they are handed (connection.select(n), e.g. 053's
 * RedisDefaultService uses database 6), which Boot's Lettuce factory refuses while all callers share one native
 * connection: its connections are made dedicated (each closed after use, so a selected database never leaks).
 */
@Configuration
public class RedisSelectConfig {

    @Bean
    public static BeanPostProcessor lettuceDedicatedConnections() {
        return new BeanPostProcessor() {
            @Override
            public Object postProcessBeforeInitialization(Object bean, String beanName) {
                if (bean instanceof LettuceConnectionFactory) {
                    ((LettuceConnectionFactory) bean).setShareNativeConnection(false);
                }
                return bean;
            }
        };
    }
}
