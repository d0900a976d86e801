package com.ixtavan.tianxiao.filter;

import java.util.HashMap;
import java.util.Map;

/**
 * Values of the current request, kept per thread. Subclasses expose typed static accessors over
 * get/set.
 */
public abstract class AbstractTXWebContext {

    private static final ThreadLocal<Map<String, Object>> CONTEXT = new ThreadLocal<Map<String, Object>>() {
        @Override
        protected Map<String, Object> initialValue() {
            return new HashMap<String, Object>();
        }
    };

    protected AbstractTXWebContext() {
        init();
    }

    protected abstract void init();

    protected static <T> T get(String key, Class<T> type) {
        return type.cast(CONTEXT.get().get(key));
    }

    /**
     * A null value removes the key.
     */
    protected static void set(String key, Object value) {
        if (value == null) {
            CONTEXT.get().remove(key);
        } else {
            CONTEXT.get().put(key, value);
        }
    }
}
