package com.ixtavan.tianxiao.biz.erp.dto;

import lombok.Data;

/**
 * An assignment notice as the assignment sub-system asks for it: templateId is the
 * WechateTemplateMsgType code (11-16); first, remark and the keywords fill the template.
 */
@Data
public class AssignmentPublishDto {
    private Long orgId;
    private Long studentId;
    private Long teacherId;
    private Long classId;
    private Integer templateId;
    private String url;
    private String first;
    private String remark;
    private String keyword1;
    private String keyword2;
    private String keyword3;
}
