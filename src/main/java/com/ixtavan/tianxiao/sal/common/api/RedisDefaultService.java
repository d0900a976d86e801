/*
 * Declares a key-value store API over byte arrays: string and raw reads, writes with or without
 * expiry, delete, existence checks and hash fields.
 */
package com.ixtavan.tianxiao.sal.common.api;

/**
 * redis服务
 */
public interface RedisDefaultService {
	String getStr(String key);
	byte[] get(String key);
	void set(String key ,byte[] value);
    boolean setWithExpire(String key, byte[] value, long expireTime);
	void del(String key);
	boolean exist(String key);
	boolean expire(String key, long expireTime);

	/**
	 * Writes take bytes while getStr and hGet return Strings; this is the bytes-to-String
	 * conversion between them.
	 */
	String deserialize(byte[] bytes);
    
    boolean setIfExistsWithExpire(String findKey, byte[] bts, long timeOut);

	String hGet(String key, String field);
    
   void hSet(String key, String field, byte[] valueBytes);
}
