/*
 * Holds a partner id and a timestamp string for an API request.
 */
package com.ixtavan.tianxiao.sal.cloud.model.request;

public class BaseApiModel {
    private Long partner_id;
    private String timestamp;

}
