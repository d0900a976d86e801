package com.ixtavan.tianxiao.sal.push.dto;

import lombok.Data;

/**
 * What the push code keeps in memory of a consult user: its user (number), WeChat openId and student.
 */
@Data
public class ConsultUserCacheDto {

    private Long userId;

    private Integer number;

    private String wechatOpenId;

    private Long studentId;
}
