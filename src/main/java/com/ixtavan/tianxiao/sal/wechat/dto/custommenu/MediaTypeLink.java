/*
 * Declares an empty type with no fields or methods.
 */
package com.ixtavan.tianxiao.sal.wechat.dto.custommenu;

public class MediaTypeLink {
}
