package com.ixtavan.tianxiao.beanCopy;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Cached {@link BeanMethodInvoke} per class, and bean copies built on them.
 */
public final class BeanInvokeUtils {

    private static final Logger log = LoggerFactory.getLogger(BeanInvokeUtils.class);

    private static final ConcurrentMap<Class<?>, BeanMethodInvoke<?>> INVOKERS =
            new ConcurrentHashMap<Class<?>, BeanMethodInvoke<?>>();

    private BeanInvokeUtils() {
    }

    /**
     * The (cached) readers, writers and method invokers of clazz, with no filters.
     */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public static <T> BeanMethodInvoke<T> findBeanMethodInovker(Class<?> clazz) {
        BeanMethodInvoke<?> invoke = INVOKERS.get(clazz);
        if (invoke == null) {
            invoke = new BeanMethodInvoke(clazz, null, null);
            BeanMethodInvoke<?> old = INVOKERS.putIfAbsent(clazz, invoke);
            if (old != null) {
                invoke = old;
            }
        }
        return (BeanMethodInvoke<T>) invoke;
    }

    /**
     * Copies every readable field of source into the field of the same name of target, where
     * target has one that takes the value; others are skipped.
     */
    public static void copyBean(Object source, Object target) {
        BeanMethodInvoke<Object> from = findBeanMethodInovker(source.getClass());
        BeanMethodInvoke<Object> to = findBeanMethodInovker(target.getClass());
        for (String name : from.getReadableFieldNames()) {
            if (!to.hasFieldWriter(name)) {
                continue;
            }
            Object value = from.getFieldReader(name).invoke(source);
            try {
                to.getFieldWriter(name).invoke(target, value);
            } catch (IllegalArgumentException e) {
                log.debug("skip field {} copying {} to {}: {}", name, source.getClass().getName(),
                        target.getClass().getName(), e.getMessage());
            }
        }
    }

    /**
     * The named fields' values (all readable fields when none is named), by field name.
     */
    public static Map<String, Object> copyToMap(Object bean, String... fieldNames) {
        Map<String, Object> ret = new LinkedHashMap<String, Object>();
        if (bean == null) {
            return ret;
        }
        BeanMethodInvoke<Object> invoke = findBeanMethodInovker(bean.getClass());
        Iterable<String> names = fieldNames == null || fieldNames.length == 0
                ? invoke.getReadableFieldNames() : java.util.Arrays.asList(fieldNames);
        for (String name : names) {
            if (invoke.getReadableFieldNames().contains(name)) {
                ret.put(name, invoke.getFieldReader(name).invoke(bean));
            }
        }
        return ret;
    }
}
