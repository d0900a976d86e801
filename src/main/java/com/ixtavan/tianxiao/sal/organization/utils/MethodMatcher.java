/*
 * Predicate over a method together with the class being checked.
 */
package com.ixtavan.tianxiao.sal.organization.utils;

import java.lang.reflect.Method;

public abstract interface MethodMatcher {

    public abstract boolean matches(Method method, Class<?> targetClass);
}
