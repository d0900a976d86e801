/*
 * Holds a campus's name, logo URL, type and org number as a Lombok @Data bean.
 */
package com.ixtavan.tianxiao.biz.campus.dto;

import lombok.Data;

@Data
public class SimpleCampusDto {
    /**
     * 校区名称
     */
    private String campusName;
    /**
     * 校区图片url
     */
    private String logo;
    /**
     * 校区类型
     */
    private Integer campusType;
    /**
     * 企业机构号
     */
    private Integer orgNumber;
}
