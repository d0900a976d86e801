package com.ixtavan.commons.lang.utils;

import org.apache.commons.beanutils.PropertyUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Bean helpers (ixtavan-commons).
 */
public final class BaseUtils {

    private BaseUtils() {
    }

    /** The values of the named property of each bean, in order; a null collection gives an empty list. */
    @SuppressWarnings("unchecked")
    public static <T, V> List<V> getPropertyCollections(Collection<T> beans, String property) {
        List<V> values = new ArrayList<>();
        if (beans != null) {
            for (T bean : beans) {
                try {
                    values.add((V) PropertyUtils.getProperty(bean, property));
                } catch (Exception e) {
                    throw new IllegalArgumentException("no readable property " + property + " on " + bean, e);
                }
            }
        }
        return values;
    }
}
