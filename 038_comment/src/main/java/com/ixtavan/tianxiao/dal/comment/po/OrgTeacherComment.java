package com.ixtavan.tianxiao.dal.comment.po;

import com.ixtavan.tianxiao.dto.BaseDto;
import com.ixtavan.tianxiao.sqlbuilder.annotation.Column;
import com.ixtavan.tianxiao.sqlbuilder.annotation.Entity;
import com.ixtavan.tianxiao.sqlbuilder.annotation.GeneratedValue;
import com.ixtavan.tianxiao.sqlbuilder.annotation.Id;
import com.ixtavan.tianxiao.sqlbuilder.annotation.Table;

import java.sql.Timestamp;

import lombok.Data;

/**
 * Row of comment.teacher_comment, read and written through the yunyingDataSource bean.
 */
@Data
@Entity(dataSourceBeanName = "yunyingDataSource")
@Table(name="teacher_comment",catalog = "comment")
public class OrgTeacherComment extends BaseDto {
	/**
	 * Generated on insert rather than set by callers.
	 */
	@Id
	@GeneratedValue
	private Integer id;
	
	@Column(name= "purchaseId")
	private Long purchase_id;
	
	@Column(name= "userId")
	private Long user_id;
	
	@Column(name= "teacherUserId")
	private Long teacher_user_id;
	
	private Integer desc_match;
	private Integer teach_result;
	private Integer service_attitude;
	/**
	 * getCommentCount matches this column against its faceType argument when one is given.
	 */
	private Integer face_type;
	private String info;
	private Integer pid;
	private Timestamp create_time;
	private Timestamp update_time;
	private Integer fr;
	private Integer course_type;
	private Long course_number;
	private Long organization_id;
	private String serial_number;
	private String display_title;
	private Integer anonymous;
	
}
