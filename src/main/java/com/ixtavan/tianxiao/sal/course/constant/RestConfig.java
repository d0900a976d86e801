/*
 * Spring configuration that loads rest.properties from the classpath into the environment. The
 * constants are property keys, not addresses, so the URL values must be looked up through that
 * environment.
 */
package com.ixtavan.tianxiao.sal.course.constant;

import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.PropertySource;

@Configuration
@PropertySource("classpath:rest.properties")
public class RestConfig{
	
	/**
	 * Each key here must exist in rest.properties for the lookup to find a value.
	 */
	public static final String org_class_course_url = "org_class_course.url";
	public static final String student_center_add_comment_url = "student_center_add_comment.url";
	public static final String student_center_comment_detail_url = "student_center_comment_detail.url";
	public static final String teacher_center_comment_detail_url = "teacher_center_comment_detail.url";
	public static final String teacher_center_add_comment_url = "teacher_center_add_comment.url";
	
}
