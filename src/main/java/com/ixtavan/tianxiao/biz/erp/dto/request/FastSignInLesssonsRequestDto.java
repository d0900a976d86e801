/*
 * Holds a quick sign-in request for one course, mapping each student ID to that student's sign-in
 * status.
 */
package com.ixtavan.tianxiao.biz.erp.dto.request;

import java.util.Map;

import lombok.Data;

@Data
public class FastSignInLesssonsRequestDto {

    private Long orgId;/*机构ID*/
    private Long courseId;/*课程ID*/
    private Integer lessonTimes;/*本次签到的总课时*/
    private Integer chargeUnit;/*收费单位*/
    private Integer signMinutes;/*时长，单位为分钟*/
    private Map<Long, Integer> studentSignStatusMap; /*学生ID到签到状态的映射*/
}
