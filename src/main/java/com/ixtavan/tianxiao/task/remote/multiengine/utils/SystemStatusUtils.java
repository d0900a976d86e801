/*
 * Defines a utility class that has no fields or methods.
 */
package com.ixtavan.tianxiao.task.remote.multiengine.utils;

public class SystemStatusUtils {
}
