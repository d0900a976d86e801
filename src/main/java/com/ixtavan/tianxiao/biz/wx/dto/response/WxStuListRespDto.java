package com.ixtavan.tianxiao.biz.wx.dto.response;

import com.ixtavan.tianxiao.sal.wx.model.WxCourseInfoDto;

import java.util.Date;
import java.util.List;

import lombok.Data;

/**
 * A student row of the online-school list, and with courseInfos the student's bought courses.
 */
@Data
public class WxStuListRespDto {
    private Long id;
    private String name;
    private String nickName;
    private String mobile;
    private String avatarUrl;
    private Date createTime;
    private Integer enableStatus;
    private String enableStatusStr;
    private Integer lessonStatus;
    private String lessonStatusStr;
    private List<WxCourseInfoDto> courseInfos;
}
