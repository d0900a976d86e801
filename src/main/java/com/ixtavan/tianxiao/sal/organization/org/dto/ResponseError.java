/*
 * A plain holder pairing an integer code with a message.
 */
package com.ixtavan.tianxiao.sal.organization.org.dto;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
@AllArgsConstructor
public class ResponseError {
    private int code;
    private String msg;
}
