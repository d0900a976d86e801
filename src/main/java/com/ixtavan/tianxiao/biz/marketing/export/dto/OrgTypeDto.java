/*
 * Lombok-generated bean of per-campus counts and type labels for marketing export; equality and
 * toString cover every field.
 */
package com.ixtavan.tianxiao.biz.marketing.export.dto;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

@Setter
@Getter
@EqualsAndHashCode
@ToString
public class OrgTypeDto {
    private String compusTypeDesc;
    private String accountTypeDesc;
    /**
     * Primitive int counters default to zero when unset, unlike the boxed orgId and accountType,
     * which default to null.
     */
    private int subOrgNumber;
    private Long orgId;//校区id
    private Integer accountType;
    private String orgVipLevelStr;
    private int orgOpenTotal;//成功开通校区总数
    private int studentTotal;//学生总数
    private int incrementStudentTotal;//新增学生总数
    private int studyStudentTotal;//有上课记录的学生总数
    private int loginAccountTotal;//日登录账号总数
    private int loginDeviceTotal;//日登录设备总数
    private int clueTotal;
    private int clueWechat;// 线索中微信数
    private int clueReserve;//约访数
    private int clueCall;//通话数
    private int arrangeClass;//排班数（上课）
}
