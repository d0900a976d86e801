/*
 * Declares an empty type with no state or behaviour.
 */
package com.ixtavan.tianxiao.points.common.sms;

public class SmsToken {}
