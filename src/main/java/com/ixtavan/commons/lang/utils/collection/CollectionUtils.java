package com.ixtavan.commons.lang.utils.collection;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Lists and maps built from a collection by a key extracter (ixtavan-commons).
 */
public final class CollectionUtils {

    private CollectionUtils() {
    }

    /** Takes a K out of each E. */
    public interface Extracter<K, E> {
        K extract(E e);
    }

    /** The extracted values in the collection's order; a null collection gives an empty list. */
    public static <K, E> List<K> extractList(Collection<E> source, Extracter<K, E> extracter) {
        List<K> list = new ArrayList<K>();
        if (source != null) {
            for (E e : source) {
                list.add(extracter.extract(e));
            }
        }
        return list;
    }

    /** Each element under its extracted key; of elements with the same key the last one stays. */
    public static <K, E> Map<K, E> extractMap(Collection<E> source, Extracter<K, E> extracter) {
        Map<K, E> map = new HashMap<K, E>();
        if (source != null) {
            for (E e : source) {
                map.put(extracter.extract(e), e);
            }
        }
        return map;
    }
}
