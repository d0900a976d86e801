package com.ixtavan.tianxiao.excel;

/**
 * Takes key/value pairs.
 */
public interface MapperAble<K, V> {

    void put(K key, V value);
}
