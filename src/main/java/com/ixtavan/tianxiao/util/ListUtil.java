package com.ixtavan.tianxiao.util;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

/**
 * List conversions: one property of each element, Integer/Long lists, joined strings.
 */
public class ListUtil {

    private ListUtil() {
    }

    /**
     * The value of property {@code key} of each element, in order; an empty list for an empty or null source.
     */
    public static <K, T> List<K> toKeyList(Collection<T> list, String key, Class<T> clazz) {
        return GenericsUtils.toFieldList(list, key);
    }

    public static List<Long> intListToLong(Collection<Integer> list) {
        List<Long> result = new ArrayList<Long>();
        if (list != null) {
            for (Integer i : list) {
                result.add(i == null ? null : i.longValue());
            }
        }
        return result;
    }

    public static List<Integer> longListToInt(Collection<Long> list) {
        List<Integer> result = new ArrayList<Integer>();
        if (list != null) {
            for (Long l : list) {
                result.add(l == null ? null : l.intValue());
            }
        }
        return result;
    }

    /**
     * The elements joined with commas.
     */
    public static String listToString(Collection<?> list) {
        return list == null ? "" : StringUtils.join(list, ",");
    }
}
