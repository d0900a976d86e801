package com.ixtavan.tianxiao.config;

import com.ixtavan.yunying.hag.service.HagService;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

/**
 * The HAG client (com.ixtavan.yunying.hag, outside the scanned packages) that 020 and 026 wire by type.
 */
@Configuration
public class HagConfig {

    @Bean
    public HagService hagService() {
        return new HagService();
    }
}
