/*
 * Predicate over reflected fields; an implementation returns true for a field that needs
 * filtering.
 */
package com.ixtavan.tianxiao.beanCopy;

import java.lang.reflect.Field;

public abstract interface FieldFilter {

    public abstract boolean needFilter(Field field);
}
