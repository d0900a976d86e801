/*
 * Contract for turning one named config entry's raw string into a typed value.
 */
package com.ixtavan.tianxiao.dal.commons.configs;

public interface ConfigParser<T> {
    
    
    /**
     * 对应的key
     */
    public String getKey();
    
    /**
     * 解析配置值
     */
    public T parserConfig(String inputJson);
}
