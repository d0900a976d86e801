/*
 * Maps one advisory row of yunying.org_student_advisory onto a Lombok @Data bean.
 * OrgStudentAdvisoryDaoImpl reads and writes these rows, and its builder conditions use these
 * property names, such as orgId, createTime, type, status and callId.
 */
package com.ixtavan.tianxiao.dal.advisory.po;

import com.ixtavan.tianxiao.sqlbuilder.annotation.Column;
import com.ixtavan.tianxiao.sqlbuilder.annotation.Entity;
import com.ixtavan.tianxiao.sqlbuilder.annotation.GeneratedValue;
import com.ixtavan.tianxiao.sqlbuilder.annotation.Id;
import com.ixtavan.tianxiao.sqlbuilder.annotation.Table;

import java.util.Date;

import lombok.Data;

/**
 * A student's advisory (consult request) to an org, from a course page, a call or the org home page.
 */
@Data
@Entity
@Table(name = "org_student_advisory", catalog = "yunying")
public class OrgStudentAdvisory {

    /**
     * Generated key. The DAO orders by it to break ties after createTime, and
     * getAdvisoryListByMinId pages through rows by it.
     */
    @Id
    @GeneratedValue
    @Column(name = "id")
    private Long id;

    @Column(name = "org_id")
    private Long orgId;

    @Column(name = "user_id")
    private Long userId;

    @Column(name = "user_number")
    private Long userNumber;

    @Column(name = "student_id")
    private Long studentId;

    @Column(name = "student_name")
    private String studentName;

    @Column(name = "mobile")
    private String mobile;

    @Column(name = "course_id")
    private Long courseId;

    @Column(name = "course_number")
    private Long courseNumber;

    @Column(name = "class_course_number")
    private Long classCourseNumber;

    /**
     * type holds an AdvisoryType code; the DAO counts teacher-course and org-course advisories
     * using fixed lists of these codes.
     */
    @Column(name = "type")
    private Integer type;

    @Column(name = "source")
    private Integer source;

    /**
     * updateStatusByCallId overwrites status, together with updateTime, on every row that carries
     * the given callId.
     */
    @Column(name = "status")
    private Integer status;

    @Column(name = "agent_id")
    private Long agentId;

    /**
     * Links the advisory to a call; when several rows share a callId, getByCallId returns the one
     * with the highest id.
     */
    @Column(name = "call_id")
    private Long callId;

    @Column(name = "city_name")
    private String cityName;

    @Column(name = "words")
    private String words;

    /**
     * queryUnLogin returns only rows where isLogin is 0.
     */
    @Column(name = "is_login")
    private Integer isLogin;

    @Column(name = "create_time")
    private Date createTime;

    @Column(name = "update_time")
    private Date updateTime;
}
