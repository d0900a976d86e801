/*
 * Declares the cache operations the rest of the program codes against: single and batch reads,
 * writes with or without an expiry, write-if-absent, deletes, existence checks, key lookup by
 * pattern, numeric increment and get-and-set.
 */
package com.ixtavan.tianxiao.assignment.common.cache;

import java.util.Collection;
import java.util.List;
import java.util.Set;

public interface CacheClient {
	public List<Object> getMulti(List<String> keys);
	public Object[] getMulti(String [] keys);
	public void set(String key, Object value, long timeoutSeconds);
	public Object get(String key);
	public void delete(String key);
	public void delete(Collection<String> keys);
	public Boolean exists(String key);
	public boolean setIfAbsent(String key, Object value, long timeout);
	public void set(String key, Object value);
	public Set<String> getkeys(String pattern);
	public Long incr(String key, Long inc);
	public Integer getAndSet(String key, int val);
	public void evict(String key);
	
}
