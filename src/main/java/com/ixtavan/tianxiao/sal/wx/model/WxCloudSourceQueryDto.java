/*
 * Lombok-backed query parameters for cloud sources: organisation id, tag, name key and business
 * type, all nullable.
 */
package com.ixtavan.tianxiao.sal.wx.model;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;
import lombok.ToString;

@Data
@NoArgsConstructor
@ToString
@EqualsAndHashCode
public class WxCloudSourceQueryDto {

    private Long orgId;
    private String tag;
    private String nameKey;
    private Integer bizType;

}
