/*
 * Declares an empty Lombok @Data request type for the message package.
 */
package com.ixtavan.tianxiao.sal.msg.dto;

import lombok.Data;

@Data
public class SendMsgRequest {

}
