/*
 * Predicate that decides whether a given class is accepted.
 */
package com.ixtavan.tianxiao.sal.organization.utils;

public interface ClassFilter {
    boolean matches(Class<?> paramClass);
}
