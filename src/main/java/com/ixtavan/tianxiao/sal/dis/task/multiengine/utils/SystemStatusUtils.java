/*
 * Declares a public class with no fields, constructors or methods.
 */
package com.ixtavan.tianxiao.sal.dis.task.multiengine.utils;

public class SystemStatusUtils {
}
