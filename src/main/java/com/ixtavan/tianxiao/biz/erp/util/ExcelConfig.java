/*
 * Export settings: two boolean style switches and the .xlsx template paths for sign-in record and
 * detail statistics.
 */
package com.ixtavan.tianxiao.biz.erp.util;

public interface ExcelConfig {
	/*
	 * 本列是否需要增加border属性
	 */
	public final static boolean ROW_WITH_BORDER = true;

	/*
	 * 是否需要奇偶行背景颜色渐变效果
	 */
	public final static boolean ROW_WITH_TOGGEL_COLOR = true;

	/**
	 * Paths are relative and all sit under excel-template; renaming a template file means changing
	 * its constant.
	 */
	public final static String TEMPLATE_PATH_LESSON_SIGNINRECPRD_STS = "excel-template/lesson_signinrecord_statistics.xlsx";
	public final static String TEMPLATE_PATH_CLASS_SIGNINRECPRD_STS = "excel-template/class_signinrecord_statistics.xlsx";
	public final static String TEMPLATE_PATH_CLASS_SIGNINRECPDT_STS = "excel-template/class_signindetail_statistics.xlsx";
	public final static String TEMPLATE_PATH_STUDENT_SIGNINRECPDT_STS = "excel-template/student_signindetail_statistics.xlsx";

}
