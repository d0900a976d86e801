package com.ixtavan.tianxiao.util.bean;

import java.util.HashMap;
import java.util.Map;

/**
 * Values kept for the current thread by key (e.g. lookups reused across the rows of one import); clear()
 * drops them.
 */
public final class BizDateThreadLocalUtil {

    private static final ThreadLocal<Map<String, Object>> VALUES = ThreadLocal.withInitial(HashMap::new);

    private BizDateThreadLocalUtil() {
    }

    public static Object get(String key) {
        return VALUES.get().get(key);
    }

    public static void set(String key, Object value) {
        VALUES.get().put(key, value);
    }

    public static void clear() {
        VALUES.remove();
    }
}
