/*
 * Holds one course entry for a list view. Lombok generates accessors for every field except
 * coverUrl, whose hand-written setter supplies a fallback image.
 */
package com.ixtavan.tianxiao.biz.erp.dto.response.studentCenter;

import java.util.Date;

import lombok.Data;

import org.apache.commons.lang3.StringUtils;

@Data
public class WeiKeListInfoDto {
	private Integer courseType;
	private Long orgCourseId;
	private String coverUrl;
	private String courseName;
	private Integer studentCount;
	private Integer maxStudent;
	private Integer courseCount;
	private String courseUrl;
	private Integer status;
	private Double price;
	private String introduction;
	private Date beginTime;
	private Date endTime;
	private Integer isCourse;
	private Date createTime;
	private String teacherNames;
	private String consumerRule;
	private Integer chargeType;
	private Integer chargeUnit;
	private Integer fullStatus;
	private Integer finishStatus;
	/**
	 * StringUtils.isBlank treats null, empty and whitespace-only input alike, so each gets the
	 * fixed default image. The fallback only applies through this setter, so a cover that is never
	 * set stays null.
	 */
	public void setCoverUrl(String coverUrl) {
		if (StringUtils.isBlank(coverUrl)) {
			this.coverUrl = "https://imgs.example/24205893_bptrogck.png";
		}else{
			this.coverUrl = coverUrl;
		}
	}
	
}
