/*
 * Holds one custom-record history entry linking a comment and template to a student and consulting
 * user.
 */
package com.ixtavan.tianxiao.sal.student.dto;

import lombok.Data;

import java.util.Date;

@Data
public class TxCustomRecordHistoryDto {

    private Long commentId;

    private Long templateId;

    private Long userId;

    private Long consultUserId;

    private Date createTime;

    private String studentName;

    private String studentAvatar;

}
