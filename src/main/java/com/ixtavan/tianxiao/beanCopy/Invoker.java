/*
 * Callback that acts on a typed target with varargs and returns an untyped Object.
 */
package com.ixtavan.tianxiao.beanCopy;

public interface Invoker<T> {

	public Object invoke(T target, Object ... args);

}
