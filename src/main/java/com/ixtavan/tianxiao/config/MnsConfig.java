package com.ixtavan.tianxiao.config;

import com.aliyun.mns.client.CloudAccount;
import com.ixtavan.tianxiao.util.properties.PropertiesReader;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

/**
 * The Aliyun MNS account that the queue users wire by type (049 CallServiceImpl), on the endpoint and keys of
 * mns.properties, which the code also reads directly.
 */
@Configuration
public class MnsConfig {

    @Bean
    public CloudAccount cloudAccount() {
        return new CloudAccount(PropertiesReader.getValue("mns", "mns.accesskeyid"),
                PropertiesReader.getValue("mns", "mns.accesskeysecret"),
                PropertiesReader.getValue("mns", "mns.accountendpoint"));
    }
}
