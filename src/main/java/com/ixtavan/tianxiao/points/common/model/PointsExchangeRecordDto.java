/*
 * Carries one student's points exchange as a Lombok bean with generated getters, setters, equals,
 * hashCode and toString over every field.
 */
package com.ixtavan.tianxiao.points.common.model;

import java.util.Collection;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

@Getter
@Setter
@ToString
@EqualsAndHashCode
public class PointsExchangeRecordDto {
    private String appId;
    private long orgId;
    private long studentId;
    private String studentName;
    private String mobile;
    private String cover;
    private long pointOpTypeId;
    private int pointsType;

    private String remark;         // 兑换备注
    private long points;            // 本次兑换积分
    private double money;          // 本次兑换时抵扣的金额
    private String uniqRemark;    // 积分兑换自定义表单提交内容id
    /**
     * Primitive fields default to zero and urls to null until set.
     */
    private Collection<String> urls;
}
