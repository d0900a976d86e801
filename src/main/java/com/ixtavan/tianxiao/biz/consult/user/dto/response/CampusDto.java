/*
 * Holds a campus's org number and short name, with Lombok-generated accessors.
 */
package com.ixtavan.tianxiao.biz.consult.user.dto.response;

import lombok.Data;

@Data
public class CampusDto {
    private Integer orgNumber;
    private String shortName;
}
