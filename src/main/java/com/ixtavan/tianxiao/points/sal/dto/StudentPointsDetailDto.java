/*
 * Turns one stored points record into a view of a single points movement. convertToDto copies the
 * record's fields, converts the creation time to epoch milliseconds, the amount into yuan, and the
 * points type code into its label. It also parses the stored image-address string into a list.
 */
package com.ixtavan.tianxiao.points.sal.dto;

import com.ixtavan.tianxiao.dal.points.po.PointsStudentRecord;
import com.ixtavan.tianxiao.points.common.enums.PointsType;
import com.ixtavan.tianxiao.points.common.utils.FloatUtils;
import com.ixtavan.tianxiao.util.json.JacksonUtil;
import com.google.common.collect.Lists;

import java.util.Collection;

import lombok.Data;

import org.apache.commons.lang.exception.ExceptionUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Data
public class StudentPointsDetailDto {

    private static final Logger log = LoggerFactory.getLogger(StudentPointsDetailDto.class);

    private long id;
    private long pointsOpTypeId;
    private String pointsOpTypeName;
    private int pointsType;
    private String pointsTypeStr;
    private String uniqRemark;
    private String remark;
    private long createTime;
    //  消耗积分或收入积分
    private long points;
    //  发放金额，单位元
    private double money;
    //  图片地址
    private Collection<String> urls;
    //  操作人
    private String operatorName;

    public static StudentPointsDetailDto convertToDto(PointsStudentRecord source) {
        StudentPointsDetailDto target = new StudentPointsDetailDto();
        // Date.getTime gives milliseconds since the epoch, so clients receive a plain number.
        target.setCreateTime(source.getCreateTime().getTime());
        target.setId(source.getId());
        target.setPointsOpTypeId(source.getPointsOpTypeId());
        // The stored amount is divided by ONE_YUAN_TO_FEN to two decimal places, matching the
        // money field's yuan unit.
        target.setMoney(FloatUtils.divided(source.getMoney(), FloatUtils.ONE_YUAN_TO_FEN, 2));
        target.setPoints(source.getPoints());
        target.setPointsType(source.getPointsType());
        // The points type code is looked up in PointsType to get its display label.
        target.setPointsTypeStr(PointsType.get(source.getPointsType()).getLabel());
        target.setRemark(source.getRemark());
        // The record's serial number is exposed as uniqRemark.
        target.setUniqRemark(source.getSerialNum());
        target.setOperatorName(source.getOperatorName());
        if (StringUtils.isNotBlank(source.getUrls())) {
            try {
                target.setUrls(JacksonUtil.str2List(source.getUrls(), String.class));
            } catch (Exception e) {
                // If parsing fails, the error is only logged and urls stays null, unlike the blank
                // case below.
                log.error("convert str to list failed, urls:{}, e:{}", source.getUrls(), ExceptionUtils.getStackTrace(e));
            }
        } else {
            // A blank url string gives an empty list, so callers get a list rather than null.
            target.setUrls(Lists.newArrayList());
        }
        return target;
    }
}
