/*
 * Empty class with no fields or methods.
 */
package com.ixtavan.tianxiao.assignment.common.util.sms;

public class SmsToken {
}
