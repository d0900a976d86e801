/*
 * Carries the data for a student center page: the user's name and avatar, lesson and course
 * counts, organization choices and center link strings. Lombok generates the accessors.
 */
package com.ixtavan.tianxiao.biz.erp.dto.response.studentCenter;

import com.ixtavan.tianxiao.sal.organization.dto.OrgSelectionDto;

import java.util.List;

import lombok.Data;

import org.apache.commons.lang.builder.ToStringBuilder;

@Data
public class StudentCenterInfoDto {
	private String name;
	private String avatarUrl;
	private Integer lessonToday;
	private Integer courseCount;
	private Integer commentCount;
	private String page_str;
	/**
	 * Starts at 0 rather than null, so the getter returns 0 if the setter is never called.
	 */
	private Integer fromFV = 0;
	private Long orgId;
	private String website;
	private String imsite;
	private List<OrgSelectionDto> orgList;
	private Integer fromType;

	//实训模块相关
	private String hwCenter;
	
	private String examCenter;
	
	private String gradeCenter;
	
	private String pointsCenter;

	@Override
	public String toString() {
		// Prints every field by reflection, so new fields show up without editing this method;
		// orgList prints through each element's own toString.
		return ToStringBuilder.reflectionToString(this);
	}
}
