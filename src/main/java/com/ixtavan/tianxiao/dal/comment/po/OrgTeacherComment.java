/*
 * Maps one row of the teacher_comment table in the comment catalog, read and written through the
 * yunyingDataSource bean. The sqlbuilder annotations bind the fields to columns, and Lombok @Data
 * generates the getters, setters, equals, hashCode and toString.
 */
package com.ixtavan.tianxiao.dal.comment.po;

import com.ixtavan.tianxiao.dto.BaseDto;
import com.ixtavan.tianxiao.sqlbuilder.annotation.Column;
import com.ixtavan.tianxiao.sqlbuilder.annotation.Entity;
import com.ixtavan.tianxiao.sqlbuilder.annotation.GeneratedValue;
import com.ixtavan.tianxiao.sqlbuilder.annotation.Id;
import com.ixtavan.tianxiao.sqlbuilder.annotation.Table;

import java.sql.Timestamp;

import lombok.Data;

@Data
@Entity(dataSourceBeanName = "yunyingDataSource")
@Table(name="teacher_comment",catalog = "comment")
public class OrgTeacherComment extends BaseDto {
	@Id
	@GeneratedValue
	private Integer id;
	
	@Column(name= "purchase_id")
	private Long purchase_id;
	
	@Column(name= "user_id")
	private Long user_id;
	
	@Column(name= "teacher_user_id")
	private Long teacher_user_id;
	
	@Column
	private Integer desc_match;
	@Column
	private Integer teach_result;
	@Column
	private Integer service_attitude;
	/**
	 * Matched against the optional faceType filter in OrgTeacherCommentDaoImpl.getCommentCount.
	 */
	@Column
	private Integer face_type;
	@Column
	private String info;
	@Column
	private Integer pid;
	@Column
	private Timestamp create_time;
	@Column
	private Timestamp update_time;
	@Column
	private Integer fr;
	@Column
	private Integer course_type;
	@Column
	private Long course_number;
	@Column
	private Long organization_id;
	@Column
	private String serial_number;
	@Column
	private String display_title;
	@Column
	private Integer anonymous;
	
}
