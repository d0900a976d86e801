package com.ixtavan.tianxiao.assignment.common.util;

import java.lang.reflect.Field;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;

/**
 * Collection and number helpers of the assignment sub-system. Properties are read from the fields of
 * the element's class or its superclasses.
 */
public class BaseUtils {

    /**
     * "a@#@b" split on the separator (taken literally); null for a null or empty source.
     */
    public static List<String> strToList(String source, String separator) {
        if (StringUtils.isEmpty(source)) {
            return null;
        }
        return Arrays.asList(StringUtils.splitByWholeSeparatorPreserveAllTokens(source, separator));
    }

    /**
     * The elements' string forms joined by the separator; "" for an empty list.
     */
    public static String listToStr(List<?> list, String separator) {
        return StringUtils.join(list, separator);
    }

    /**
     * The distinct values of one property of the elements.
     */
    public static <T, V> Set<V> getPropertiesList(Collection<T> objs, String property) {
        Set<V> set = new HashSet<V>();
        for (T obj : objs) {
            set.add(BaseUtils.<V> getValue(obj, property));
        }
        return set;
    }

    /**
     * The elements keyed by one property; a later element with the same key wins.
     */
    public static <K, V> Map<K, V> listToMap(Collection<V> list, String property) {
        Map<K, V> map = new HashMap<K, V>();
        for (V v : list) {
            map.put(BaseUtils.<K> getValue(v, property), v);
        }
        return map;
    }

    /**
     * Rounded half up to the given number of decimals.
     */
    public static Double doubleFormat(Double target, Integer digit) {
        return BigDecimal.valueOf(target).setScale(digit, RoundingMode.HALF_UP).doubleValue();
    }

    @SuppressWarnings("unchecked")
    private static <V> V getValue(Object obj, String property) {
        for (Class<?> c = obj.getClass(); c != null; c = c.getSuperclass()) {
            try {
                Field field = c.getDeclaredField(property);
                field.setAccessible(true);
                return (V) field.get(obj);
            } catch (NoSuchFieldException e) {
                // look in the superclass
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }
        throw new IllegalArgumentException("no property " + property + " in " + obj.getClass());
    }
}
