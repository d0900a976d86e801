/*
 * Lombok @Data holder for one int result code, which is 0 until set.
 */
package com.ixtavan.tianxiao.sal.push.dto;

import lombok.Data;

@Data
public class PushResult {
    private int code;
}
