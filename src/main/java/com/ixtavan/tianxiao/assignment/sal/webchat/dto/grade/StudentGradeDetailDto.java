package com.ixtavan.tianxiao.assignment.sal.webchat.dto.grade;

import lombok.Data;

@Data
public class StudentGradeDetailDto {
	//成绩名称
	private String gradeName;
	//学生姓名
	private String studentName;
	//评语
	private String comment;
	//学生头像
	private String headUrl;
	//分数
	private String score;
	//排名
	private Integer rank;
	//机构名称
	private String orgName;
}
