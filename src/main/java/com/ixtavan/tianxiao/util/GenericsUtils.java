package com.ixtavan.tianxiao.util;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.lang.reflect.Array;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.beanutils.PropertyUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.slf4j.helpers.MessageFormatter;

/**
 * Null/empty checks, small collection helpers and property extraction used across the code.
 */
public final class GenericsUtils {

    private GenericsUtils() {
    }

    public static boolean isNullOrEmpty(Collection<?> c) {
        return c == null || c.isEmpty();
    }

    public static boolean isNullOrEmpty(Map<?, ?> m) {
        return m == null || m.isEmpty();
    }

    public static boolean isNullOrEmpty(CharSequence s) {
        return s == null || s.length() == 0;
    }

    public static boolean isNullOrEmpty(Object[] array) {
        return array == null || array.length == 0;
    }

    /**
     * Null, or an empty collection, map, char sequence or array (by its runtime type).
     */
    public static boolean isNullOrEmpty(Object o) {
        if (o == null) {
            return true;
        }
        if (o instanceof Collection) {
            return ((Collection<?>) o).isEmpty();
        }
        if (o instanceof Map) {
            return ((Map<?, ?>) o).isEmpty();
        }
        if (o instanceof CharSequence) {
            return ((CharSequence) o).length() == 0;
        }
        if (o.getClass().isArray()) {
            return Array.getLength(o) == 0;
        }
        return false;
    }

    public static boolean notNullAndEmpty(Collection<?> c) {
        return !isNullOrEmpty(c);
    }

    public static boolean notNullAndEmpty(Map<?, ?> m) {
        return !isNullOrEmpty(m);
    }

    public static boolean notNullAndEmpty(CharSequence s) {
        return !isNullOrEmpty(s);
    }

    public static boolean notNullAndEmpty(Object[] array) {
        return !isNullOrEmpty(array);
    }

    public static boolean notNullAndEmpty(Object o) {
        return !isNullOrEmpty(o);
    }

    public static <T> List<T> emptyList() {
        return new ArrayList<T>(0);
    }

    public static <K, V> Map<K, V> emptyMap() {
        return new HashMap<K, V>(0);
    }

    /**
     * The text without its last character, e.g. "a,b," gives "a,b"; empty or null gives "".
     */
    public static String deleteLastCharToString(CharSequence sb) {
        if (sb == null || sb.length() == 0) {
            return "";
        }
        return sb.subSequence(0, sb.length() - 1).toString();
    }

    /**
     * Adds value to the list under key, creating the list when the key has none yet.
     */
    public static <K, V> void addListIfNotExists(Map<K, List<V>> map, K key, V value) {
        List<V> list = map.get(key);
        if (list == null) {
            list = new ArrayList<V>();
            map.put(key, list);
        }
        list.add(value);
    }

    /**
     * Splits a list into consecutive chunks of at most size elements.
     */
    public static <T> List<List<T>> splitList(List<T> list, int size) {
        List<List<T>> ret = new ArrayList<List<T>>();
        if (isNullOrEmpty(list)) {
            return ret;
        }
        for (List<T> part : Lists.partition(list, size)) {
            ret.add(new ArrayList<T>(part));
        }
        return ret;
    }

    /**
     * Parses a trimmed number string to the given number type; null gives null.
     */
    @SuppressWarnings("unchecked")
    public static <T extends Number> T getNumValueFromStr(Class<T> type, String str) {
        if (str == null) {
            return null;
        }
        String s = str.trim();
        Object value;
        if (type == Integer.class) {
            value = Integer.valueOf(s);
        } else if (type == Long.class) {
            value = Long.valueOf(s);
        } else if (type == Double.class) {
            value = Double.valueOf(s);
        } else if (type == Float.class) {
            value = Float.valueOf(s);
        } else if (type == Short.class) {
            value = Short.valueOf(s);
        } else if (type == Byte.class) {
            value = Byte.valueOf(s);
        } else if (type == BigDecimal.class) {
            value = new BigDecimal(s);
        } else if (type == BigInteger.class) {
            value = new BigInteger(s);
        } else {
            throw new IllegalArgumentException("unsupported number type:" + type);
        }
        return (T) value;
    }

    /**
     * Comma-separated numbers, e.g. "1, 2,3" gives [1, 2, 3]; blank parts are skipped.
     */
    public static <T extends Number> List<T> stringToNumber(String str, Class<T> type) {
        return stringToNumberList(str, ",", type);
    }

    /**
     * Numbers separated by the given separator, e.g. ("1_2_3", "_") gives [1, 2, 3].
     */
    public static <T extends Number> List<T> stringToNumberList(String str, String separator, Class<T> type) {
        List<T> ret = new ArrayList<T>();
        if (isNullOrEmpty(str)) {
            return ret;
        }
        for (String part : str.split(java.util.regex.Pattern.quote(separator))) {
            if (part.trim().length() > 0) {
                ret.add(getNumValueFromStr(type, part));
            }
        }
        return ret;
    }

    /**
     * The values of one property of every (non-null) element, e.g. the "id" of each PO.
     */
    @SuppressWarnings("unchecked")
    public static <T> List<T> toFieldList(Collection<?> list, String fieldName) {
        List<T> ret = new ArrayList<T>();
        if (isNullOrEmpty(list)) {
            return ret;
        }
        for (Object o : list) {
            if (o != null) {
                ret.add((T) readProperty(o, fieldName));
            }
        }
        return ret;
    }

    /**
     * With one field name: that property's value to the element; with two: the first property's
     * value to the second's, e.g. (accounts, "id", "number") gives id to number.
     */
    @SuppressWarnings("unchecked")
    public static <K, V> Map<K, V> toFieldMap(Collection<?> list, String... fields) {
        if (fields == null || fields.length == 0) {
            throw new IllegalArgumentException("no key field given");
        }
        Map<K, V> ret = Maps.newHashMap();
        if (isNullOrEmpty(list)) {
            return ret;
        }
        for (Object o : list) {
            if (o == null) {
                continue;
            }
            K key = (K) readProperty(o, fields[0]);
            V value = fields.length > 1 ? (V) readProperty(o, fields[1]) : (V) o;
            ret.put(key, value);
        }
        return ret;
    }

    /** The property by its getter; a Lombok getter of a field like pId (getPId) is read by the field's name. */
    private static Object readProperty(Object bean, String name) {
        try {
            try {
                return PropertyUtils.getProperty(bean, name);
            } catch (NoSuchMethodException e) {
                return bean.getClass().getMethod("get" + Character.toUpperCase(name.charAt(0)) + name.substring(1)).invoke(bean);
            }
        } catch (Exception e) {
            throw new IllegalArgumentException("can not read property " + name + " of " + bean.getClass().getName(), e);
        }
    }

    /**
     * Logs the formatted message ("{}" placeholders) at error level together with the exception.
     */
    public static void logErrorAndInfo(Logger log, Throwable e, String format, Object... args) {
        log.error(MessageFormatter.arrayFormat(format, args).getMessage(), e);
    }

    public static void logErrorAndInfo(Class<?> clazz, Throwable e, String format, Object... args) {
        logErrorAndInfo(LoggerFactory.getLogger(clazz), e, format, args);
    }
}
