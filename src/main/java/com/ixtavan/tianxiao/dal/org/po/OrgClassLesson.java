package com.ixtavan.tianxiao.dal.org.po;

import com.ixtavan.tianxiao.sqlbuilder.annotation.Column;
import com.ixtavan.tianxiao.sqlbuilder.annotation.Entity;
import com.ixtavan.tianxiao.sqlbuilder.annotation.GeneratedValue;
import com.ixtavan.tianxiao.sqlbuilder.annotation.Id;
import com.ixtavan.tianxiao.sqlbuilder.annotation.Table;
import java.util.Date;
import lombok.Data;

/**
 * One lesson (class session) of a course.
 */
@Data
@Entity(dataSourceBeanName = "ttsDataSource")
@Table(name = "org_class_lesson", catalog = "tts")
public class OrgClassLesson {

    @Id
    @GeneratedValue
    @Column(name = "id")
    private Long id;

    @Column(name = "org_id")
    private Long orgId;

    @Column(name = "course_id")
    private Long courseId;

    @Column(name = "room_id")
    private Long roomId;

    @Column(name = "layout_id")
    private Long layoutId;

    @Column(name = "number")
    private Integer number;

    @Column(name = "name")
    private String name;

    @Column(name = "start_time")
    private Date startTime;

    @Column(name = "end_time")
    private Date endTime;

    @Column(name = "del_status")
    private Integer delStatus;

    @Column(name = "create_time")
    private Date createTime;

    @Column(name = "update_time")
    private Date updateTime;

    /** Not persisted: students of the lesson, filled by queries that count them. */
    private Integer studentCount;

    /** Not persisted: teacher comments on the lesson, filled by queries that count them. */
    private Integer teacherCommentCount;

    /**
     * Minutes from startTime to endTime.
     */
    public int getDurationMinute() {
        return (int) ((endTime.getTime() - startTime.getTime()) / 60000L);
    }

}
