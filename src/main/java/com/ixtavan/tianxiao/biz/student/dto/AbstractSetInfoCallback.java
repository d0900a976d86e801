package com.ixtavan.tianxiao.biz.student.dto;

import java.util.Map;

/**
 * Base of the info-filling callbacks: setInfos hands over to setInfosInSub unless a subclass replaces it,
 * and getParams reads one typed value from the params map.
 */
public abstract class AbstractSetInfoCallback<T> implements SetInfoCallback<T> {

    @Override
    public void init(Object... args) {
    }

    @Override
    public void setInfos(T instance, Map<String, Object> params) {
        setInfosInSub(instance, params);
    }

    protected abstract void setInfosInSub(T instance, Map<String, Object> params);

    /** The value under key, or null when the map or the key is absent. */
    @SuppressWarnings("unchecked")
    protected <V> V getParams(Map<String, Object> params, String key) {
        return params == null ? null : (V) params.get(key);
    }
}
