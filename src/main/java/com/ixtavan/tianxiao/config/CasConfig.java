package com.ixtavan.tianxiao.config;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.googlecode.jsonrpc4j.JsonRpcHttpClient;
import com.googlecode.jsonrpc4j.JsonRpcService;
import com.googlecode.jsonrpc4j.ProxyUtil;
import com.ixtavan.tianxiao.sal.club.cas.AccountApi;
import com.ixtavan.tianxiao.util.properties.PropertiesReader;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

/**
 * The JSON-RPC client of the CAS account service (051 sal.club.cas.AccountApi, jsonrpc4j): cas.properties
 * cas.api.url plus the interface's {@link JsonRpcService} path. Fields of the answers that the club's classes do not
 * hold are passed over.
 */
@Configuration
public class CasConfig {

    @Bean
    public AccountApi accountApi() throws MalformedURLException {
        String path = AccountApi.class.getAnnotation(JsonRpcService.class).value();
        ObjectMapper mapper = new ObjectMapper().configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
        JsonRpcHttpClient client = new JsonRpcHttpClient(mapper,
                new URL(PropertiesReader.getValue("cas", "cas.api.url") + path), new HashMap<>());
        return ProxyUtil.createClientProxy(getClass().getClassLoader(), AccountApi.class, client);
    }
}
