/*
 * Predicate over reflected methods; an implementation returns true for a method that needs
 * filtering.
 */
package com.ixtavan.tianxiao.beanCopy;

import java.lang.reflect.Method;

public abstract interface MethodFilter {

    public abstract boolean needFilter(Method method);
}
