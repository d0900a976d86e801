/*
 * Carries a student linked to a backlog item: a name and avatar marked as shared, a remaining time
 * marked for trial lessons, and lesson status, class hours and tuition marked for orders.
 */
package com.ixtavan.tianxiao.sal.organization.todo.dto;

import com.ixtavan.tianxiao.dto.BaseDto;

import lombok.Data;

@Data
public class BacklogCorrelationSearchDto extends BaseDto {

    private static final long serialVersionUID = -7298746912882320920L;
    private Integer type;

    private Long studentId;

    //共有
    private String name;
    private String avatar;

    //试听
    private Integer remainingTime;

    //订单
    private Integer stuLessonStatus;
    private Integer leftClassHour;
    private Integer finishClassHour;
    /**
     * Unlike the numeric hour counts above it, tuition is held as text.
     */
    private String  remainTuition;

}
