package com.ixtavan.tianxiao.sal.organization.org.dto;

import java.util.Date;

import lombok.Data;

/**
 * A notice of an org's blackboard.
 */
@Data
public class OrgBlackboardResponseDto {
    private Long id;
    private String title;
    private String content;
    private Date createTime;
}
