/*
 * Maps one tts catalog row per org, lesson, user and role; send is an Integer column, so an unset
 * count reads as null rather than 0. Lombok @Data generates the accessors.
 */
package com.ixtavan.tianxiao.dal.comment.po;

import com.ixtavan.tianxiao.sqlbuilder.annotation.Column;
import com.ixtavan.tianxiao.sqlbuilder.annotation.Entity;
import com.ixtavan.tianxiao.sqlbuilder.annotation.GeneratedValue;
import com.ixtavan.tianxiao.sqlbuilder.annotation.Id;
import com.ixtavan.tianxiao.sqlbuilder.annotation.Table;
import java.util.Date;
import lombok.Data;

/**
 * How many comment SMS reminders a user got for a lesson.
 */
@Data
@Entity(dataSourceBeanName = "ttsDataSource")
@Table(name = "org_lesson_comment_sms", catalog = "tts")
public class OrgLessonCommentSms {

    @Id
    @GeneratedValue
    @Column(name = "id")
    private Long id;

    @Column(name = "org_id")
    private Long orgId;

    @Column(name = "lesson_id")
    private Long lessonId;

    @Column(name = "user_id")
    private Long userId;

    /**
     * The role is part of the row, so one user can hold separate counts for one lesson under
     * different roles.
     */
    @Column(name = "user_role")
    private Integer userRole;

    @Column(name = "send")
    private Integer send;

    @Column(name = "create_time")
    private Date createTime;

    @Column(name = "update_time")
    private Date updateTime;

}
