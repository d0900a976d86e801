/*
 * Marker interface with no members, used as a common type.
 */
package com.ixtavan.tianxiao.sal.vzhibo.vo;

public interface MsgContent {
}
