/*
 * Maps one row of tts.org_course_sms through ttsDataSource: the reminder state for one user on one
 * course.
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
 * SMS reminders sent to a user about a course.
 */
@Data
@Entity(dataSourceBeanName = "ttsDataSource")
@Table(name = "org_course_sms", catalog = "tts")
public class OrgCourseSms {

    @Id
    @GeneratedValue
    @Column(name = "id")
    private Long id;

    @Column(name = "org_id")
    private Long orgId;

    @Column(name = "course_id")
    private Long courseId;

    /**
     * userId goes with userRole; the class does not say which role values exist.
     */
    @Column(name = "user_id")
    private Long userId;

    @Column(name = "user_role")
    private Integer userRole;

    /**
     * send and viewStatus are Integers and not booleans, so null means the value was never read or
     * never set, and any non-zero meanings are set by the code that writes them.
     */
    @Column(name = "send")
    private Integer send;

    @Column(name = "view_status")
    private Integer viewStatus;

    @Column(name = "create_time")
    private Date createTime;

    @Column(name = "update_time")
    private Date updateTime;

    /** Not persisted: the org student id the reminder is about. */
    private Long studentId;

}
