package com.ixtavan.tianxiao.util;

import java.util.Collection;
import java.util.Map;

/**
 * Maps of elements keyed by one of their properties (a later element with the same key replaces an earlier one).
 */
public class CollectionHelper {

    private CollectionHelper() {
    }

    /** Property {@code key} of each element to the element; an empty map for an empty or null collection. */
    public static <K, V> Map<K, V> toKeyMap(Collection<V> list, String key) {
        return GenericsUtils.toFieldMap(list, key);
    }

    /** The element's id to the element. */
    public static <K, V> Map<K, V> toIdMap(Collection<V> list) {
        return toKeyMap(list, "id");
    }
}
