/*
 * Declares a public class with no members.
 */
package com.ixtavan.tianxiao.task.local.multiengine.utils;

public class SystemStatusUtils {
}
