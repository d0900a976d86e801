package com.ixtavan.tianxiao.util.collection;

import com.google.common.base.Function;
import com.google.common.base.Functions;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Collects the elements of a collection into lists and maps by guava functions.
 * A null collection gives an empty result; for equal keys the later element wins in collectMap.
 */
public final class CollectorUtil {

    private CollectorUtil() {
    }

    /**
     * key function value to element.
     */
    public static <K, V> Map<K, V> collectMap(Collection<V> coll, Function<? super V, K> keyFunction) {
        Map<K, V> ret = new HashMap<K, V>();
        if (coll != null) {
            for (V v : coll) {
                ret.put(keyFunction.apply(v), v);
            }
        }
        return ret;
    }

    /**
     * key function value to value function value.
     */
    public static <K, V, E> Map<K, V> collectMap(Collection<E> coll, Function<? super E, K> keyFunction,
            Function<? super E, V> valueFunction) {
        Map<K, V> ret = new HashMap<K, V>();
        if (coll != null) {
            for (E e : coll) {
                ret.put(keyFunction.apply(e), valueFunction.apply(e));
            }
        }
        return ret;
    }

    /**
     * The function's value for each element, in order.
     */
    public static <K, E> List<K> collect(Collection<E> coll, Function<? super E, K> function) {
        List<K> ret = new ArrayList<K>();
        if (coll != null) {
            for (E e : coll) {
                ret.add(function.apply(e));
            }
        }
        return ret;
    }

    /**
     * Elements grouped by the key function's value, each group in the collection's order.
     */
    public static <K, E> Map<K, List<E>> group(Collection<E> coll, Function<? super E, K> keyFunction) {
        return group(coll, keyFunction, Functions.<E> identity());
    }

    /**
     * Value function values grouped by the key function's value, each group in the collection's order.
     */
    public static <K, V, E> Map<K, List<V>> group(Collection<E> coll, Function<? super E, K> keyFunction,
            Function<? super E, V> valueFunction) {
        Map<K, List<V>> ret = new HashMap<K, List<V>>();
        if (coll != null) {
            for (E e : coll) {
                K key = keyFunction.apply(e);
                List<V> list = ret.get(key);
                if (list == null) {
                    list = new ArrayList<V>();
                    ret.put(key, list);
                }
                list.add(valueFunction.apply(e));
            }
        }
        return ret;
    }
}
