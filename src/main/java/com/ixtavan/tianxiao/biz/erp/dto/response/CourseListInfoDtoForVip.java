/*
 * Carries one course row for a list view, with Lombok generating accessors and @Show marking the
 * fields and getter that get a display label. Hand-written setters derive values on write: the
 * course id is copied into a second field, a blank cover is swapped for a default image, and each
 * status number also fills its text form.
 */
package com.ixtavan.tianxiao.biz.erp.dto.response;

import com.ixtavan.tianxiao.annotation.Show;
import com.ixtavan.tianxiao.constants.OrgCourseStatus;
import com.ixtavan.tianxiao.dal.constant.ChargeUnit;

import java.util.Date;

import lombok.Data;

import org.apache.commons.lang3.StringUtils;

@Data
public class CourseListInfoDtoForVip {
	private String color;
	private Long orgCourseId;
	private Long courseId;
	private Long orgCourseNumber;
	private String courseUrl;
	@Show(name = "封面", lock = 1, operate = 0)
	private String coverUrl;
	@Show(name = "课程名称", poName = "name")
	private String courseName;
	private String courseNamePinYin;
	private Integer maxStudent;
	private Integer studentCount;
	private Integer teacherCount;
	private Integer roomCount;
	private Integer lessonCount;
	@Show(name = "添加时间", type = 2, poName = "createTime")
	private Date createTime;
	@Show(name = "单价", type = 1, poName = "price")
	private Double oneLessonPrice;
	@Show(name = "计费单位", poName = "chargeUnit")
	private Integer chargeUnit = ChargeUnit.BY_TIMES.getCode();
	@Show(name = "老师", operate = 0)
	private String teacherNames;
	@Show(name = "课消规则", operate = 0)
	private String consumerRule;
	@Show(name = "状态", poName = "status")
	private String statusStr;
	private Integer status;
	private Integer courseType;
	
	/**
	 * Replaces the Lombok setter so courseId always matches orgCourseId; calling setCourseId
	 * afterwards breaks that match.
	 */
	public void setOrgCourseId(Long orgCourseId) {
		this.orgCourseId = orgCourseId;
		this.courseId = orgCourseId;
	}
	public void setCoverUrl(String coverUrl) {
		// Null, empty and whitespace-only values all fall back to the default image URL.
		if(StringUtils.isBlank(coverUrl)){
			this.coverUrl = "https://imgs.example/24205893_bptrogck.png";
		}else{
			this.coverUrl = coverUrl;
		}
	}
	@Show(name = "招生情况", operate = 0)
	public String getEnrollState() {
		// String concatenation turns an unset studentCount into the text "null" instead of
		// throwing.
		return studentCount + "";
	}
	public void setStatus(Integer status) {
		this.status = status;
		this.statusStr = OrgCourseStatus.getNote(status);
	}
	
	
}
