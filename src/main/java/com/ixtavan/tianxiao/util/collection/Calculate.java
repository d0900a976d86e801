/*
 * Declares a binary operation that combines two values of one type into one.
 */
package com.ixtavan.tianxiao.util.collection;

public interface Calculate<T> {
    T calc(T t1, T t2);
}
