/*
 * Declares an empty public class with no fields or methods.
 */
package com.ixtavan.tianxiao.sal.student.util;

public class ReflectUtil {
}
