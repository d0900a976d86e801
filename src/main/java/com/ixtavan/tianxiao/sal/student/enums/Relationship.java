/*
 * Enum declared with no constants, so it has no values to use.
 */
package com.ixtavan.tianxiao.sal.student.enums;

public enum  Relationship{
}
