/*
 * Maps one row of tx_org_share_info in the yunying catalog onto a bean. Lombok's @Data generates
 * the accessors, equals, hashCode and toString. OrgYearShareInfoDaoImpl reads it back by
 * orgNumber.
 */
package com.ixtavan.tianxiao.dal.activity.po;

import com.ixtavan.tianxiao.sqlbuilder.annotation.Column;
import com.ixtavan.tianxiao.sqlbuilder.annotation.Entity;
import com.ixtavan.tianxiao.sqlbuilder.annotation.GeneratedValue;
import com.ixtavan.tianxiao.sqlbuilder.annotation.Id;
import com.ixtavan.tianxiao.sqlbuilder.annotation.Table;

import java.math.BigDecimal;
import java.util.Date;

import lombok.Data;

@Entity
@Table(name = "tx_org_share_info" ,catalog="yunying")
@Data
public class OrgYearShareInfo {
	@Id
	@GeneratedValue
	@Column(name = "id")
	private long id;
	
	/**
	 * This is the field the DAO filters on. As a primitive it cannot hold a SQL null.
	 */
	@Column(name="org_number")
	private long orgNumber;
	
	@Column(name="org_id")
	private long orgId;
	
	@Column(name="org_logo")
	private String orgLogo;
	
	/**
	 * The Date and String fields may be null, while the int counts default to 0 when unset.
	 */
	@Column(name="register_time")
	private Date registerTime;
	
	@Column(name="register_rank")
	private int registerRank;
	
	@Column(name="comment_time")
	private Date commentTime;
	
	@Column(name="comment_logo")
	private String commentLogo;
	
	@Column(name="comment_content")
	private String commentContent;
	
	@Column(name="live_class_time")
	private Date liveClassTime;
	
	@Column(name="live_class_user_count")
	private int liveClassUserCount;
	
	@Column(name="student_count")
	private int studentCount;
	
	/**
	 * BigDecimal keeps the stored decimal exact, with no binary floating-point rounding.
	 */
	@Column(name="student_over_rate")
	private BigDecimal studentOverRate;
	
	@Column(name="teacher_name")
	private String teacherName;
	
	@Column(name="teacher_student_count")
	private int teacherStudentCount;
	
	@Column(name="teacher_logo")
	private String teacherLogo;
	
	@Column(name="create_time")
	private Date createTime;
}
