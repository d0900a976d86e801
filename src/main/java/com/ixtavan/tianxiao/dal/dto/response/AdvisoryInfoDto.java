/*
 * Carries one advisory record with its student, course and organization details; Lombok's @Data
 * generates getters, setters, equals, hashCode and toString, while the two enum setters fill each
 * numeric code together with its display text.
 */
package com.ixtavan.tianxiao.dal.dto.response;

import com.ixtavan.tianxiao.dal.advisory.constant.AdvisoryType;
import com.ixtavan.tianxiao.dal.sync.constant.AdvisoryStatus;

import lombok.Data;

import java.util.Date;

@Data
public class AdvisoryInfoDto {
    private Long orgId; //机构id

    private Long advisoryId;//咨询id


    private String studentName; //学生姓名

    private Long userNumber;//用户id

    private String studentMobile;//学生手机号

    private Long studentId; //学生id

    private Long courseId;//课程id

    private Long courseNumber;//课程number


    private String courseName;


    private String words; //用户意向

    private Date createTime;

    private Integer advisoryType;

    private String advisoryTypeStr;

    private Integer status;

    private String statusStr;


    private Long orgNumber; //机构number

    private Long classCourseNumber;//班级课程number

    private String orgName; //机构名称

    private String areaName; //地区名称


    /**
     * Fills advisoryType and advisoryTypeStr together from one enum so code and text stay matched;
     * a null argument throws NullPointerException.
     */
    public void setAdvisotryTypeEnum(AdvisoryType advisoryType){
        this.advisoryType = advisoryType.getCode();
        this.advisoryTypeStr = advisoryType.getNote();
    }

    /**
     * Likewise keeps status and statusStr paired from one AdvisoryStatus value.
     */
    public void setAdvisoryStatusEnum(AdvisoryStatus advisoryStatus){
        this.status = advisoryStatus.getCode();
        this.statusStr = advisoryStatus.getNote();
    }
}
