/*
 * Adds org, selected org and teacher ids to the inherited dashboard request parameters.
 */
package com.ixtavan.tianxiao.biz.dashboard.dto.kexiaov1.param;

import lombok.Data;

/**
 * @Description
 *			点击老师列表请求参数
 */
@Data
public class TeacherDetailParamDto extends DashboardKexiaoParamDto {
	private Long orgId;
	private Long selectedOrgId;
	private Long teacherId;
}
