/*
 * Maps one row of tts.org_course_student_op: a student's move off a course, with an optional
 * target course. Only create_time is mapped, so the class has no field for later changes.
 */
package com.ixtavan.tianxiao.dal.org.po;

import com.ixtavan.tianxiao.sqlbuilder.annotation.Column;
import com.ixtavan.tianxiao.sqlbuilder.annotation.Entity;
import com.ixtavan.tianxiao.sqlbuilder.annotation.GeneratedValue;
import com.ixtavan.tianxiao.sqlbuilder.annotation.Id;
import com.ixtavan.tianxiao.sqlbuilder.annotation.Table;
import java.util.Date;
import lombok.Data;

/**
 * A withdraw/transfer operation of a student on a course.
 */
@Data
@Entity(dataSourceBeanName = "ttsDataSource")
@Table(name = "org_course_student_op", catalog = "tts")
public class OrgCourseStudentOp {

    @Id
    @GeneratedValue
    @Column(name = "id")
    private Long id;

    @Column(name = "org_id")
    private Long orgId;

    @Column(name = "student_id")
    private Long studentId;

    @Column(name = "from_course_id")
    private Long fromCourseId;

    /**
     * For a withdraw with no target course, this can stay null. Code that reads it must check it
     * before use.
     */
    @Column(name = "to_course_id")
    private Long toCourseId;

    @Column(name = "status")
    private Integer status;

    /**
     * Free text, with no length or format rule in this class.
     */
    @Column(name = "cause")
    private String cause;

    @Column(name = "create_time")
    private Date createTime;

}
