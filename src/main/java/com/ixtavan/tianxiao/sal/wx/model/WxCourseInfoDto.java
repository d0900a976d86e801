/*
 * Holds one course's price, counts, dates, teachers and groups as a Lombok data holder; accessors
 * are generated except the hand-written cover getter.
 */
package com.ixtavan.tianxiao.sal.wx.model;

import com.ixtavan.tianxiao.sal.course.dto.response.TeacherResponseDto;

import java.util.Date;
import java.util.List;

import lombok.Data;

import org.apache.commons.lang3.StringUtils;

@Data
public class WxCourseInfoDto {
    
    private Long courseId;
    private String courseName;
    private Double coursePrice;//课程价格
    private String coverUrl;//封面
    private Integer coverStorageId;
    private Integer courseType;//课程类型
    private Integer wareCount;//总课时
    /**
     * Counters start at zero, not null, so reads before any set return 0.
     */
    private Integer finishCount = 0;//完成课时
    private Integer rangeCount = 0;//区间课时
    private Date signupTime;
    private Date expireTime;
    private Integer studentNum = 0;//报名人数
    private Integer maxStudent;
    
    private Integer freq;//升降
    private String introduction;
    private Integer status;//kClassState
    private List<TeacherResponseDto> teacherResponseDtos;//上课老师

    
    private List<Long> teacherIds = null;//课程老师ids
    //课程老师名字
    private List<String> teacherNames = null;
    private List<Integer> groupIds = null;
    private List<String> groupNames = null;

    private Integer refundDays;
    private Integer effectDays;
    private Boolean allLessonEnd = true;
    
    // 未设置封面时返回默认封面
    public String getCoverUrl() {
        // A null, empty or whitespace-only coverUrl yields a fixed default image address; the
        // stored field is left unchanged.
        return StringUtils.isBlank(coverUrl) ? "https://imgs.genshuixue.com/24489340_jifl3uig.png":coverUrl;
    }
}
