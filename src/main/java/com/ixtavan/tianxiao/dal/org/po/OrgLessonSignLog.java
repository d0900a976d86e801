/*
 * Maps one row of tts.org_lesson_sign_log: one change to an attendance record. It holds the new
 * status and the old status. Rows have no update time, so each row describes a single change.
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
 * Log of changes of an attendance record.
 */
@Data
@Entity(dataSourceBeanName = "ttsDataSource")
@Table(name = "org_lesson_sign_log", catalog = "tts")
public class OrgLessonSignLog {

    @Id
    @GeneratedValue
    @Column(name = "id")
    private Long id;

    @Column(name = "org_id")
    private Long orgId;

    @Column(name = "course_id")
    private Long courseId;

    @Column(name = "lesson_id")
    private Long lessonId;

    @Column(name = "user_id")
    private Long userId;

    @Column(name = "user_role")
    private Integer userRole;

    /**
     * status together with oldStatus records the change, for example from 0 to 1; when the two are
     * equal, the row still logs a write in which the status did not change.
     */
    @Column(name = "status")
    private Integer status;

    @Column(name = "old_status")
    private Integer oldStatus;

    @Column(name = "source")
    private Integer source;

    /**
     * A Long, the same type as OrgLessonSign.cascadeId, so the two copy across directly.
     */
    @Column(name = "cascade_id")
    private Long cascadeId;

    @Column(name = "create_time")
    private Date createTime;

}
