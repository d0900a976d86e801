package com.ixtavan.tianxiao.biz.consult.user.dto.response;

import com.ixtavan.tianxiao.dal.push.constant.MessageSource;

import lombok.Data;

/**
 * One hit of the clue search: the clue, and the student it became, if any.
 */
@Data
public class SimpleConsulterInfoResponseDto {
    private Long consultUserId;
    private Long number;
    private String name;
    private String mobile;
    private Integer intensionLevel;
    private MessageSource consultType;
    private Long studentId;
    private String studentName;
}
