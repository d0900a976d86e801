package com.ixtavan.commons.lang.utils;

import com.ixtavan.tianxiao.util.GenericsUtils;

import java.util.Collection;
import java.util.List;

/**
 * Bean helpers (ixtavan-commons).
 */
public final class BaseUtils {

    private BaseUtils() {
    }

    /** The values of the named property of each bean, in order; a null collection gives an empty list. */
    public static <T, V> List<V> getPropertyCollections(Collection<T> beans, String property) {
        return GenericsUtils.toFieldList(beans, property);
    }
}
