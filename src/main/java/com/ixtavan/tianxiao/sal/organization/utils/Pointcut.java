/*
 * Pairs a class filter with a method matcher for selecting targets.
 */
package com.ixtavan.tianxiao.sal.organization.utils;

public interface Pointcut {
    ClassFilter getClassFilter();

    MethodMatcher getMethodMatcher();
}
