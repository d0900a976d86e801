/*
 * An empty public class with only the implicit default constructor.
 */
package com.ixtavan.tianxiao.sal.wechat.helper;

public class ReplyMessageHelper {
}
