/*
 * Serializable response describing one course. Lombok generates accessors for every field except
 * coverUrl, whose getter is written by hand. The static factory fills only the identifying fields
 * from an OrgCourse, and callers set the rest through the setters.
 */
package com.ixtavan.tianxiao.sal.course.dto;

import com.ixtavan.tianxiao.dal.org.po.OrgCourse;

import java.io.Serializable;

import lombok.Data;

import org.apache.commons.lang3.StringUtils;

@Data
public class OrgCourseQueryResponseDto implements Serializable {

	
    private static final long serialVersionUID = -5341010409668119506L;
	/***************课程详细信息************************/
    private String                          coverUrl;   //课程封面
    private Long                            orgCourseId;       //课程id   -->orgCourse.id
    private Long                            orgCourseNumber;       //课程号码 -->orgCourse.number
    private String                          courseName; // 课程名称   -->orgCourse.name
    private String                          courseNamePinYin;     //课程拼音
    /**
     * Starts with this placeholder text, so it is never null unless a caller sets null.
     */
    private String                          teacherName = "待定"; //老师名称
    private Double                          originPrice;            //课程单价
    private String                          color;              //课程颜色
    private Integer                         lessonCount;                //课节总数
    private Integer                         lessonFinish;             //已完课节
    private String                          roomName;            //教室名称
    private Integer                         courseStatus;        //课程中、已完结
    private Integer                         courseType;        //课程类型
    private Integer                         refundDays;        //退费天数
    private Integer                         effectDays;        //有效期(天)
    
	/**
	 * Null, empty or whitespace-only values make the getter return a fixed default image address;
	 * the stored field itself stays unchanged.
	 */
	public String getCoverUrl() {
        return StringUtils.isBlank(coverUrl) ? "https://imgs.example/24205893_bptrogck.png" : coverUrl;
    }
	/**
	 * Copies only the name, id and number, so the other fields stay null except teacherName's
	 * placeholder; a null orgCourse throws NullPointerException on the first getter call.
	 */
	public static OrgCourseQueryResponseDto getInstanceByOrgCourse(OrgCourse orgCourse) {
		OrgCourseQueryResponseDto dto = new OrgCourseQueryResponseDto();
		dto.setCourseName(orgCourse.getName());
		dto.setOrgCourseId(orgCourse.getId());
		dto.setOrgCourseNumber(orgCourse.getNumber());
		return dto;
	}
	
	
}
