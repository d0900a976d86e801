package com.ixtavan.tianxiao.sal.marketing.smsGroupSend.dto;

import lombok.Data;

/**
 * A receiver of a group SMS: the org's student, its mobile and avatar.
 */
@Data
public class StudentDto {
    private Long id;
    private Long userId;
    private String name;
    private String mobile;
    private String avatarUrl;
}
